package com.fenmevo.sdk;

import android.app.Activity;
import android.content.Context;

import azt.com.aztmobilesslsdk.AZTMobileInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.DeviceIdUtils;
import com.fenmevo.sdk.tools.HttpSender;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.fenmevo.sdk.yxd_interface.OnHttpResListener;

import java.security.SecureRandom;

import org.xutils.common.Callback;

/**
 * Requests to the e-signature server: JSON POSTs to the addresses of BaseData, each signed with
 * SignUtil ("sign" last). The raw reply goes to onSuccess, a transport error to onError.
 */
public class HttpManager {
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * The fields every request starts with: version, appId, timestamp, nonce and the SDK's permanent
     * token as userVerityData with userVerityType "2".
     */
    public static JSONObject getJSONOBject() {
        return base(null);
    }

    /** Like getJSONOBject, but a given userToken is sent instead, with userVerityType "1". */
    private static JSONObject base(String userToken) {
        JSONObject json = new JSONObject();
        json.put("version", "1.0");
        json.put("appId", YxdSDKManager.getInstance().getAppId());
        json.put("timestamp", System.currentTimeMillis());
        json.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
        if (StringUtil.isEmpty(userToken)) {
            json.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
            json.put("userVerityType", "2");
        } else {
            json.put("userVerityData", userToken);
            json.put("userVerityType", "1");
        }
        return json;
    }

    private static void signAndSend(Activity activity, String url, String name, JSONObject params, HttpResListener listener) {
        params.put("sign", SignUtil.getSign(params));
        requestJSON(activity, url, name, params, listener);
    }

    /** Sends params (already signed) with a loading dialog. */
    public static void requestJSON(Activity activity, String url, String requestName, JSONObject params,
                                   HttpResListener listener) {
        send(activity, url, requestName, params, listener);
    }

