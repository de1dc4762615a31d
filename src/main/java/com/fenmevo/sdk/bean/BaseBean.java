package com.fenmevo.sdk.bean;

/**
 * Common reply of the e-signature server: {code, message}; code "200" is success.
 */
public class BaseBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }
}
