/*
 * Logs whether the device is online each time the connectivity broadcast arrives; other actions
 * are ignored.
 */
package com.dratetro.DigitalTrust.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratetro.DigitalTrust.utils.MyLog;

/**
 * Network change receiver (registered for ConnectivityManager.CONNECTIVITY_ACTION); logs whether
 * the device is online.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which logs false, the
            // same as a network that exists but is not connected.
            NetworkInfo info = manager.getActiveNetworkInfo();
            MyLog.e("network connected:" + (info != null && info.isConnected()));
        }
    }
}
