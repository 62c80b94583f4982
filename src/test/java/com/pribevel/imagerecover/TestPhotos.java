package com.pribevel.imagerecover;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * Photos for the tests to place on the phone's storage, and a wait for RecoverActivity's scan.
 */
public final class TestPhotos {

    private TestPhotos() {
    }

    /**
     * An image of noise, so that it does not compress below the size filter; format "jpg" or "png".
     */
    public static byte[] image(String format, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * Writes the parts one after the other into a new file (folders made as needed).
     */
    public static File write(File file, byte[]... parts) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) {
                out.write(part);
            }
        }
        return file;
    }

    /**
     * Waits until the scan that the activity started (or restarted) has ended, then runs what it
     * posted to the UI thread.
     */
    public static void awaitScan(RecoverActivity activity) throws Exception {
        Field field = RecoverActivity.class.getDeclaredField("findFile");
        field.setAccessible(true);
        AtomicBoolean running = (AtomicBoolean) field.get(activity);
        long end = System.currentTimeMillis() + 5000;
        while (!running.get() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        end = System.currentTimeMillis() + 30000;
        while (running.get() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
