package com.fenmevo.sdk.data;

/**
 * The host app's own key, kept so that YxdSDKManager.restoreAppKey can undo a key taken from a QR code.
 */
public class DefConfig {
    private final String appId;
    private final String appSecret;

    public DefConfig(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
