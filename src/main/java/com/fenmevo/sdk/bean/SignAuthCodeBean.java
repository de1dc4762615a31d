/*
 * Parses a reply shaped {code, message, data:{signAuthCode}}. data stays null when the reply has
 * none, so check it before calling getSignAuthCode.
 */
package com.fenmevo.sdk.bean;

/**
 * Reply of CertCommonAPI.getSignAuthCode.
 */
public class SignAuthCodeBean extends BaseBean {
    private SignAuthCode data;

    public SignAuthCode getData() {
        return data;
    }

    public static class SignAuthCode {
        private String signAuthCode;

        public String getSignAuthCode() {
            return signAuthCode;
        }
    }
}
