package com.fenmevo.sdk.tools;

import java.io.File;

public class FileUtil {

    /** Deletes a file or a folder with everything in it. */
    public static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }
}
