package com.fenmevo.sdk.bridge.callback;

/**
 * The sign of the page's request parameters.
 */
public class ParamEncryptionBean {
    private String signData;

    public ParamEncryptionBean(String signData) {
        this.signData = signData;
    }
}
