package com.pribevel.imagerecover.util;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes Fresco's decoded-bitmap memory cache at a quarter of the app's memory class.
 */
public class MyBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private final ActivityManager activityManager;

    public MyBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int maxCacheSize = activityManager.getMemoryClass() * 1024 * 1024 / 4;
        return new MemoryCacheParams(
                maxCacheSize,           // the most bytes in the cache
                256,                    // the most entries in the cache
                maxCacheSize / 4,       // the most bytes of unused entries kept for reuse
                Integer.MAX_VALUE,      // the most unused entries kept for reuse
                maxCacheSize / 8);      // the largest single entry
    }
}
