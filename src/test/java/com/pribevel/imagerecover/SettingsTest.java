/*
 * Drives SettingsActivity under Robolectric, both on its own and opened for a result from
 * RecoverActivity, and checks what ImageRecoverApplication's static filter getters hold
 * afterwards. The first test puts two noise photos on external storage and lets RecoverActivity
 * scan. It then goes through the settings screen, hands the result back and waits for the second
 * scan. The other two tests check refused input and the stored minimum size. TestPhotos.awaitScan
 * must follow each start or result, because the scan runs off the main thread and posts its counts
 * back.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevel.imagerecover.bean.http.config.Contact;
import com.pribevel.imagerecover.util.FileUtil;
import com.rallavex.gsonlibrary.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Shorthand for reading a view's text; every view read through it is cast to TextView, the
     * EditText included.
     */
    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Types the number into the size field, then fires menu_save through the app bar's menu, the
     * same path as tapping the save action, so the activity's own checks run.
     */
    private static void save(SettingsActivity settings, String number) {
        ((EditText) settings.findViewById(R.id.et_number)).setText(number);
        ((Toolbar) settings.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
    }

    /** Opened from the scan screen, Settings shows and saves the filters, and the scan reruns with them. */
    @Test
    public void savedFiltersRescan() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A 200x150 JPEG and a 700x700 PNG: before the settings change the scan finds one file,
        // and after it the one file found has big.png's size.
        TestPhotos.write(new File(root, "DCIM/small.jpg"), TestPhotos.image("jpg", 200, 150));
        File png = TestPhotos.write(new File(root, "DCIM/big.png"), TestPhotos.image("png", 700, 700));
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        TestPhotos.awaitScan(recover);
        assertEquals("1", text(recover, R.id.tv_find_count).getText().toString());
        recover.findViewById(R.id.btn_setting).performClick();
        // Runs the click's posted work so that the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(recover).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.REQUEST_CODE, started.requestCode);
        // Building from the captured intent gives SettingsActivity the same extras it would get
        // from RecoverActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        // Defaults on first open: size 10, JPEG ticked, PNG not.
        assertEquals("10", text(settings, R.id.et_number).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_jpg)).isChecked());
        CheckBox cbPng = settings.findViewById(R.id.cb_png);
        assertFalse(cbPng.isChecked());
        String qq = GsonUtil.gson().fromJson(new InputStreamReader(getClass().getResourceAsStream("/config/contact.json"), "UTF-8"), Contact.class).getQq();
        // The QQ is filled in asynchronously, so this polls for up to 10 s, draining the main
        // looper every 20 ms, until the label has any text.
        for (long end = System.currentTimeMillis() + 10000; text(settings, R.id.tv_qq).length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("客服QQ:" + qq, text(settings, R.id.tv_qq).getText().toString());
        cbPng.performClick();
        // Ticking the box takes effect at once, before save.
        assertTrue(ImageRecoverApplication.filterPng());
        save(settings, "5000");
        // "5000" reads back as 999, so the saved size is capped on the save path, while
        // filterLenClamps shows setFilterLen keeping 1000.
        assertEquals(999, ImageRecoverApplication.filterLen());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // Hands the settings result back as the system would after finish, which is what restarts
        // the scan awaited next.
        shadowOf(recover).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
        TestPhotos.awaitScan(recover);
        assertEquals("1", text(recover, R.id.tv_find_count).getText().toString());
        // The count is still 1, but the size shown equals big.png's length, so with PNG on and the
        // new minimum the found file is now the PNG.
        assertEquals(FileUtil.GetFileSize(png.length()), text(recover, R.id.tv_find_size).getText().toString());
    }

    /** Save refuses a non-number and both formats off, storing nothing and staying open. */
    @Test
    public void saveRefusesBadInput() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        save(settings, "abc");
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        // JPEG was on and PNG off by default, so this click leaves no format ticked.
        settings.findViewById(R.id.cb_jpg).performClick();
        save(settings, "20");
        assertEquals("搜索格式至少选择一种", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // Neither refused save stored its number, so the minimum stays at the default 10.
        assertEquals(10, ImageRecoverApplication.filterLen());
    }

    /** The stored minimum size keeps 1000 and turns a negative into 10. */
    @Test
    public void filterLenClamps() {
        ImageRecoverApplication.setFilterLen(1000);
        assertEquals(1000, ImageRecoverApplication.filterLen());
        ImageRecoverApplication.setFilterLen(-3);
        // -3 is not kept but replaced by the default 10.
        assertEquals(10, ImageRecoverApplication.filterLen());
    }
}
