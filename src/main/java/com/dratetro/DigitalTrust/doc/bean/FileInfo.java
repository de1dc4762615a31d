package com.dratetro.DigitalTrust.doc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One local file found by the scan; a row under a FolderItem. It travels back to the caller as
 * the "fileInfo" extra.
 */
public class FileInfo implements MultiItemEntity, Serializable {

    public static final int ITEM_TYPE = 1;

    public String fileName;
    public int fileType;
    public long fileSize;
    public long modifyTime;
    private final String fileLocalPath;

    public FileInfo(String fileLocalPath, String fileName, int fileType, long fileSize, long modifyTime) {
        this.fileLocalPath = fileLocalPath;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.modifyTime = modifyTime;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }
}
