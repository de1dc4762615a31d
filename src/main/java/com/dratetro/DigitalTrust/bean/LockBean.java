package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * Answer of /azt-basic/userLoginFacility/openOrNot: data tells whether the gesture lock is on for
 * the account on this device.
 */
public class LockBean implements Serializable {

    private String code;
    private String msg;
    private boolean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isData() {
        return data;
    }
}
