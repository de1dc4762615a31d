package com.fenmevo.sdk.bridge.callback;

/**
 * The signature made by YxdSDKManager.certSign.
 */
public class CertSignCallback {
    private String signData;

    public CertSignCallback(String signData) {
        this.signData = signData;
    }
}
