package com.dratetro.DigitalTrust.zhiyin.api;

/**
 * A Zhiyin seal seen by a scan.
 */
public class ZYSmartSealDevice {

    private final String mac;

    public ZYSmartSealDevice(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
