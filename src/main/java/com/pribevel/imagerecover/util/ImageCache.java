package com.pribevel.imagerecover.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes the JPEG segments that lie inside cache container files. A container holds many
 * segments and is read from several threads, so its file stays open until clear().
 */
public class ImageCache {

    private static final Map<String, RandomAccessFile> files = new HashMap<>();

    /**
     * Decodes the bytes head..tail+1 of the file at path (tail is the offset of the FF of the
     * closing FF D9) into a new bitmap that the caller owns; null when they cannot be read or
     * decoded.
     */
    public static Bitmap getBitmapByImageCache(String path, long head, long tail, Bitmap.Config config, int inSampleSize) {
        byte[] data = new byte[(int) (tail - head + 2)];
        try {
            RandomAccessFile file;
            synchronized (files) {
                file = files.get(path);
                if (file == null) {
                    file = new RandomAccessFile(path, "r");
                    files.put(path, file);
                }
            }
            synchronized (file) {
                file.seek(head);
                file.readFully(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Closes and forgets every open container file.
     */
    public static void clear() {
        synchronized (files) {
            for (RandomAccessFile file : files.values()) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            files.clear();
        }
    }
}
