// Stands in for FastBle's scanned device (com.clj.fastble.data.BleDevice).
package com.clj.fastble.data;

public class BleDevice {

    private final String mac;

    public BleDevice(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
