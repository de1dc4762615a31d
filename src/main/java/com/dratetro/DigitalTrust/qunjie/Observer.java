package com.dratetro.DigitalTrust.qunjie;

import com.clj.fastble.data.BleDevice;

/**
 * A screen that wants to hear when the QUNJIE seal drops the link.
 */
public interface Observer {
    void disConnected(BleDevice bleDevice);
}
