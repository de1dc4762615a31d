package com.fenmevo.sdk.bean;

import com.google.gson.JsonElement;

/**
 * Reply of the PC scan-sign relay: status "0000" is success.
 */
public class BackDate {
    private String status;
    private String msg;
    private JsonElement data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
