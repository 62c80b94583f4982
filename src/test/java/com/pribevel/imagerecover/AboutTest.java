/*
 * Checks that the About screen, built through Robolectric under AppTestRunner, shows the fixed
 * version name and the same label as the app_name string resource.
 */
package com.pribevel.imagerecover;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class AboutTest {

    /** About shows the manifest's version name and label. */
    @Test
    public void showsVersionAndName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text is a literal here, so it has to follow the manifest's version name.
        assertEquals("3.0.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
    }
}
