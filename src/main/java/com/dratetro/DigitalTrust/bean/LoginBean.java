package com.dratetro.DigitalTrust.bean;

import java.io.Serializable;

/**
 * Payload of authLoginAppCallback: the authorisation code of a third-party login and the account
 * it came with.
 */
public class LoginBean implements Serializable {

    private String code;
    private String userAccount;

    public LoginBean(String code, String userAccount) {
        this.code = code;
        this.userAccount = userAccount;
    }
}
