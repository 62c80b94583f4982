package com.pribevel.imagerecover.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pribevel.imagerecover.ImageRecoverApplication;

/**
 * Facts about the app from its package, and small checks.
 */
public class PublicUtil {

    /**
     * The manifest's versionName, e.g. "3.0.1".
     */
    public static String getAppVersionName() {
        Context context = ImageRecoverApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The application's label from the manifest.
     */
    public static String getAppName() {
        Context context = ImageRecoverApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppPackage() {
        return ImageRecoverApplication.getContext().getPackageName();
    }

    /**
     * The value of the application's meta-data entry key as text, null when there is none.
     */
    public static String metadata(String key) {
        Context context = ImageRecoverApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whether the app packageName is installed.
     */
    public static boolean checkApkExist(String packageName) {
        try {
            ImageRecoverApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True for a non-empty text of the digits 0-9 only.
     */
    public static boolean isNumber(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
