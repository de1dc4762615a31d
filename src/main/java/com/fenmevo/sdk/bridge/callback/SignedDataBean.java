package com.fenmevo.sdk.bridge.callback;

/**
 * One signed document hash; state "0" when signing it failed.
 */
public class SignedDataBean {
    private String fileKey;
    private String signedData;
    private String state;

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setState(String state) {
        this.state = state;
    }
}
