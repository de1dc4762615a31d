package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * Result of one ZGJ seal-machine command or device event: a text in content, the machine's error
 * code (e.g. "2901" when the machine left the camera area) and its status.
 */
public class ZGJBean implements Serializable {

    private String content;
    private String errorCode;
    private String status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
