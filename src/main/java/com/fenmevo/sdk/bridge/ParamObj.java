package com.fenmevo.sdk.bridge;

/**
 * A certificate handed over by the page: where it was applied for and its key material.
 */
public class ParamObj {
    private String applyId;
    private String project;
    private String privateKey;
    private String certData;

    public String getApplyId() {
        return applyId;
    }

    public String getProject() {
        return project;
    }

    /** The server's half of the private key. */
    public String getPrivateKey() {
        return privateKey;
    }

    /** The certificate as Base64. */
    public String getCertData() {
        return certData;
    }
}
