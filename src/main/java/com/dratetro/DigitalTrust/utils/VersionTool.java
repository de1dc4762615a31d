package com.dratetro.DigitalTrust.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionTool {

    /**
     * The installed app's version name ("" if the package cannot be read).
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's maker, e.g. "HUAWEI".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    /**
     * The Android version, e.g. "13".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getModelName() {
        return Build.MODEL;
    }
}
