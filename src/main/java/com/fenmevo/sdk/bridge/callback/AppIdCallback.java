/*
 * Payload with a single appId, set and then serialized; it has no getter.
 */
package com.fenmevo.sdk.bridge.callback;

public class AppIdCallback {
    private String appId;

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
