package com.dratetro.DigitalTrust.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileSaveTools {

    /**
     * Key backups live in external storage, outside the app's preferences, so they outlast them.
     */
    private static File backUpFile(String key) {
        return new File(FileUtil.getSDPath() + File.separator + "WisdomSeal" + File.separator + ".backup", key);
    }

    /**
     * Writes the value to the key's backup file; false when it cannot be written.
     */
    public static boolean saveKeyBackUp(String key, String value) {
        File file = backUpFile(key);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            MyLog.e("saveKeyBackUp: " + e.getMessage());
            return false;
        }
    }

    /**
     * The key's backed-up value, or null when there is none.
     */
    public static String getKeyBackUp(String key) {
        File file = backUpFile(key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
