package com.dratetro.DigitalTrust.zhiyin.callback;

import com.dratetro.DigitalTrust.zhiyin.api.ZYSmartSealDevice;

/**
 * Seals found by a scan, one call each; or why the scan found none.
 */
public interface ScanBluetoothResult {
    void bluetoothConnection(ZYSmartSealDevice device);

    void connectionError(String error);
}
