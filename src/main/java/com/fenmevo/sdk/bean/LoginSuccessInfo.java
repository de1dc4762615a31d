package com.fenmevo.sdk.bean;

/**
 * The signed-in user's details from the server.
 */
public class LoginSuccessInfo {
    private String haveSignPwd;

    /** "1" when a sign password is set, "0" when not. */
    public String getHaveSignPwd() {
        return haveSignPwd;
    }
}
