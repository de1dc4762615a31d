/*
 * Read-only page request whose outcome is known. callback names the reply function, and suceed
 * with message gives the result. If suceed is missing from the parsed JSON, it reads as false.
 */
package com.fenmevo.sdk.bridge;

/**
 * A page request with its outcome, answered through Methods.resCallBack.
 */
public class JsToBean {
    private String callback;
    private String message;
    private boolean suceed;
    private ParamObj paramObj;

    public String getCallback() {
        return callback;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuceed() {
        return suceed;
    }

    public ParamObj getParamObj() {
        return paramObj;
    }
}
