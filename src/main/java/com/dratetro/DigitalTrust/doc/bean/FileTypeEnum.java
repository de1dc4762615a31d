package com.dratetro.DigitalTrust.doc.bean;

/**
 * Kinds of local files the picker scans for.
 */
public enum FileTypeEnum {
    /**
     * Office documents, text and PDF.
     */
    TYPE_DOC(1, new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "txt"}),
    TYPE_DOC_PDF(2, new String[]{"pdf"});

    private final int fileType;
    private final String[] suffixes;

    FileTypeEnum(int fileType, String[] suffixes) {
        this.fileType = fileType;
        this.suffixes = suffixes;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * File name endings (without the dot) of the given type; none for an unknown type.
     */
    public static String[] suffixesOf(int fileType) {
        for (FileTypeEnum type : values()) {
            if (type.fileType == fileType) {
                return type.suffixes;
            }
        }
        return new String[0];
    }
}
