package com.dratetro.DigitalTrust.utils;

import android.os.Environment;

import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Root of the shared external storage.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * A size for people: "512B", "1.50KB", "2.00MB", "1.10GB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * True when the path ends with one of the suffixes (given without the dot), in any case.
     */
    public static boolean checkSuffix(String path, String[] suffixes) {
        String lower = path.toLowerCase();
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The extension of a file name or URL ("jpg" for ".../a.jpg?x=1"); "" when there is none.
     */
    public static String getFileSuffixFromFileName(String fileName) {
        String name = fileName;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
