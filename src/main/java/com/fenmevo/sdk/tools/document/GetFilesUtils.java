package com.fenmevo.sdk.tools.document;

public class GetFilesUtils {

    /** 0 when the path names a PDF, -1 otherwise. */
    public static int isPDf(String path) {
        return path.toLowerCase().endsWith(".pdf") ? 0 : -1;
    }
}
