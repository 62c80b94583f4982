package com.pribevel.imagerecover.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.pribevel.imagerecover.entity.ImageInfo;
import com.pribevel.imagerecover.util.ImageUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads thumbnails of webp files and of JPEG segments inside cache files: decoded off the UI
 * thread at about the given size, kept in the memory cache, the loading image shown meanwhile.
 */
public class ImageFetcher {

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2,
            30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int imageWidth;
    private final int imageHeight;
    private int loadingImage;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * The drawable shown while a thumbnail is being decoded.
     */
    public void setLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    /**
     * Creates the memory cache. It lives as long as this fetcher, so the fragment manager (where a
     * cache could be kept across screen rotations) is not needed.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    /**
     * Shows data in imageView: a File (webp) or an ImageInfo (a segment of a cache file). Shown
     * at once from the memory cache, else decoded in the background; the view is tagged with the
     * key, so a recycled view only gets the image it asked for last.
     */
    public void loadImage(final Object data, final ImageView imageView) {
        final String key;
        if (data instanceof File) {
            key = ((File) data).getAbsolutePath();
        } else {
            ImageInfo info = (ImageInfo) data;
            key = info.getImgPath() + "#" + info.getHeadIndex();
        }
        imageView.setTag(key);
        Bitmap cached = imageCache == null ? null : imageCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(data);
                if (bitmap == null) {
                    return;
                }
                if (imageCache != null) {
                    imageCache.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Object data) {
        if (data instanceof File) {
            String path = ((File) data).getAbsolutePath();
            int[] size = ImageUtil.getImageWidthHeight(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize(size[0], size[1]);
            return BitmapFactory.decodeFile(path, options);
        }
        ImageInfo info = (ImageInfo) data;
        return com.pribevel.imagerecover.util.ImageCache.getBitmapByImageCache(info.getImgPath(),
                info.getHeadIndex(), info.getTailIndex(), Bitmap.Config.RGB_565,
                inSampleSize(info.getImgWidth(), info.getImgHeight()));
    }

    /**
     * The largest power of two that keeps both sides at least as large as the requested size.
     */
    private int inSampleSize(int width, int height) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= imageWidth && height / (sampleSize * 2) >= imageHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
