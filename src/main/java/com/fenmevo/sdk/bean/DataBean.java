/*
 * Serializable response with a code, a message and an untyped Gson JSON payload.
 */
package com.fenmevo.sdk.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class DataBean implements Serializable {
    public String code;
    public String message;
    public JsonObject data;

}
