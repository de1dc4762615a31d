/*
 * Payload with a single deviceId, set and then serialized; it has no getter.
 */
package com.fenmevo.sdk.bridge.callback;

public class AppInfoCallback {
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
