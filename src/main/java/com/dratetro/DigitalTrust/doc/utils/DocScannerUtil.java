/*
 * Walks external storage recursively on a new thread named DocScanner and collects every file
 * whose extension is in the type's suffix list. The results are sorted by modification time,
 * newest first, and posted to the main thread. There the callback runs only if the fragment is
 * still added. An unknown type has no suffixes, so it yields an empty list.
 */
package com.dratetro.DigitalTrust.doc.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dratetro.DigitalTrust.doc.bean.FileInfo;
import com.dratetro.DigitalTrust.doc.bean.FileTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Walks the shared storage on a background thread for files of one type and hands the list,
 * newest first, to the callback on the main thread.
 */
public class DocScannerUtil {

    private final Fragment fragment;
    private final int fileType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DocScannerUtil(Fragment fragment, int fileType) {
        this.fragment = fragment;
        this.fileType = fileType;
    }

    public void getDocFromLocal(final DocScannerCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> found = new ArrayList<>();
                scan(Environment.getExternalStorageDirectory(), FileTypeEnum.suffixesOf(fileType), found);
                // Comparing b to a gives descending order; Long.compare avoids the overflow that
                // subtracting two longs and casting to int could cause.
                Collections.sort(found, new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo a, FileInfo b) {
                        return Long.compare(b.modifyTime, a.modifyTime);
                    }
                });
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list belongs to the fragment's views, which are gone once it is removed.
                        if (fragment.isAdded()) {
                            callBack.docScannerComplete(found);
                        }
                    }
                });
            }
        }, "DocScanner").start();
    }

    private void scan(File dir, String[] suffixes, List<FileInfo> found) {
        // listFiles returns null for a path that is not a readable directory, which ends that
        // branch.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Names starting with a dot are skipped, so hidden folders are not entered at all.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, suffixes, found);
            } else if (hasSuffix(file.getName(), suffixes)) {
                found.add(new FileInfo(file.getAbsolutePath(), file.getName(), fileType, file.length(), file.lastModified()));
            }
        }
    }

    private static boolean hasSuffix(String name, String[] suffixes) {
        // Lowercasing with Locale.ROOT makes "Report.PDF" match "pdf"; the added dot keeps a file
        // named just "pdf" from matching.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (lower.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }

    public interface DocScannerCallBack {
        boolean docScannerComplete(List<FileInfo> fileInfoList);
    }
}
