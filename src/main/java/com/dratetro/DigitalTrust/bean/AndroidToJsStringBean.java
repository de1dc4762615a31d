package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * Server answer {code, message} of the desk platform's seal-count update ("0" go on, "-2" no
 * cross-page stamping, "-3" no or stop batch stamping).
 */
public class AndroidToJsStringBean implements Serializable {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
