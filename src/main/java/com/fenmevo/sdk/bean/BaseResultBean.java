package com.fenmevo.sdk.bean;

import com.google.gson.JsonElement;

/**
 * A reply whose data is kept as JSON; getData().toString() gives its JSON text.
 */
public class BaseResultBean extends BaseBean {
    private JsonElement data;

    /** null when the reply has no data. */
    public JsonElement getData() {
        return data == null || data.isJsonNull() ? null : data;
    }
}
