package com.fenmevo.sdk.bridge;

/**
 * Result handed to the host app's AZTCallback as JSON: {result, code, message, data}.
 */
public class BaseNativeCallback<T> {
    private boolean result;
    private String code;
    private String message;
    private T data;

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
