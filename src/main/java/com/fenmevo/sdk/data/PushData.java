/*
 * Gathers the fields that CertCommonAPI.pushData sends as JSON. The class has setters only, so the
 * values leave the object through serialization of the whole bean. Fields never set stay null, and
 * with Gson's default settings they are left out of the JSON rather than sent as null.
 */
package com.fenmevo.sdk.data;

/**
 * The data of CertCommonAPI.pushData, sent as JSON.
 */
public class PushData {
    private String decryptKey;
    private String idCard;
    private String certData;
    private String sealImg;
    private String sealType;
    private String sealCode;
    private String sealName;
    private String certCode;
    private String algorithm;

    /**
     * None of the setters checks or trims its input; an empty string is stored and sent as "",
     * unlike a field that was never set.
     */
    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
}
