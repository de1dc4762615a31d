/*
 * Collects the facts of a decrypted certificate for the host app. Every field is a string set one
 * at a time, and there are no getters, so outside code reads the values by serializing the object,
 * for example through Gson's reflection. A setter that is never called leaves its field null.
 */
package com.fenmevo.sdk.data;

/**
 * Result of a certificate decryption, handed to the host app.
 */
public class DecryptionResult {
    private String userName;
    private String certUser;
    private String certType;
    private String algorithm;
    private String certNumber;
    private String certIssuer;
    private String certSubject;
    /**
     * The start and end times are plain strings; nothing here checks their format or that the
     * start comes before the end.
     */
    private String certStartTime;
    private String certEndTime;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCertUser(String certUser) {
        this.certUser = certUser;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }

    public void setCertIssuer(String certIssuer) {
        this.certIssuer = certIssuer;
    }

    public void setCertSubject(String certSubject) {
        this.certSubject = certSubject;
    }

    public void setCertStartTime(String certStartTime) {
        this.certStartTime = certStartTime;
    }

    public void setCertEndTime(String certEndTime) {
        this.certEndTime = certEndTime;
    }
}
