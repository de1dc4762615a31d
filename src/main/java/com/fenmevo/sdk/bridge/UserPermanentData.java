/*
 * Serializable record of a user's type, permanent token, account, name, ID card number,
 * organization code, seal relation type, sign authorization code and mobile. Mobile and account
 * fall back on each other, so setting either one is enough for both getters to answer.
 */
package com.fenmevo.sdk.bridge;

import com.fenmevo.sdk.tools.StringUtil;

import java.io.Serializable;

public class UserPermanentData implements Serializable {
    private String type;
    private String permanentToken;
    private String account;
    private String name;
    private String idCard;
    private String orgCode;
    /**
     * Defaults to "0", so an unset value is never null.
     */
    private String sealRelateType = "0";
    private String signAuthCode;
    private String mobile;


    /**
     * Returns mobile when StringUtil reports it non-empty, otherwise the raw account field; for
     * example, an empty mobile and account "abc" give "abc".
     */
    public String getMobile() {
        if (!StringUtil.isEmpty(mobile)) {
            return mobile;
        }
        return account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getSealRelateType() {
        return sealRelateType;
    }

    public void setSealRelateType(String sealRelateType) {
        this.sealRelateType = sealRelateType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPermanentToken() {
        return permanentToken;
    }

    public void setPermanentToken(String permanentToken) {
        this.permanentToken = permanentToken;
    }

    /**
     * Goes through getMobile, so in every case it returns the same value as getMobile: mobile when
     * non-empty, otherwise account.
     */
    public String getAccount() {
        if (!StringUtil.isEmpty(getMobile())) {
            return getMobile();
        }
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
