/*
 * Builds each server endpoint at call time by joining the server URL from YxdSDKManager, the text
 * "/api/" and a fixed path. Each getter is a thin wrapper over api and nothing is cached, so every
 * call reads the current server URL. If getServerUrl returns null, string concatenation gives text
 * such as "null/api/product/info" rather than an exception.
 */
package com.fenmevo.sdk.data;

import com.fenmevo.sdk.common.YxdSDKManager;

/**
 * Addresses of the e-signature server, under the server URL the host registered
 * (YxdSDKManager.registerWithAppKey).
 */
public class BaseData {
    /** The PC scan-sign relay (Base64 {method, req} requests); set with the registered server URL. */
    public static String BASE_URL = "";

    /**
     * For a server URL S, the path "sign/pushData" gives S + "/api/sign/pushData". A trailing
     * slash on S is kept, so the result then holds a double slash.
     */
    private static String api(String path) {
        return YxdSDKManager.getInstance().getServerUrl() + "/api/" + path;
    }

    public static String getProductURL() {
        return api("product/info");
    }

    public static String getPushDataURL() {
        return api("sign/pushData");
    }

    public static String getSealVerifyURL() {
        return api("sign/sealVerify");
    }

    /**
     * Unlike its neighbours, this name has no URL suffix, but it returns the sign/getData address
     * in the same way.
     */
    public static String getData() {
        return api("sign/getData");
    }

    public static String getSignAuthCodeURL() {
        return api("sign/signAuthCode");
    }

    public static String getVerifyAuthCodeURL() {
        return api("auth/verifyAuthCode");
    }

    public static String getVeritySignPwdURL() {
        return api("signPwd/verify");
    }

    public static String getSetSignPwdURL() {
        return api("signPwd/set");
    }

    public static String getModifySignPwdURL() {
        return api("signPwd/modify");
    }

    public static String getFindSignPwdURL() {
        return api("signPwd/find");
    }

    public static String getSmsCodeUrl() {
        return api("sms/code");
    }

    public static String getUserInfoURL() {
        return api("user/info");
    }

    public static String getSealListURL() {
        return api("seal/list");
    }

    public static String getSubAvailableNumURL() {
        return api("seal/subAvailableNum");
    }

    public static String getCertApplyURL() {
        return api("cert/apply");
    }

    public static String getCertDownloadURL() {
        return api("cert/download");
    }

    public static String getEncryptCertListURL() {
        return api("cert/encryptList");
    }

    public static String getDeviceCertDnURL() {
        return api("cert/deviceDn");
    }

    public static String getFaceBizTokenURL() {
        return api("auth/face/bizToken");
    }

    public static String getFaceResultURL() {
        return api("auth/face/result");
    }

    public static String getFaceTokenURL() {
        return api("auth/face/token");
    }

    public static String getCardBizTokenURL() {
        return api("auth/card/bizToken");
    }

    public static String getCardResultURL() {
        return api("auth/card/result");
    }
}
