/*
 * Builds file comparators keyed by the three SORT_BY constants. Any other sortWay value falls back
 * to name order.
 */
package com.fenmevo.sdk.tools.document;

import java.io.File;
import java.util.Comparator;

public class FileSortFactory {
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_TIME = 1;
    public static final int SORT_BY_SIZE = 2;

    /** Folders first, then by name, newest first or largest first. */
    public static Comparator<File> getWebFileQueryMethod(int sortWay) {
        return (a, b) -> {
            // Folders always sort before files, whatever the mode.
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            switch (sortWay) {
                case SORT_BY_TIME:
                    // The arguments are reversed to put newer files first: a at 100 and b at 200
                    // give a positive result, so b comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                case SORT_BY_SIZE:
                    return Long.compare(b.length(), a.length());
                default:
                    // Case-insensitive, so "a.pdf" sorts before "B.pdf".
                    return a.getName().compareToIgnoreCase(b.getName());
            }
        };
    }
}
