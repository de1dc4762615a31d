/*
 * Write-only payload of three strings: serviceNo, callbackUrl and appId. Any field left unset
 * stays null in the serialized result.
 */
package com.fenmevo.sdk.bridge.callback;

public class InitCallback {
    private String serviceNo;
    private String callbackUrl;
    private String appId;

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
