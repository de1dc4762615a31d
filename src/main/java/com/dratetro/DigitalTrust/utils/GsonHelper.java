package com.dratetro.DigitalTrust.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * One shared Gson for the app's JSON (answers to the page, server replies).
 */
public class GsonHelper {
    private static GsonHelper instance;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static synchronized GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }
        return instance;
    }

    /**
     * Null when the text is not JSON of that shape (callers test for null).
     */
    public <T> T json2Bean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            MyLog.e("json2Bean: " + e.getMessage());
            return null;
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
