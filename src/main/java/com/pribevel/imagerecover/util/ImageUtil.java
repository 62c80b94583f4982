package com.pribevel.imagerecover.util;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Image sizes read from bounds only, and the image format read from a file's first bytes.
 */
public class ImageUtil {

    /**
     * Returns {width, height} of the image file; non-positive values when it cannot be read.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Returns {width, height} of the encoded image in data; non-positive values when it cannot be
     * read.
     */
    public static int[] getImageWidthHeight(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The format named by the file's own first bytes (its magic number), UNKNOWN when none
     * matches or the file cannot be read.
     */
    public static ImageSuffix imageSuffix(String path) {
        byte[] head = new byte[12];
        int length = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            length = IOUtils.read(in, head);
        } catch (IOException e) {
            return ImageSuffix.UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (length >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return ImageSuffix.JPEG;
        }
        if (length >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageSuffix.PNG;
        }
        if (length >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ImageSuffix.GIF;
        }
        if (length >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return ImageSuffix.WEBP;
        }
        return ImageSuffix.UNKNOWN;
    }
}
