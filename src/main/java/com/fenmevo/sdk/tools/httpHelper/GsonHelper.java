package com.fenmevo.sdk.tools.httpHelper;

import com.google.gson.Gson;

public class GsonHelper {
    private static GsonHelper instance;
    private final Gson gson = new Gson();

    public static GsonHelper getInstance() {
        if (instance == null) {
            instance = new GsonHelper();
        }
        return instance;
    }

    /** null when json is empty or does not fit the class. */
    public <T> T json2Bean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
