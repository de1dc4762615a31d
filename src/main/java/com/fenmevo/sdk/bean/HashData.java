/*
 * Serializable holder for a hash, its hash type, the signed data and certificate data, each a
 * plain string with a getter and setter.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;

public class HashData implements Serializable {
    private String hashData;
    private String hashType;
    private String signedData;
    private String certData;

    public String getHashData() {
        return hashData;
    }

    public void setHashData(String hashData) {
        this.hashData = hashData;
    }

    public String getHashType() {
        return hashType;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    /**
     * Sets only the certificate data; the other three fields stay null until set.
     */
    public HashData(String certData) {
        this.certData = certData;
    }

    /**
     * Leaves all four fields null.
     */
    public HashData() {
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }
}
