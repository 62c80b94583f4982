/*
 * Drives the recover flow on a scanned list: selecting all, ordering, the pay dialog and the
 * outcome with or without payment. Each test starts from scan, which finds three photos. Payment
 * fails by default; the paid test swaps PayTask through the PaidPayTask shadow and listens on
 * EventBus for the pay answer, whose order number must match what the server records. Waiting is
 * done by polling with short sleeps while idling the main looper, so work from other threads can
 * post its results and have them run.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pribevel.imagerecover.bean.http.response.PayResponseBean;
import com.pribevel.imagerecover.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class RecoverTest {

    /**
     * Bytes of the plain DCIM photo; the paid test expects its written copy to equal them byte for
     * byte.
     */
    private byte[] plain;
    /**
     * May be set on another thread than the test's, hence volatile.
     */
    private volatile PayResponseBean pay;

    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    @Subscribe
    public void onPay(PayResponseBean bean) {
        pay = bean;
    }

    /**
     * Writes one 200x150 JPEG into DCIM and a cache file of a six-byte header then 180x120 and
     * 160x120 JPEGs; the three entries give the order text for 3 photos and the names 0_200x150,
     * 1_180x120 and 1_160x120 checked below.
     */
    private RecoverActivity scan() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        plain = TestPhotos.image("jpg", 200, 150);
        TestPhotos.write(new File(root, "DCIM/a.jpg"), plain);
        TestPhotos.write(new File(root, "cache/imgcache/c"), "HEADER".getBytes(),
                TestPhotos.image("jpg", 180, 120), TestPhotos.image("jpg", 160, 120));
        Thread.sleep(1100);
        RecoverActivity activity = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        TestPhotos.awaitScan(activity);
        return activity;
    }

    /**
     * Clicks recover and polls up to 500 rounds of 20 ms, about ten seconds, until the latest
     * dialog is a showing AlertDialog; each round idles the main looper. Fails with "no pay
     * dialog" otherwise.
     */
    private static AlertDialog recoverToPayDialog(RecoverActivity activity) throws InterruptedException {
        activity.findViewById(R.id.ll_huifu).performClick();
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no pay dialog", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Same polling, up to 1000 rounds of 20 ms, about twenty seconds; the closing assert reports
     * which toast appeared instead on a timeout.
     */
    private static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The single idle runs only what the confirm click posts to the main looper, not work on other
     * threads.
     */
    private static void pay(Dialog dialog, String contact) {
        ((TextView) dialog.findViewById(R.id.et_contactno)).setText(contact);
        dialog.findViewById(R.id.ll_confirm_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unpaid: the selection, the order, the pay dialog and its contact check; unpaid shows 支付失败 and writes nothing. */
    @Test
    public void unpaidRecoverShowsTheErrorAndWritesNothing() throws Exception {
        RecoverActivity activity = scan();
        // With nothing selected, recover only toasts a request to choose at least one photo.
        activity.findViewById(R.id.ll_huifu).performClick();
        assertEquals("请您至少选择一张恢复", ShadowToast.getTextOfLatestToast());
        // After select all, the text and price follow the three found photos at 2 yuan each: 3 x 2
        // = 6.00.
        activity.findViewById(R.id.ll_xuanzhe).performClick();
        AlertDialog dialog = recoverToPayDialog(activity);
        assertEquals("恢复3张照片,每张2元", text(dialog, R.id.tv_pay_content));
        assertEquals("6.00元", text(dialog, R.id.tv_pay_price));
        // The dialog's contact number is the digits of the server's contact.json, read relative to
        // the working directory; stripping all non-digits yields it without hard-coding.
        String qq = new String(Files.readAllBytes(new File("stubs/server/resources/config/contact.json").toPath()), "UTF-8")
                .replaceAll("\\D", "");
        // The contact line fills in after the dialog opens, so it is polled for.
        for (int i = 0; i < 500 && !text(dialog, R.id.tv_qq).equals("客服QQ:" + qq); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("客服QQ:" + qq, text(dialog, R.id.tv_qq));
        // Both an empty contact and one with a letter are rejected while the dialog stays open;
        // resetting toasts first keeps an earlier toast from passing the check.
        for (String contact : Arrays.asList("", "12a")) {
            ShadowToast.reset();
            pay(dialog, contact);
            assertEquals("请填写正确的联系方式!", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // A digits-only contact closes the dialog; without the shadow payment fails and
        // SDImageRecover is never created.
        pay(dialog, "12345");
        assertFalse(dialog.isShowing());
        awaitToast("支付失败");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SDImageRecover").exists());
    }

    /** Paid: each selected entry is written to SDImageRecover, the list goes to the server, and the recovered photos open. */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidRecoverWritesTheSelectedPhotos() throws Exception {
        RecoverActivity activity = scan();
        // Counts the server's recover lists before paying, so the later poll can wait for a new
        // one.
        int lists = StandInServer.recoverLists().size();
        activity.findViewById(R.id.ll_xuanzhe).performClick();
        // Registered before paying so the PayResponseBean is caught; unregistering in finally
        // keeps this instance off the bus for later tests.
        EventBus.getDefault().register(this);
        try {
            pay(recoverToPayDialog(activity), "12345");
            awaitToast("恢复成功,请到系统相册->SDImageRecover查看照片");
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // After success the activity opens YiHuifuActivity with the recovered photos.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YiHuifuActivity.class.getName(), started.getComponent().getClassName());
        File[] written = new File(Environment.getExternalStorageDirectory(), "SDImageRecover").listFiles();
        TreeSet<String> entries = new TreeSet<>();
        TreeSet<String> numbers = new TreeSet<>();
        StringBuilder names = new StringBuilder();
        for (File file : written) {
            // Group 1 is a leading digit (0 for the plain file, 1 for the segments here) plus the
            // pixel size, such as 0_200x150; group 2 is the running number.
            Matcher name = Pattern.compile("img_(\\d_\\d+x\\d+)_(\\d+)_\\d+\\.jpg").matcher(file.getName());
            assertTrue(file.getName(), name.matches());
            entries.add(name.group(1));
            numbers.add(name.group(2));
            names.append(file.getName()).append('\n');
            // The plain photo must be copied byte for byte; a segment is only checked to decode at
            // the size its name states.
            if (name.group(1).startsWith("0_")) {
                assertArrayEquals(plain, Files.readAllBytes(file.toPath()));
            } else {
                BufferedImage image = ImageIO.read(file);
                assertEquals(name.group(1), "1_" + image.getWidth() + "x" + image.getHeight());
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList("0_200x150", "1_160x120", "1_180x120")), entries);
        // Running numbers 1, 2 and 3 show each of the three entries was written once.
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3")), numbers);
        // The list reaches the server asynchronously; poll up to ten seconds for a new one, then
        // compare the newest with the payment's order number, the contact and the written names,
        // one per line, order ignored.
        for (int i = 0; i < 500 && StandInServer.recoverLists().size() == lists; i++) {
            Thread.sleep(20);
        }
        List<Map<String, String>> got = StandInServer.recoverLists();
        Map<String, String> list = got.get(got.size() - 1);
        assertEquals(pay.getData().getPayorderno(), list.get("payorderno"));
        assertEquals("12345", list.get("contactno"));
        assertEquals(new TreeSet<>(Arrays.asList(names.toString().split("\n"))),
                new TreeSet<>(Arrays.asList(list.get("recoverfiles").split("\n"))));
    }

    /** Too little room stops before the order; cancel closes the pay dialog. */
    @Test
    public void tooLittleRoomAndCancelStopTheRecovery() throws Exception {
        RecoverActivity activity = scan();
        activity.findViewById(R.id.ll_xuanzhe).performClick();
        // StatFs for the data directory now reports 100 blocks with one free and available, so
        // recover stops with the low-storage toast before any order.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        activity.findViewById(R.id.ll_huifu).performClick();
        assertEquals("手机存储空间不足,请您清理后恢复!", ShadowToast.getTextOfLatestToast());
        // Idling first means a dialog posted by the click would already be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reports 16M blocks with 8M free and available, ample room, so the pay dialog opens
        // again.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        AlertDialog dialog = recoverToPayDialog(activity);
        dialog.findViewById(R.id.ll_cancel_pay).performClick();
        assertFalse(dialog.isShowing());
    }
}
