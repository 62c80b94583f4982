/*
 * Edits the search filters stored by ImageRecoverApplication: the number in et_number and the JPG
 * and PNG checkboxes. Checkbox changes are stored as they happen, while the number is stored only
 * when the save menu item is tapped. Save then sets RESULT_OK and finishes, so a caller that
 * started this screen for a result can react. The kefuQQ value is fetched the same way as in
 * PayDialog and fills the ll_qq row.
 */
package com.pribevel.imagerecover;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.imagerecover.itf.Handler;
import com.pribevel.imagerecover.itf.MessageContent;
import com.pribevel.imagerecover.util.PublicUtil;

public class SettingsActivity extends BaseActivity {

    public static final int REQUEST_CODE = 1000;
    private EditText et_number;
    private Activity activity;
    private LinearLayout ll_qq;
    private TextView tv_qq;
    private CheckBox cb_jpg;
    private CheckBox cb_png;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setTitle("设置");
        initView();
    }

    private void initView() {
        et_number = findViewById(R.id.et_number);
        ll_qq = findViewById(R.id.ll_qq);
        tv_qq = findViewById(R.id.tv_qq);
        cb_jpg = findViewById(R.id.cb_jpg);
        cb_png = findViewById(R.id.cb_png);
        // The stored values are applied before the listeners are attached, so loading them writes
        // nothing back.
        cb_jpg.setChecked(ImageRecoverApplication.filterJpg());
        cb_png.setChecked(ImageRecoverApplication.filterPng());
        // Toggles are written immediately, so they persist even if the user leaves without saving.
        // A toggle that leaves no format checked is not written, so one format always stays
        // enabled; the next one that does writes both boxes.
        cb_jpg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With JPG on and PNG off, unchecking JPG fails this test. The stored pair stays
                // jpg=true and png=false, while neither box shows as checked.
                if (isChecked || cb_png.isChecked()) {
                    ImageRecoverApplication.setFilterJpg(isChecked);
                    ImageRecoverApplication.setFilterPng(cb_png.isChecked());
                }
            }
        });
        cb_png.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the JPG listener: both flags are written together, taking the other
                // box's current state.
                if (isChecked || cb_jpg.isChecked()) {
                    ImageRecoverApplication.setFilterPng(isChecked);
                    ImageRecoverApplication.setFilterJpg(cb_jpg.isChecked());
                }
            }
        });
        // The handler can run on a worker thread, hence runOnUiThread. The finishing check skips
        // updates for a screen that is closing, and failures are only logged.
        ImageRecoverApplication.getKefuQQ(new Handler<MessageContent<String>>() {
            @Override
            public void handle(final MessageContent<String> event) {
                if (event.isSuccess()) {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(event.message())) {
                                    ll_qq.setVisibility(View.GONE);
                                    tv_qq.setText("");
                                } else {
                                    ll_qq.setVisibility(View.VISIBLE);
                                    tv_qq.setText("客服QQ:" + event.message());
                                }
                            }
                        });
                    }
                } else {
                    Log.i("SettingsActivity", event.errorMsg());
                }
            }
        });

        // Shows the stored length, which is 10 by default. The watcher below does nothing on
        // edits, so typed text matters only when save is tapped.
        et_number.setText("" + ImageRecoverApplication.filterLen());
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_save:
                String number = et_number.getText().toString();
                // Rejected text shows a toast and leaves the screen open, and the tap still goes
                // to super.
                if (!PublicUtil.isNumber(number)) {
                    Toast.makeText(SettingsActivity.this, "请输入正确的数字", Toast.LENGTH_SHORT).show();
                    result = super.onOptionsItemSelected(item);
                    break;
                }
                // This reads the checkboxes, since the last format unchecked is not stored, so at
                // least one format must stay checked.
                if (!cb_jpg.isChecked() && !cb_png.isChecked()) {
                    Toast.makeText(SettingsActivity.this, "搜索格式至少选择一种", Toast.LENGTH_SHORT).show();
                    result = super.onOptionsItemSelected(item);
                    break;
                }
                // Long.valueOf parses text that passed the check, and setFilterLen then clamps it,
                // so 1500 is saved as 999.
                ImageRecoverApplication.setFilterLen(Long.valueOf(number));
                setResult(Activity.RESULT_OK);
                // No break follows, so after finish control falls into default and the result
                // comes from super, as it does on every other path.
                finish();
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
