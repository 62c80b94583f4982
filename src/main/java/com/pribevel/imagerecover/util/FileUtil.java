package com.pribevel.imagerecover.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

import org.apache.commons.io.FileUtils;

/**
 * Size texts, storage room, and writing recovered files.
 */
public class FileUtil {

    /**
     * A byte count as text in B, KB, MB or GB, e.g. 1572864 gives "1.5MB".
     */
    public static String GetFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The total size of the external storage, as text.
     */
    public static String getTotalExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return GetFileSize(stat.getBlockCountLong() * stat.getBlockSizeLong());
    }

    /**
     * The room left on the external storage, as text.
     */
    public static String getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return GetFileSize(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
    }

    /**
     * The room left on the internal storage, in bytes.
     */
    public static long getAvailableInternalMemorySizeLong() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Copies source to dest byte for byte.
     */
    public static void copyFileUsingStream(File source, File dest) throws IOException {
        FileUtils.copyInputStreamToFile(new FileInputStream(source), dest);
    }

    /**
     * Writes the bitmap to file in the given format at quality 100. A null bitmap (an unreadable
     * segment) is an IOException, so nothing is written.
     */
    public static void saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        if (bitmap == null) {
            throw new IOException("no bitmap to save to " + file);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 100, out)) {
                throw new IOException("could not encode " + file);
            }
            out.flush();
        } finally {
            out.close();
        }
    }
}