    private static void send(Context context, String url, String requestName, JSONObject params,
                             final HttpResListener listener) {
        new HttpSender(url, requestName, params.toString(), context, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                listener.onError(cex.toString());
            }

            @Override
            public void onFinished(String name) {
            }
        }, context instanceof Activity).send(HttpSender.HttpMode.AZT);
    }

    /** The code and message of a reply ("" for each when it is no JSON object). */
    public static String[] volatJSONObject(String json) {
        try {
            JSONObject reply = JSON.parseObject(json);
            return new String[]{reply.getString("code"), reply.getString("message")};
        } catch (Exception e) {
            return new String[]{"", ""};
        }
    }

    /** The user's seal list; body is built and signed by the caller. */
    public static void getSeal(Context context, JSONObject body, HttpResListener listener) {
        send(context, BaseData.getSealListURL(), "获取印章列表", body, listener);
    }

    /** The signed-in user's details (data.haveSignPwd). */
    public static void getUserInfo(Activity activity, HttpResListener listener) {
        signAndSend(activity, BaseData.getUserInfoURL(), "用户信息", base(null), listener);
    }

    /** Starts a face check for name; data.bizId is its business id. */
    public static void getToken(Activity activity, String name, HttpResListener listener) {
        JSONObject params = base(null);
        params.put("name", name);
        signAndSend(activity, BaseData.getFaceBizTokenURL(), "人脸认证", params, listener);
    }

    /** Starts a bank-card check, which sends an SMS code to phone; data.bizId is its business id. */
    public static void getToken(Activity activity, String name, String phone, String bankCard, HttpResListener listener) {
        JSONObject params = base(null);
        params.put("name", name);
        params.put("phone", phone);
        params.put("bankCard", bankCard);
        signAndSend(activity, BaseData.getCardBizTokenURL(), "银行卡认证", params, listener);
    }

    /** Result of a face check, with the liveness data (Base64) as faceToken. */
    public static void getFaceResult(Activity activity, String faceToken, String bizId, HttpResListener listener) {
        JSONObject params = base(null);
        params.put("faceToken", faceToken);
        params.put("bizId", bizId);
        signAndSend(activity, BaseData.getFaceResultURL(), "人脸认证结果", params, listener);
    }

    /** Result of a bank-card check with the SMS code received. */
    public static void getCardResult(Activity activity, String smsCode, String bizId, HttpResListener listener) {
        JSONObject params = base(null);
        params.put("smsCode", smsCode);
        params.put("bizId", bizId);
        signAndSend(activity, BaseData.getCardResultURL(), "银行卡认证结果", params, listener);
    }

    /** Asks for a new face check after the device's key was dropped. */
    public static void getFaceToken(Activity activity, HttpResListener listener) {
        signAndSend(activity, BaseData.getFaceTokenURL(), "重新认证", base(null), listener);
    }

    /** Takes one signature off the seal's quota. */
    public static void subAvailableNum(Activity activity, String signAuthCode, String userToken, HttpResListener listener) {
        JSONObject params = base(userToken);
        params.put("signAuthCode", signAuthCode);
        signAndSend(activity, BaseData.getSubAvailableNumURL(), "扣减签章次数", params, listener);
    }

    /**
     * Applies for a certificate. funcType 1 (signing certificate): a key pair of algorithmType (1 RSA,
     * 2 SM2) is made here; its device half stays in YxdSdkMobileSSLData.getCert() for the caller to
     * store, the other half ("privateHalf") and the PKCS#10 request ("p10") go to the server. funcType
     * 2 (encryption certificate): the server makes the key.
     */
    public static void certApply(Activity activity, int funcType, String bizId, String signId, int certType,
                                 int algorithmType, HttpResListener listener) {
        certApply(activity, funcType, null, bizId, signId, certType, algorithmType, listener);
    }

    public static void certApply(Activity activity, int funcType, String userToken, String bizId, String signId,
                                 int certType, int algorithmType, HttpResListener listener) {
        JSONObject params = base(userToken);
        params.put("deviceId", DeviceIdUtils.getDeviceID(activity));
        params.put("funcType", funcType);
        params.put("bizId", bizId);
        params.put(funcType == 1 ? "signId" : "applyId", signId);
        params.put("certType", certType);
        params.put("algorithmType", algorithmType);
        if (funcType == 1) {
            String[] keys = AZTMobileInterface.ukCreateKey(algorithmType);
            String p10 = keys == null ? null : AZTMobileInterface.getPKCS10Ex(keys[0], keys[1], null);
            if (p10 == null) {
                listener.onError("设备密钥生成失败");
                return;
            }
            YxdSdkMobileSSLData.setCert(keys[0]);
            params.put("p10", p10);
            params.put("privateHalf", keys[1]);
        }
        signAndSend(activity, BaseData.getCertApplyURL(), "证书申请", params, listener);
    }

    /**
     * Downloads a certificate: data is {certCode, privateKey (the server's key half, or for an
     * encryption certificate the AES-protected key), algorithm, certData, signAuthCode, sealCode}.
     * funcType 1 names a seal's signId, funcType 2 an applyId.
     */
    public static void getCertDownload(Activity activity, int funcType, String bizId, String signId,
                                       String downloadType, HttpResListener listener) {
        getCertDownload(activity, funcType, bizId, signId, downloadType, null, null, listener);
    }

    public static void getCertDownload(Activity activity, int funcType, String bizId, String signId,
                                       String downloadType, String signAuthCode, String userToken,
                                       HttpResListener listener) {
        JSONObject params = base(userToken);
        params.put("deviceId", DeviceIdUtils.getDeviceID(activity));
        params.put("funcType", funcType);
        params.put("bizId", bizId);
        params.put(funcType == 1 ? "signId" : "applyId", signId);
        params.put("downloadType", downloadType);
        if (!StringUtil.isEmpty(signAuthCode)) {
            params.put("signAuthCode", signAuthCode);
        }
        signAndSend(activity, BaseData.getCertDownloadURL(), "证书下载", params, listener);
    }

    /** Downloads a certificate with the caller's fields, signed here. */
    public static void getCertDownload(Activity activity, JSONObject body, HttpResListener listener) {
        signAndSend(activity, BaseData.getCertDownloadURL(), "证书下载", body, listener);
    }

    /** The encryption certificates of the user with permanentToken (data is a list). */
    public static void getEncryptCertList(Activity activity, String permanentToken, HttpResListener listener) {
        JSONObject params = base(null);
        params.put("userVerityData", permanentToken);
        signAndSend(activity, BaseData.getEncryptCertListURL(), "加密证书列表", params, listener);
    }

    /** The certificate DN this device gets for an application (data). */
    public static void getDeviceCertDn(Activity activity, String applyId, HttpResListener listener) {
        JSONObject params = base(null);
        params.put("deviceId", DeviceIdUtils.getDeviceID(activity));
        params.put("applyId", applyId);
        signAndSend(activity, BaseData.getDeviceCertDnURL(), "证书DN", params, listener);
    }
}
