/*
 * Holds a userToken string read from a reply; it has no setter.
 */
package com.fenmevo.sdk.bean;

public class TokenBean {
    private String userToken;

    public String getUserToken() {
        return userToken;
    }
}
