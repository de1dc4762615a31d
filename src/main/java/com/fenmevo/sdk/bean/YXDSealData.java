/*
 * Carries one seal entry of the seal list: its identity (signId, sealCode, sealName, sealType),
 * its images, the certificate holder's details and its signing quota. The values are parsed into
 * the object. Only sealUserImg, applyId and projectNo have setters, so calling code can change
 * just these three after the object is made.
 */
package com.fenmevo.sdk.bean;

import java.io.Serializable;

/**
 * One seal of the user's seal list with its certificate quota.
 */
public class YXDSealData implements Serializable {
    /**
     * Code-like fields such as state, availableNum, certType and algorithm are strings, so test
     * them as text, for example "-1".equals(getAvailableNum()), never by number.
     */
    private String signId;
    private String sealCode;
    private String sealName;
    private String sealType;
    private String sealImg;
    private String moulageData;
    /**
     * The only field that is not a string. setSealUserImg stores the caller's array reference as
     * it is, so later writes to that array show here too.
     */
    private byte[] sealUserImg;
    private String sealRelateName;
    private String state;
    private String availableNum;
    private String idCard;
    private String userName;
    private String certType;
    private String algorithm;
    private String applyId;
    private String projectNo;

    public String getSignId() {
        return signId;
    }

    public String getSealCode() {
        return sealCode;
    }

    public String getSealName() {
        return sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public String getSealImg() {
        return sealImg;
    }

    /** The seal image as Base64. */
    public String getMoulageData() {
        return moulageData;
    }

    public void setSealUserImg(byte[] sealUserImg) {
        this.sealUserImg = sealUserImg;
    }

    public String getSealRelateName() {
        return sealRelateName;
    }

    /** "1", "2" or "3": the state of the seal's device certificate. */
    public String getState() {
        return state;
    }

    /** Signatures left: "-1" unlimited, "0" none. */
    public String getAvailableNum() {
        return availableNum;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getUserName() {
        return userName;
    }

    /** "4" or "5". */
    public String getCertType() {
        return certType;
    }

    /** "1" RSA, "2" SM2. */
    public String getAlgorithm() {
        return algorithm;
    }

    public String getApplyId() {
        return applyId;
    }

    /**
     * Overwrites the parsed applyId with no checks, so null or an empty string is stored as given.
     */
    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getProjectNo() {
        return projectNo;
    }

    /**
     * Like setApplyId, this replaces the parsed value without checking it.
     */
    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }
}
