/*
 * Serializable holder pairing certificate data with a signing authorization code, read and written
 * only through plain getters and setters.
 */
package com.dratetro.DigitalTrust.data;

import java.io.Serializable;

public class AuthCodeData implements Serializable {

    private String certData;
    private String signAuthCode;

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }
}
