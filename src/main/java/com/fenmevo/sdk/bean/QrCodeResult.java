package com.fenmevo.sdk.bean;

/**
 * The JSON part of a PC sign QR code.
 */
public class QrCodeResult {
    private String prjAccount;
    private String prjPwd;
    private String type;
    private String authCode;

    /** The project's app id, encrypted with AES.jiami. */
    public String getPrjAccount() {
        return prjAccount;
    }

    /** The project's app secret, encrypted with AES.jiami. */
    public String getPrjPwd() {
        return prjPwd;
    }

    /** "1" sign with a seal, "2" reset the certificate. */
    public String getType() {
        return type;
    }

    public String getAuthCode() {
        return authCode;
    }
}
