/*
 * Holds five independent strings (applyCode, fileState, fileId, filePath and sealId), each null
 * until its setter is called, with no checks or links between them.
 */
package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

public class UPImgRsp implements Serializable {

    private String applyCode;
    /**
     * Kept as free text; the class does not restrict which values it takes.
     */
    private String fileState;
    private String fileId;
    private String filePath;
    private String sealId;

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getFileState() {
        return fileState;
    }

    public void setFileState(String fileState) {
        this.fileState = fileState;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
