package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * Plain server answer {code, msg}; code "0" is success.
 */
public class ResultBean implements Serializable {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
