/*
 * Read-only holder for one certificate entry. There are no setters and no constructor arguments,
 * so its six string fields can only be filled by reflection, as Gson does when parsing JSON, and
 * are then read through the getters.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;

/**
 * One certificate of the encryption-certificate list.
 */
public class EncryptCertBean implements Serializable {
    private String userName;
    private String certType;
    private String certCode;
    private String applyId;
    private String certData;
    private String algorithm;

    public String getUserName() {
        return userName;
    }

    /** "0" organisation, otherwise personal. */
    public String getCertType() {
        return certType;
    }

    public String getCertCode() {
        return certCode;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getCertData() {
        return certData;
    }

    /** "1" RSA, "2" SM2. */
    public String getAlgorithm() {
        return algorithm;
    }
}
