package com.fenmevo.sdk.bean;

/**
 * A reply whose data is a string (the bizId of a passed sign-password check).
 */
public class DataSouceBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
