/*
 * Holds process-wide static state for the signing SDK: the authorization response, the parameters
 * the web page passed in, the beans chosen in the local-signature, scan and certificate-list
 * flows, and the current certificate key. Certificates go into SharedPreferences under a key built
 * from a seal's apply id and project number, so saveCert and getCert must be given the same seal
 * data to reach the same entry. The setScanSignCertInfo and setCertInfo methods copy a chosen
 * bean's private key and certificate into YxdSdkMobileSSLData.signCertInfo for later signing.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;
import android.content.Context;

import azt.com.tools.SharedPreferencesTools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.JsToBean;
import com.fenmevo.sdk.bridge.ParamObj;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.StringUtil;

/**
 * 数据缓存
 */

public class DataCache {
    /**
     * Raw JSON whose "paramObj" field getParamJson reads; it is public, so it can be assigned
     * without the setter.
     */
    public static String resJson;/*授权返回的参数*/
    private static ParamObj LocalSignatureBean;/*本地签名页面的数据*/
    /**
     * Written here only by setScanSignCertInfo and the private setter, so it stays null until a
     * scan bean has been processed.
     */
    private static String certKey;//当前证书的key
    private static ParamObj scanBean;//扫码签名证书信息
    private static ParamObj certSelBean;//证书列表返回信息
    public static String appId = "";//APPid
    /*审核模式*/
    public static String auditstate;
    public static JsToBean jsBean;
    public static String sign;
    public static boolean isSubAvailableNum = true;



    public static ParamObj getCertSelBean() {
        return certSelBean;
    }

    public static void setCertSelBean(ParamObj certSelBean) {
        DataCache.certSelBean = certSelBean;
    }


    public static String getResJson() {
        return resJson;
    }

    public static void setResJson(String resJson) {
        DataCache.resJson = resJson;
    }

    public static JSONObject getParamJson() {
        JSONObject json = null;
        try {
            // The "paramObj" field is itself JSON text and is parsed a second time; a malformed
            // string is caught and leaves the result null, while other exceptions, such as one
            // from a null resJson, reach the caller.
            json = JSON.parseObject(JSON.parseObject(getResJson()).getString("paramObj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        DataCache.appId = appId;
    }

    public static JsToBean getJsBean() {
        return jsBean;
    }

    public static void setJsBean(JsToBean jsBean) {
        DataCache.jsBean = jsBean;
    }

    public static String getAuditstate() {
        return auditstate;
    }

    public static void setAuditstate(String auditstate) {
        DataCache.auditstate = auditstate;
    }


    public static ParamObj getLocalSignatureBean() {
        return LocalSignatureBean;
    }

    public static void setLocalSignatureBean(ParamObj localSignatureBean) {
        LocalSignatureBean = localSignatureBean;
    }

    public static ParamObj getScanBean() {
        return scanBean;
    }

    public static void setScanBean(ParamObj scanBean) {
        DataCache.scanBean = scanBean;
    }

    /**
     * 获取当前证书储存的key
     */
    public static String getCertKey() {
        return certKey;
    }

    public static String getKey(YXDSealData sealBean) {
        // The key is the trimmed apply id, then the trimmed project number, then the fixed suffix
        // "11"; apply id " A1 " with project "P9" gives "A1P911". A null part throws.
        return (sealBean.getApplyId().trim()+sealBean.getProjectNo().trim()+"11");
    }

    public static String getKey() {
        // Uses the seal held in YxdSdkMobileSSLData, so the key changes whenever that seal is
        // replaced.
        return getKey(YxdSdkMobileSSLData.getSealData());
    }


    /**
     * 保存证书
     */
    public static boolean saveCert(Activity activity, YXDSealData sealData) {
        String key=getKey(sealData);
        MyLog.d("saveCert 保存成功："+key);
        // Stores the certificate held in YxdSdkMobileSSLData, not a value taken from sealData;
        // sealData only chooses the key.
        return SharedPreferencesTools.saveFirstPrivateKey(activity,key,YxdSdkMobileSSLData.getCert());
    }
    /**
     * 获取证书
     */
    public static String getCert(Context activity ) {
        // Stays "" when the key is empty; otherwise it takes whatever the store returns, which may
        // be null.
        String value="";
        String key=getKey();
        MyLog.d("获取key："+key);
        if (!StringUtil.isEmpty(key)) {
            value=SharedPreferencesTools.getFirstPrivateKey(activity,key);
            MyLog.d("获取value："+(value == null ? "null" : "loaded"));
        }
        return value;
    }
    /**
     * 获取证书
     */
    public static String getCert(Context activity,YXDSealData sealData ) {
        String value="";
        String key=getKey(sealData);
        MyLog.d("获取key："+key);
        if (!StringUtil.isEmpty(key)) {
            value=SharedPreferencesTools.getFirstPrivateKey(activity,key);
            MyLog.d("获取value："+(value == null ? "null" : "loaded"));
        }
        return value;
    }

    public static String getKey(ParamObj paramObj) {
        // Unlike the seal key, this joins the trimmed apply id and project with no "11" suffix, so
        // for the same ids it differs from the key saveCert uses.
        return (new StringBuffer()
                .append(paramObj.getApplyId().trim())
                .append(paramObj.getProject().trim())
        ).toString();
    }

    private void setCertKey(String certKey) {
        DataCache.certKey = certKey;

    }

    /**
     * 扫码签名获取证书信息
     */
    public static void setScanSignCertInfo(String alg) {
        // certKey is refreshed only when a scan bean exists; otherwise the previous key is kept.
        if (getScanBean() != null) {
            certKey = getKey(getScanBean());
        }
        MyLog.d("=======================setScanSignCertInfo=============:"+alg);
        if (getScanBean() != null) {
            // An existing signCertInfo is left as it is, so the keys and algorithm from an earlier
            // flow remain until the field is set back to null.
            if (YxdSdkMobileSSLData.signCertInfo == null) {
                YxdSdkMobileSSLData.signCertInfo = new YXDMobileSignSomeBean();
                YxdSdkMobileSSLData.signCertInfo.setPrivateHalf(getScanBean().getPrivateKey());
                YxdSdkMobileSSLData.signCertInfo.setCerData(getScanBean().getCertData());
                YxdSdkMobileSSLData.signCertInfo.setAlgorithm(alg);
            }
        }
    }
    /**
     * 根据证书列表选中的证书设置签名证书信息
     */
    public static void setCertInfo(String alg) {
        if (getCertSelBean() != null) {
            // Unlike the scan path, this always replaces signCertInfo when a certificate has been
            // selected; with none selected, the old value stays.
            YxdSdkMobileSSLData.signCertInfo = new YXDMobileSignSomeBean();
            YxdSdkMobileSSLData.signCertInfo.setPrivateHalf(getCertSelBean().getPrivateKey());
            YxdSdkMobileSSLData.signCertInfo.setCerData(getCertSelBean().getCertData());
            YxdSdkMobileSSLData.signCertInfo.setAlgorithm(alg);
        }
    }
    /**
     * 获取js传入的参数对象
     */
    public static ParamObj getParamObj() {
        // Returns null instead of throwing when no JS bean has been stored yet.
        if (getJsBean() == null ) {
            return null;
        }
        return getJsBean().getParamObj();
    }
}
