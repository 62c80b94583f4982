/*
 * Sets up shared services when the process starts and holds settings used across the app. onCreate
 * stores the application context in a static field, and every static getter here reads it, so none
 * of them can run before onCreate. It configures Fresco with a custom bitmap memory cache
 * supplier, RGB_565 bitmaps and downsampling, then starts fetching the kefuQQ value in the
 * background. Filter settings live in the img_recover SharedPreferences file, and userid keeps a
 * random id in a file under the external files directory.
 */
package com.pribevel.imagerecover;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.JsonParseException;
import com.rallavex.gsonlibrary.GsonUtil;
import com.umeng.analytics.MobclickAgent;
import com.pribevel.imagerecover.bean.http.config.Contact;
import com.pribevel.imagerecover.http.HttpManager;
import com.pribevel.imagerecover.itf.Handler;
import com.pribevel.imagerecover.itf.MessageContent;
import com.pribevel.imagerecover.util.HttpUtil;
import com.pribevel.imagerecover.util.MyBitmapMemoryCacheParamsSupplier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class ImageRecoverApplication extends Application {

    private static final String contactUrl = HttpManager.SERVER + "/config/contact.json"; // 联系方式
    /**
     * A cached pool runs each task on an idle thread or a new one. While kefuQQ is still empty,
     * every getKefuQQ call submits its own fetch, so several fetches can run at once.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    /**
     * The empty string means not yet fetched, and getKefuQQ uses that to choose between a network
     * fetch and an immediate reply. The AtomicReference publishes the value set on the executor
     * thread to readers on other threads.
     */
    private static final AtomicReference<String> kefuQQ = new AtomicReference<>("");
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        //设置场景类型
        MobclickAgent.setScenarioType(getContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        //自动捕获程序抛出的异常情况
        MobclickAgent.setCatchUncaughtExceptions(true);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(
                        new MyBitmapMemoryCacheParamsSupplier((ActivityManager)
                                getSystemService(ACTIVITY_SERVICE)))
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build();
        Fresco.initialize(this, config);
        // The handler is null, so the fetched value is only stored; later callers are answered
        // from it if this fetch succeeded.
        getKefuQQ(null);
    }

    /**
     * 获取客服qq
     */
    public static void getKefuQQ(Handler<MessageContent<String>> handler) {
        // The handler runs on the executor thread after a fetch, or on the caller's thread when
        // the value is cached. Handlers must therefore switch to the UI thread themselves, as
        // PayDialog and SettingsActivity do.
        if (TextUtils.isEmpty(kefuQQ.get())) {
            initKefuQQ(handler);
        } else {
            handlerMessage(handler, kefuQQ.get(), "", true);
        }
    }

    private static void initKefuQQ(final Handler<MessageContent<String>> handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // HttpUtil.get runs on this worker thread. An empty body reports failure. A body
                // that fails to parse, or whose value is empty, stores nothing and never calls the
                // handler.
                String content = HttpUtil.get(contactUrl);
                if (!TextUtils.isEmpty(content)) {
                    Contact contact = null;
                    try {
                        contact = GsonUtil.gson().fromJson(content, Contact.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (contact != null && !TextUtils.isEmpty(contact.getQq())) {
                        kefuQQ.set(contact.getQq());
                        handlerMessage(handler, kefuQQ.get(), "", true);
                    }
                } else {
                    handlerMessage(handler, "", "网络未请求到数据", false);
                }
            }
        });
    }


    /**
     * Wraps the three values in an anonymous MessageContent and hands it to the handler when one
     * is given. With a null handler it only returns msg, and no caller here uses that return
     * value.
     */
    private static <T> T handlerMessage(Handler<MessageContent<T>> handler, final T msg, final String errorMsg, final boolean success) {
        if (handler != null) {
            handler.handle(new MessageContent<T>() {
                @Override
                public boolean isSuccess() {
                    return success;
                }


                @Override
                public String errorMsg() {
                    return errorMsg;
                }

                @Override
                public T message() {
                    return msg;
                }
            });
        }
        return msg;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns 10 when nothing has been stored yet.
     */
    public static long filterLen() {
        return getContext()
                .getSharedPreferences("img_recover", MODE_PRIVATE)
                .getLong("img_recover_filter_len", 10);
    }

    /**
     * Clamps the value before storing it: anything above 1000 becomes 999 and any negative value
     * becomes 10, while 0 and 1000 are kept. For example, 1500 stores 999 and -5 stores 10.
     */
    public static void setFilterLen(long value) {
        if (value > 1000) {
            value = 999;
        }
        if (value < 0) {
            value = 10;
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("img_recover", MODE_PRIVATE);
        sharedPreferences.edit().putLong("img_recover_filter_len", value).apply();
    }

    /**
     * Defaults to true when unset, while filterPng defaults to false, so a fresh install has only
     * JPG enabled.
     */
    public static boolean filterJpg() {
        return getContext()
                .getSharedPreferences("img_recover", MODE_PRIVATE)
                .getBoolean("img_recover_filter_jpg", true);
    }

    public static void setFilterJpg(boolean value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("img_recover", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("img_recover_filter_jpg", value).apply();
    }

    public static boolean filterPng() {
        return getContext()
                .getSharedPreferences("img_recover", MODE_PRIVATE)
                .getBoolean("img_recover_filter_png", false);
    }

    public static void setFilterPng(boolean value) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("img_recover", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("img_recover_filter_png", value).apply();
    }

    /**
     * Synchronized so that two callers cannot both find the file missing and write different ids.
     * The first call writes a 32-character UUID with its dashes removed to imgrecover/uid, and
     * every call reads the first line back, so later calls return the same id. If reading throws,
     * the empty string is returned.
     */
    public synchronized static String userid() {
        String uuid = "";
        File dir = getContext().getExternalFilesDir("imgrecover");
        String uidpath = dir.getAbsolutePath() + File.separator + "uid";
        File uidfile = new File(uidpath);
        if (!uidfile.exists()) {
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(uidfile)));
                bufferedWriter.write(UUID.randomUUID().toString().replace("-", ""));
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(uidfile)));
            uuid = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uuid;
    }

}
