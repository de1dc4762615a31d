package com.fenmevo.sdk.bridge;

import com.google.gson.JsonElement;

/**
 * A call from the SDK's H5 page: {methods, callback, paramObj}.
 */
public class JSBean {
    private String methods;
    private String callback;
    private JsonElement paramObj;

    public String getMethods() {
        return methods;
    }

    /** The page's JavaScript function that takes the reply. */
    public String getCallback() {
        return callback;
    }

    /** The parameters; toString() gives their JSON. */
    public JsonElement getParamObj() {
        return paramObj;
    }
}
