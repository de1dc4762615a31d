package com.fenmevo.sdk.tools;

import android.content.Context;

import java.util.UUID;

public class DeviceIdUtils {

    /** This install's device id: made once and kept in the SDK's preferences. */
    public static String getDeviceID(Context context) {
        String deviceId = SharedPreferencesTools.getDeviceID(context);
        if (StringUtil.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesTools.saveDeviceID(context, deviceId);
        }
        return deviceId;
    }
}
