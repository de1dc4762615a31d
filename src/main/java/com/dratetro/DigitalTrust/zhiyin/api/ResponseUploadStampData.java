package com.dratetro.DigitalTrust.zhiyin.api;

import java.util.Date;

/**
 * One stamp the seal made: its running number and the seal's time of it.
 */
public class ResponseUploadStampData {

    private final int stampNo;
    private final Date stampTime;

    public ResponseUploadStampData(int stampNo, Date stampTime) {
        this.stampNo = stampNo;
        this.stampTime = stampTime;
    }

    public int getStampNo() {
        return stampNo;
    }

    public Date getStampTime() {
        return stampTime;
    }
}
