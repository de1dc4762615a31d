package com.fenmevo.sdk.tools.httpHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson for JSON from servers and to the page (the SDK's and the app's).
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

    /** null when json is empty or does not fit the class (callers test for null). */
    public <T> T json2Bean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
