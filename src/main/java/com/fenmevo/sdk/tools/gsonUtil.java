/*
 * Lazily created single instance offering JSON helpers. json2Bean goes through GsonHelper's shared
 * Gson, while toJson, jsonList and json2Map use this class's own plain Gson.
 */
package com.fenmevo.sdk.tools;

import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class gsonUtil {
    private static gsonUtil instance;
    private final Gson gson = new Gson();

    public static gsonUtil getInstance() {
        if (instance == null) {
            instance = new gsonUtil();
        }
        return instance;
    }

    /** null when json is empty or does not fit the class. */
    public <T> T json2Bean(String json, Class<T> cls) {
        return GsonHelper.getInstance().json2Bean(json, cls);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /** null when json is no list of the class. */
    public <T> List<T> jsonList(String json, Class<T> cls) {
        try {
            // TypeToken.getParameterized builds the type List<cls> at runtime, because a class
            // literal alone cannot carry the element type.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }

    public Map Obj2Map(String json) {
        // Same result as json2Map, returned as a raw Map.
        return json2Map(json);
    }

    public Map<String, Object> json2Map(String json) {
        // Unlike jsonList, this does not catch, so malformed JSON throws to the caller. Gson reads
        // numbers in such a map as Double, so 3 becomes 3.0, and an empty string yields null.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
