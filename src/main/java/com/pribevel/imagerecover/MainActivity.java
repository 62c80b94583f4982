/*
 * Home screen that opens the other screens. The btn_shaomiao button starts RecoverActivity, and
 * the options menu opens SettingsActivity, AboutActivity or YiHuifuActivity. Every launch goes
 * through the stored context with FLAG_ACTIVITY_NEW_TASK. Opening YiHuifuActivity is throttled by
 * the timestamp kept in currentTime.
 */
package com.pribevel.imagerecover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.atomic.AtomicLong;

public class MainActivity extends AppCompatActivity {

    private Button btn_shaomiao;
    /**
     * Holds the time in milliseconds of the last accepted YiHuifuActivity launch; the starting
     * value of 0 lets the first tap through.
     */
    private AtomicLong currentTime = new AtomicLong(0);
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        initView();
    }

    private void initView() {
        btn_shaomiao = findViewById(R.id.btn_shaomiao);
        btn_shaomiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecover();
            }
        });
    }

    public void startRecover() {
        Intent intent = new Intent(context, RecoverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_setting:
                intent = new Intent(context, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(context, AboutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case R.id.menu_huifumulu:
                // Drops taps that come within 2000 ms of the last accepted one. With taps at 5000
                // and 6500, the second is ignored. The timestamp changes only on accepted taps, so
                // a third tap at 7100 opens the screen again.
                if ((System.currentTimeMillis() - currentTime.get()) > 2000L) {
                    currentTime.set(System.currentTimeMillis());
                    intent = new Intent(context, YiHuifuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
        }

        // Every item, whether handled above or not, still goes to super, and super's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
