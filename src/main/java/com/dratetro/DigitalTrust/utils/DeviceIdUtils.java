package com.dratetro.DigitalTrust.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * The Bluetooth address of the device without colons, upper case (the id the desk platform
     * binds seals to); "" when Bluetooth is off, missing or its address is hidden.
     */
    public static String getBlueDeviceID(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return "";
        }
        String address;
        try {
            address = adapter.getAddress();
            // Android 6+ hides the address from apps behind this constant
            if (address == null || "02:00:00:00:00:00".equals(address)) {
                address = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            }
        } catch (SecurityException e) {
            return "";
        }
        return address == null ? "" : address.replace(":", "").toUpperCase();
    }

    /**
     * This installation's id (facilityId): made once and kept in the preferences with a file
     * backup (SharedPreferencesTools), so it stays the same between runs.
     */
    public static String getDeviceID(Context context) {
        String id = SharedPreferencesTools.getDeviceID(context);
        if (id.isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId == null ? UUID.randomUUID().toString() : androidId + UUID.randomUUID();
            id = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
            SharedPreferencesTools.saveDeviceID(context, id);
        }
        return id;
    }
}
