/*
 * Resolves base directories on external or internal storage and creates folder paths beneath the
 * one chosen by getSDPath. getSDPath picks the public Downloads folder on API 29 and above,
 * otherwise the app's external cache directory, and internal cache when external storage is
 * unmounted and removable. mkdirs and makedir both rebase their input onto that path before
 * creating folders level by level.
 */
package com.fenmevo.sdk.tools;

import android.os.Build;
import android.os.Environment;

import com.fenmevo.sdk.common.YxdSDKManager;

import java.io.File;

/**
 * Sd卡  工具类
 */

public class SdTool {

    public static String getSDPaths() {
        File dir = null;
        // When storage is not mounted and is removable, the external storage root is still
        // returned; otherwise API 29 and above gets the public Downloads folder.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            dir = Environment.getExternalStorageDirectory();
        } else if (android.os.Build.VERSION.SDK_INT >= 29) {//适配android 10
            dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
        } else {
            dir = Environment.getExternalStorageDirectory();
        }
        return dir.toString();
    }

    /**
     * 在Android Q上限制外部存储的使用
     */
    public static String getSDPath() {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (android.os.Build.VERSION.SDK_INT >= 29) {//适配android 10
                cacheDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
            } else {
                cacheDir = YxdSDKManager.getInstance().getAppContext().getExternalCacheDir();
            }
        } else {
            cacheDir = YxdSDKManager.getInstance().getAppContext().getCacheDir();
        }
        // getExternalCacheDir can return null; the fallback then builds "<external
        // root>/Android/data/<package>/cache/" by hand, which unlike the other branches ends in a
        // slash.
        if (cacheDir != null)
            return cacheDir.getPath();
        else {
            String cachePath = "/Android/data/" + YxdSDKManager.getInstance().getAppContext().getPackageName() + "/cache/";
            File file = Environment.getExternalStorageDirectory();
            return file.getPath() + cachePath;
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String filename) {
        File file = new File(filename);
        return file.exists();
    }


    public static File creatSDDir(String dirName) {
        File dir = new File(dirName);
        dir.mkdirs();
        return dir;
    }


    /**
     * 创建文件夹
     */
    public static String mkdirs(String dirName) {
        String path = SdTool.getSDPath();
        // Prefixes the root only when the name does not already contain it anywhere; a slash is
        // inserted only when the name lacks a leading one, so "a/b" under root "/r" becomes
        // "/r/a/b".
        if (dirName.indexOf(SdTool.getSDPath()) == -1) {
            dirName = path + (dirName.indexOf("/") == 0 ? "" : "/") + dirName;
        }
        File dirFile = new File(dirName);
        if (!dirFile.exists()) {
            // Returns null if any level cannot be created; otherwise dirName becomes the path
            // makedir rebuilt.
            if ((dirName = SdTool.makedir(dirName)) == null) {
                return null;
            }
        }
        return dirName;
    }

    /**
     * 创建文件夹
     */
    private static String makedir(String dir) {
        String root = SdTool.getSDPath();
        // Strips every occurrence of the root, skips empty segments and rebuilds the path from the
        // root one folder at a time, so "/r/a//b" becomes "/r/a/b".
        dir = dir.replace(root, "");
        String[] folders = dir.split("/");
        StringBuffer dirPath = new StringBuffer(root);
        for (String folder : folders) {
            if ("".equals(folder) || folder.equals(root)) {
                continue;
            }
            dirPath.append("/");
            dirPath.append(folder);
            File f = new File(dirPath.toString());
            if (!f.exists()) {
                // The folder was just found missing, so a false return from mkdirs means creation
                // failed and the loop stops with null.
                if (!f.mkdirs()) {
                    return null;
                }
            }
        }
        return dirPath.toString();
    }

}
