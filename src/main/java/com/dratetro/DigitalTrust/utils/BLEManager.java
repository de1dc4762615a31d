package com.dratetro.DigitalTrust.utils;

import android.app.Activity;

import com.shjysoft.zgj.TTCBLEManage;

/**
 * Connects the ZGJ seal machine at RequestConfiger.macAddress over BLE through the vendor SDK.
 */
public class BLEManager {

    public static void BLEconnection(Activity activity, AsyncTaskUtils.GetZGJResult result) {
        TTCBLEManage.getInstance().withContext(activity.getApplicationContext()).create();
        AsyncTaskUtils.toZGJControl(0, result);
    }
}
