/*
 * Serializable bean describing one seal for mobile signing: its image as raw bytes and as a
 * string, name, type, data type, state, id, apply id and user certificate type. Each field has a
 * plain getter and setter, so the class holds no logic beyond its defaults.
 */
package com.fenmevo.sdk.bean.mobile;

import java.io.Serializable;

public class YXDMobileSealSignBean implements Serializable {
    private byte[] sealUserImg;
    /**
     * Starts as "0" rather than null, so a bean that is never set still reports that type.
     */
    private String sealType = "0";
    private String sealName;
    /**
     * An int, so it defaults to 0, while the string fields default to null.
     */
    private int sealDataType;
    private String sealImg;
    private String state;
    private String sealId;
    private String userCertType;

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the stored array itself, so changes made by the caller reach this bean.
     */
    public byte[] getSealUserImg() {
        return sealUserImg;
    }

    public void setSealUserImg(byte[] sealUserImg) {
        this.sealUserImg = sealUserImg;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public int getSealDataType() {
        return sealDataType;
    }

    public void setSealDataType(int sealDataType) {
        this.sealDataType = sealDataType;
    }

    public String getSealImg() {
        return sealImg;
    }

    public void setSealImg(String sealImg) {
        this.sealImg = sealImg;
    }

    private String applyId;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getUserCertType() {
        return userCertType;
    }

    public void setUserCertType(String userCertType) {
        this.userCertType = userCertType;
    }
}
