/*
 * Generic reply to the page: set the four fields, then serialize the object. T decides the shape
 * of data. A field never set stays null, and a default Gson such as GsonHelper's leaves it out of
 * the JSON.
 */
package com.fenmevo.sdk.bridge;

/**
 * Reply sent to the H5 page: {code, callbackMethod, message, data}.
 */
public class BaseH5Callback<T> {
    private String code;
    private String callbackMethod;
    private String message;
    private T data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCallbackMethod(String callbackMethod) {
        this.callbackMethod = callbackMethod;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
