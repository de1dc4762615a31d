package com.fenmevo.sdk.tools;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    /** How file lists are sorted, see FileSortFactory. */
    public static int sortWay = 0;

    /** File size as text, e.g. "1.5 MB". */
    public static String generateSize(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " B" : String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }
}
