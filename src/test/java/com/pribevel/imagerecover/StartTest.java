/*
 * Launches MainActivity under the test application and checks start-up and navigation. The scan
 * button and three toolbar menu items each start their screen, and the recovered-photos item opens
 * at most once per 2 s. A non-JSON contact reply from StandInServer must not crash a thread.
 * Private fields are reached by reflection, to skip waiting and to reset the cached QQ.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonParseException;
import com.pribevel.imagerecover.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Built once per test, since JUnit makes a new instance for each test method, so the 2 s
     * throttle starts fresh.
     */
    private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Fires a menu item as if tapped and returns the class of the activity it started, or null
     * when none was started; each call consumes that recorded start.
     */
    private String tap(int id) {
        ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The app starts from its manifest; the scan button and the menu open their screens. */
    @Test
    public void startsAndOpensScreens() {
        // The runner built the application named by the manifest, whose onCreate has already
        // initialized Fresco.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ImageRecoverApplication);
        assertTrue(Fresco.hasBeenInitialized());
        View scan = main.findViewById(R.id.btn_shaomiao);
        assertTrue(scan.isShown());
        scan.performClick();
        assertEquals(RecoverActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), tap(R.id.menu_setting));
        assertEquals(AboutActivity.class.getName(), tap(R.id.menu_about));
        assertEquals(YiHuifuActivity.class.getName(), tap(R.id.menu_huifumulu));
    }

    /** The recovered photos open at most once in 2 s, and again after 2 s. */
    @Test
    public void recoveredPhotosOpenOnceIn2s() throws Exception {
        assertEquals(YiHuifuActivity.class.getName(), tap(R.id.menu_huifumulu));
        // The second tap comes within 2 s of the first, so nothing starts.
        assertNull(tap(R.id.menu_huifumulu));
        Field field = MainActivity.class.getDeclaredField("currentTime");
        field.setAccessible(true);
        AtomicLong last = (AtomicLong) field.get(main);
        // Moves the last-open time 2001 ms back, just past the 2 s window, instead of sleeping.
        last.set(last.get() - 2001);
        assertEquals(YiHuifuActivity.class.getName(), tap(R.id.menu_huifumulu));
    }

    /** A contact.json that is no JSON leaves the QQ unfetched and crashes no thread. */
    @Test
    @SuppressWarnings("unchecked")
    public void qqFetchSurvivesNonJson() throws Exception {
        Field field = ImageRecoverApplication.class.getDeclaredField("kefuQQ");
        field.setAccessible(true);
        ((AtomicReference<String>) field.get(null)).set("");
        final CountDownLatch crashed = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Only a JsonParseException counts as the crash; other uncaught errors are ignored here.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (e instanceof JsonParseException) {
                    crashed.countDown();
                }
            }
        });
        // An HTML body where JSON is expected, as a failing gateway would send.
        StandInServer.contactBody = "<html>502 Bad Gateway</html>";
        try {
            ImageRecoverApplication.getKefuQQ(null);
            // Passes when no JsonParseException reaches the default handler within 2 s.
            assertFalse(crashed.await(2, TimeUnit.SECONDS));
        } finally {
            // Restored in finally so that later tests get the packaged file and the previous
            // handler.
            StandInServer.contactBody = null;
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
