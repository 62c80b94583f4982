package com.pribevel.imagerecover;

import android.os.Environment;

import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowStatFs;

/**
 * Adapts the host: Robolectric gives SoLoader no native library folder, and the phone's storage
 * must report its room as a real phone would (here 64 GB, 32 GB of it free).
 */
public class TestImageRecoverApplication extends ImageRecoverApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        super.onCreate();
    }
}
