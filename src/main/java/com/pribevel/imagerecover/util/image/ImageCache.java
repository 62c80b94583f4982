package com.pribevel.imagerecover.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of decoded thumbnails, sized in kilobytes from its params.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap get(String key) {
        return memoryCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    /**
     * Drops every cached bitmap (they are not recycled: a view may still show one).
     */
    public void clear() {
        memoryCache.evictAll();
    }

    /**
     * The cache settings. Only the memory cache is kept; a disk cache under the given folder is
     * not written by this app, whose only user turns diskCacheEnabled off.
     */
    public static class ImageCacheParams {

        /**
         * The memory cache size in kilobytes (5 MB until setMemCacheSizePercent is called).
         */
        int memCacheSize = 5 * 1024;

        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String dir) {
        }

        /**
         * Sizes the memory cache as this share (e.g. 0.125f) of the app's maximum heap.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
