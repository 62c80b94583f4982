package com.pribevel.imagerecover;

import android.os.Environment;

import com.facebook.soloader.SoLoader;
import com.pribevel.imagerecover.http.HttpManager;
import com.rallavex.pk10.Pk10;

import org.robolectric.shadows.ShadowStatFs;

/**
 * Adapts the host: Robolectric gives SoLoader no native library folder, and the phone's storage
 * must report its room as a real phone would (here 64 GB, 32 GB of it free). Pk10 is shared by
 * every sandbox, so its answers are pointed at this sandbox's HttpManager.
 */
public class TestImageRecoverApplication extends ImageRecoverApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 * 1024 * 1024, 8 * 1024 * 1024, 8 * 1024 * 1024);
        super.onCreate();
        Pk10.instance().SetDataCallBack(HttpManager.instance());
    }
}
