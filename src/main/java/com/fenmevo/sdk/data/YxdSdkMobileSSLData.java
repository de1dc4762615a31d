package com.fenmevo.sdk.data;

import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the current signing session, shared by the SDK's screens.
 */
public class YxdSdkMobileSSLData {
    /** The certificate downloaded for signing. */
    public static YXDMobileSignSomeBean signCertInfo;
    private static String bizId;
    private static String certPwd;
    private static String cert;
    private static YXDSealData sealData;
    private static ArrayList<YXDSealData> sealBeans = new ArrayList<>();
    private static List<EncryptCertBean> encryptlist = new ArrayList<>();

    /** Business id of the running face or card check. */
    public static String getBizId() {
        return bizId;
    }

    public static void setBizId(String bizId) {
        YxdSdkMobileSSLData.bizId = bizId;
    }

    /** The sign password last entered. */
    public static String getCertPwd() {
        return certPwd;
    }

    public static void setCertPwd(String certPwd) {
        YxdSdkMobileSSLData.certPwd = certPwd;
    }

    /** The device's half of the key made by the last certificate application. */
    public static String getCert() {
        return cert;
    }

    public static void setCert(String cert) {
        YxdSdkMobileSSLData.cert = cert;
    }

    public static YXDSealData getSealData() {
        return sealData;
    }

    public static void setSealData(YXDSealData sealData) {
        YxdSdkMobileSSLData.sealData = sealData;
    }

    public static ArrayList<YXDSealData> getSealBeans() {
        return sealBeans;
    }

    public static void setSealBeans(ArrayList<YXDSealData> sealBeans) {
        YxdSdkMobileSSLData.sealBeans = sealBeans;
    }

    public static List<EncryptCertBean> getEncryptlist() {
        return encryptlist;
    }

    public static void setEncryptlist(List<EncryptCertBean> encryptlist) {
        YxdSdkMobileSSLData.encryptlist = encryptlist;
    }

    public static void clearAll() {
        signCertInfo = null;
        bizId = null;
        certPwd = null;
        cert = null;
        sealData = null;
        sealBeans = new ArrayList<>();
        encryptlist = new ArrayList<>();
    }
}
