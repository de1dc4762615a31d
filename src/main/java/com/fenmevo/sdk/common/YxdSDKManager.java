/*
 * Acts as the shared entry point of the SDK. The host registers app keys and a server URL,
 * initializes with its Application, and then calls flows for permanent-token login, QR-code
 * sealing, seal-list download, certificate signing and encrypted-certificate lookup. Each public
 * flow stores the caller's AZTCallback in one listener field and user data in the static
 * tokenAuth, calls CertCommonAPI or HttpManager asynchronously, and then reports through
 * callSuccess or callError or opens an activity. Results sent back from activities travel as
 * package-scoped broadcasts carrying a per-instance token, and are fanned out to every
 * AztBroadcastCall registered in broadMap.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.sm.CertificateUtil;
import azt.com.tools.SharedPreferencesTools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.AZTCallback;
import com.fenmevo.sdk.CertCommonAPI;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.activity.register.CertDetailActivity;
import com.fenmevo.sdk.activity.register.QRSealDetailActivity;
import com.fenmevo.sdk.activity.register.YxdMobileDeviceSealActivity;
import com.fenmevo.sdk.activity.register.YxdMobileDeviceSealNewActivity;
import com.fenmevo.sdk.activity.web.YxdWebViewActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.Dn;
import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.QrCodeResult;
import com.fenmevo.sdk.bean.SealBaseBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.BaseH5Callback;
import com.fenmevo.sdk.bridge.JsToBean;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.bridge.callback.CertSignCallback;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.DefConfig;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.manage.SignManager;
import com.fenmevo.sdk.tools.AES;
import com.fenmevo.sdk.tools.DeviceIdUtils;
import com.fenmevo.sdk.tools.MobileSSLRequestTools;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.ToastTool;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.xutils.x;

/**
 * sdk核心管理中心
 */
public class YxdSDKManager {


    /**
     * Holds the shared manager created lazily by getInstance; because it is public and static,
     * anything assigning it replaces the manager every later getInstance call returns.
     */
    public static YxdSDKManager instance;
    private String appId;
    private String appSecret;
    /**
     * Page URL used by the permanent-token flow; getPermanentToken overwrites it on every call,
     * even with an empty value, which checkSetParams then rejects.
     */
    private String url = "http://203.0.113.10:8580/sdk/#/pages/sdk/authLogin";
    private String projectNo;//项目编号
    /**
     * Kept across calls unless getPermanentToken receives a non-empty value; clearDataCache resets
     * it to an empty string.
     */
    private String serviceNo;
    private String callbackUrl;
    /**
     * Application used to register and unregister the broadcast receiver, so init must set it
     * before any receiver work happens.
     */
    private Application mApplication;
    /**
     * One slot shared by every flow; each entry point overwrites it, so a flow still waiting on
     * the network reports to whichever listener was set last.
     */
    private AZTCallback listener;
    private DefConfig config;
    private static LoginSuccessInfo userInfo;
    /**
     * Static user record (permanent token, name, idCard, account, mobile, seal relate type, sign
     * auth code) written by setTokenAuth from several flows and read by isAuthToken, getSealList,
     * getEncryptCertList and getData; it survives a new manager instance.
     */
    private static UserPermanentData tokenAuth;//用户验证数据
    private AZTBroadcastReceiver mAZTBroadcastReceiver;
    /**
     * Maps a caller-chosen key to a broadcast callback; onReceive delivers each accepted broadcast
     * to every entry here.
     */
    public HashMap<String, AztBroadcastCall> broadMap = new HashMap<>();
    /**
     * Static value that clearDataCache resets to null.
     */
    private static UserPermanentData encryptionObj;
    /**
     * Time of the last call isLongClick let through; starting at 0 guarantees the first call
     * passes.
     */
    private long startTime = 0;
    /**
     * Minimum gap in milliseconds between two calls that isLongClick accepts.
     */
    private int delay = 3000;
    private String serverUrl = "";//SDK服务url
    /**
     * A new random UUID for each manager instance; every broadcast sent here carries it and
     * onReceive drops any intent whose token differs or is missing, including broadcasts sent by
     * an earlier instance.
     */
    private final String receiverToken = UUID.randomUUID().toString();

    /**
     * Returns a fixed version string.
     */
    public String getSDKVersion() {

        return "1.0.0";

    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Also derives the global base URL for device-seal requests by appending "/deviceSeal/v1", so
     * serverUrl "S" gives BaseData.BASE_URL "S/deviceSeal/v1"; an empty serverUrl yields just
     * "/deviceSeal/v1".
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        BaseData.BASE_URL = serverUrl + "/deviceSeal/v1";
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }


    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }


    /**
     * Clears the cached user data first and then unregisters the receiver; after this, broadcasts
     * from sendReceiver reach nothing until init runs again.
     */
    public void destoryAll() {
        MyLog.d("=============destoryAll=============");
        clearDataCache();
        unregisterReceiver();
    }

    /**
     * Resets only the user and session data; appId, appSecret, serverUrl, url, userInfo, listener
     * and broadMap are kept. Because tokenAuth becomes null, isAuthToken reports true (no login)
     * afterwards.
     */
    public void clearDataCache() {
        MyLog.d("=============clearDataCache=============");
        tokenAuth = null;
        encryptionObj = null;
        callbackUrl = "";
        serviceNo = "";
        YxdSdkMobileSSLData.clearAll();
    }

    public Application getApplication() {

        return mApplication;
    }

    /**
     * Returns the same Application object as getApplication.
     */
    public Application getAppContext() {

        return mApplication;
    }

    public void setApplication(Application mApplication) {
        this.mApplication = mApplication;
    }

    /**
     * Stores the Application and registers the receiver, initializes logging and x.Ext with the
     * same Application, then empties YxdSdkMobileSSLData so no earlier data remains.
     */
    public void initSDK(Application application) {
        init(application);
        MyLog.init();

        x.Ext.init(application);
        YxdSdkMobileSSLData.clearAll();
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * May be called more than once: initRegisterReceiver unregisters any previous receiver before
     * registering a new one.
     */
    public void init(Application application) {
        mApplication = application;
        initRegisterReceiver();
    }


    /**
     * Unregisters through mApplication, so this must be the same Application the receiver was
     * registered with; the field is nulled so a second call does nothing.
     */
    private void unregisterReceiver() {
        if (mAZTBroadcastReceiver != null) {
            //如果不为空，则取消动态注册的广播
            mApplication.unregisterReceiver(mAZTBroadcastReceiver);
            mAZTBroadcastReceiver = null;
        }
    }

    /**
     * Calling unregisterReceiver first makes the null check below always pass, so repeated init
     * calls leave exactly one receiver registered for AztTag.aeceiverAction.
     */
    private void initRegisterReceiver() {
        unregisterReceiver();
        if (mAZTBroadcastReceiver == null) {
            mAZTBroadcastReceiver= new AZTBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AztTag.aeceiverAction);
            mApplication.registerReceiver(mAZTBroadcastReceiver, intentFilter);
        }

    }

    /*发送广播*/
    public void sendReceiver(Context context, int status, String data, boolean result) {
        Intent intent = new Intent();
        intent.setAction(AztTag.aeceiverAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("token", receiverToken);
        intent.putExtra("type", "reveiver_authentication");
        intent.putExtra("status", status);
        intent.putExtra("data", data);
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    /*发送广播*/
    public void sendReceiver(Context context, int status, boolean result) {
        Intent intent = new Intent();
        intent.setAction(AztTag.aeceiverAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("token", receiverToken);
        intent.putExtra("type", "reveiver_authentication");
        intent.putExtra("status", status);
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    /*发送广播*/
    public void sendReceiverLogin(Context context, boolean result) {
        Intent intent = new Intent();
        intent.setAction(AztTag.aeceiverAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("token", receiverToken);
        intent.putExtra("type", "reveiver_login");
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    /*接收广播*/
    public class AZTBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the matching token stop here before any extra is read.
            if (!receiverToken.equals(intent.getStringExtra("token"))) {
                return;
            }
            String type = intent.getStringExtra("type");
            // Missing extras fall back to false for result, null for data and 0 for status.
            boolean result = intent.getBooleanExtra("result", false);
            String data = intent.getStringExtra("data");
            int status = intent.getIntExtra("status", 0);
            switch (type) {
                case "reveiver_authentication":

                    // Every registered callback gets the same values; the call order follows
                    // HashMap iteration order, not the order of addAction calls.
                    if (!broadMap.isEmpty()) {
                        Set<String> keySet = broadMap.keySet();
                        Iterator it = keySet.iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            AztBroadcastCall aztBroadcastCall = broadMap.get(key);
                            aztBroadcastCall.onBroadcastResult(status, data, result);
                        }
                    }
                    break;

                case "reveiver_login":
                    if (!broadMap.isEmpty()) {
                        Set<String> keySet = broadMap.keySet();
                        Iterator it = keySet.iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            AztBroadcastCall aztBroadcastCall = broadMap.get(key);
                            // The login broadcast carries no data, so the message is derived from
                            // result: true gives "登录成功", false gives "登录失败".
                            aztBroadcastCall.onBroadcastResult(status, result ? "登录成功" : "登录失败", result);
                        }
                    }
                    break;
            }

        }
    }

    /**
     * A second call with the same key replaces the earlier callback; it keeps receiving broadcasts
     * until romeveAction is called with that key.
     */
    public void addAction(String key, AztBroadcastCall aztBroadcastCall) {
        broadMap.put(key, aztBroadcastCall);
    }


    /**
     * Removing an unknown key is a no-op; exceptions are only printed.
     */
    public void romeveAction(String key) {
        try {
            if (!broadMap.isEmpty()) {
                broadMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The callSuccess and callError overloads only forward to getSDKCallback and onCallFail, which
     * deliver nothing when no listener has been set.
     */
    public void callSuccess(String message) {
        getSDKCallback(message);
    }

    public void callSuccess(String code, Object message) {
        getSDKCallback(code, message);
    }

    public <T> void callSuccess(T message) {
        getSDKCallback(message);
    }

    public void callError(String message) {
        onCallFail(message);
    }

    public interface AztBroadcastCall {
        void onBroadcastResult(int status, String msg, boolean result);
    }


    /**
     * Creates the manager on the first call and returns the same object afterwards, as long as
     * instance is not reassigned.
     */
    public static YxdSDKManager getInstance() {

        if (instance == null) {
            instance = new YxdSDKManager();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 校验主要参数
     */
    public boolean checkSetParams() {
        if (StringUtil.isEmpty(getAppId())) {
            callError("appId不能为空");
            return false;
        }
        if (StringUtil.isEmpty(getAppSecret())) {
            callError("appSecret不能为空");
            return false;
        }
        if (StringUtil.isEmpty(getServerUrl())) {
            callError("serverUrl不能为空");
            return false;
        }
        if (StringUtil.isEmpty(getUrl())) {
            callError("url不能为空");
            return false;
        }
        if (StringUtil.isEmpty(getCallbackUrl())) {
            callError("callbackUrl不能为空");
            return false;
        }


        return true;
    }

    public DefConfig getConfig() {
        return config;
    }

    /**
     * Saves the keys on the manager, derives BASE_URL through setServerUrl, and keeps a DefConfig
     * built from the same appId and appSecret so restoreAppKey can read them back later.
     */
    public void registerWithAppKey(String appId, String appSecret, String serverUrl) {
        setAppId(appId);
        setAppSecret(appSecret);
        setServerUrl(serverUrl);
        config = new DefConfig(appId, appSecret);
    }

    /**
     * Copies appId and appSecret back from the DefConfig built in registerWithAppKey; it does
     * nothing before registerWithAppKey has run.
     */
    public void restoreAppKey() {
        if (config != null) {
            setAppId(config.getAppId());
            setAppSecret(config.getAppSecret());
        }
    }


    /**
     * 获取永久授权码
     */
    public void getPermanentToken(Activity activity, String callbackUrl, String url, String serviceNo, AZTCallback listener) {
        // A throttled call returns without any callback, so the caller is not told it was ignored.
        if (!getInstance().isLongClick()) return;

        // Without a listener no error could be delivered, so only a toast is shown here.
        if (listener == null) {
            ToastTool.showToast(activity, "AZTCallback不能为空");
            return;
        }
        // The listener is stored before validation so that checkSetParams errors reach this
        // caller.
        setListener(listener);

        // An empty serviceNo keeps the value from an earlier call instead of clearing it.
        if (!StringUtil.isEmpty(serviceNo)) {
            setServiceNo(serviceNo);
        }

        setUrl(url);
        setCallbackUrl(callbackUrl);

        if (!checkSetParams()) {
            return;
        }
        Intent intent = new Intent(activity, YxdWebViewActivity.class);
        goActivity(activity, intent);
    }

    /**
     * 验证永久授权码
     */
    public void verifyPermanentToken(Activity activity, String permanentToken, AZTCallback listener) {
        if (!getInstance().isLongClick()) return;
        setListener(listener);
        if (StringUtil.isEmpty(permanentToken)) {
            callError("permanentToken不能为空");
            return;
        }
        // The verify call reports a status string: "0" leads to callSuccess("成功"), and any other
        // value goes to the listener with code "10999" and that value as the message.
        CertCommonAPI.verifyAuthCode(activity, permanentToken, new BaseListener() {
            @Override
            public void onSuccess(Object tag) {
                if (tag.equals("0")) {
                    callSuccess("成功");
                } else {
                    onCallFail("10999", tag + "");
                }
            }

            @Override
            public void onError(String message) {
                callError(message);
            }
        });
    }

    private void setAcocuntPwd(String appId, String appSecret) {
        getInstance().setAppId(appId);
        getInstance().setAppSecret(appSecret);
    }

    /**
     * 通过二维码扫码得到authCode
     */
    public void authCodeSign(Activity activity, String qrCode, AZTCallback listener) {
        if (!getInstance().isLongClick()) return;
        setListener(listener);

        if (qrCode.contains("<aztYXDPCQrSign>")) {
            // isAuthToken returns true when no permanent token is held, so this branch rejects
            // callers who have not logged in.
            if (getInstance().isAuthToken()) {
                onCallFail("请先登录");

                return;
            }
            try {
                // Takes everything from the first '{' to the end; for "<aztYXDPCQrSign>{...}" that
                // is "{...}". Text without '{' makes indexOf return -1, substring throws, and the
                // catch below reports "authCodeSign:" plus the exception.
                String substring = qrCode.substring(qrCode.indexOf('{'), qrCode.length());
                QrCodeResult codeResult = gsonUtil.getInstance().json2Bean(substring, QrCodeResult.class);
                // The project account and password inside the QR payload are passed through
                // AES.jiemi before use.
                String appId = AES.jiemi(codeResult.getPrjAccount());
                String appSecret = AES.jiemi(codeResult.getPrjPwd());

                MyLog.d("appId:" + appId);


                // Overwrites appId and appSecret on the shared manager, so every later request
                // uses the values from this QR code until restoreAppKey or registerWithAppKey
                // runs.
                setAcocuntPwd(appId, appSecret);


                MyLog.d(substring);
                if (qrCode != null) {
                    // Only types "1" and "2" do anything; any other type ends without a callback,
                    // and a null type makes the String switch throw NullPointerException, which
                    // the catch reports.
                    switch (codeResult.getType()) {
                        case "1"://印章
                            CertCommonAPI.getChooseSeal(activity, codeResult.getAuthCode(), new BaseListener() {
                                @Override
                                public void onSuccess(Object tag) {
                                    YXDSealData bean = (YXDSealData) tag;

                                    // A null bean or one that already has a signId opens the seal
                                    // detail screen; only a bean with an empty signId falls
                                    // through to choosing from the seal list.
                                    if (bean == null || !StringUtil.isEmpty(bean.getSignId())) {
                                        //跳转印章详情
                                        Intent intent = new Intent(activity, QRSealDetailActivity.class);
                                        intent.putExtra("signAuthCode", codeResult.getAuthCode());
                                        intent.putExtra("BEAN_DATA", bean);//传递数据
                                        activity.startActivity(intent);
                                    } else {
                                        if (StringUtil.isEmpty(bean.getSignId())) {
                                            // Loads the user's seals with mode 1 and stores them
                                            // in YxdSdkMobileSSLData before starting
                                            // YxdMobileDeviceSealActivity for a result.
                                            CertCommonAPI.getSealList(activity, getTokenAuth().getSealRelateType(), 1, new BaseListener() {
                                                @Override
                                                public void onSuccess(Object tag) {
                                                    ArrayList<YXDSealData> list = (ArrayList<YXDSealData>) tag;
                                                    YxdSdkMobileSSLData.setSealBeans(list);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("update", true);
                                                    intent.putExtra("scanSignType", 1);//跳转类型1 :签署盖章操作
                                                    intent.putExtra("signAuthCode", codeResult.getAuthCode());
                                                    intent.setClass(activity, YxdMobileDeviceSealActivity.class);
                                                    activity.startActivityForResult(intent, 0);
                                                }

                                                @Override
                                                public void onError(String message) {
                                                    callError("getSealList:" + message);
                                                }


                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    callError(message);
                                }
                            });

                            break;
                        // Type "2" opens the seal detail screen with the reset flag instead of
                        // choosing a seal.
                        case "2":
                            Intent intent = new Intent(activity, QRSealDetailActivity.class);
                            intent.putExtra("reset", true);
                            intent.putExtra("signAuthCode", codeResult.getAuthCode());
                            activity.startActivity(intent);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onCallFail("authCodeSign:" + e);
            }
        } else {
            onCallFail("数据格式错误，请重新扫码");
        }
    }

    /**
     * Wraps a result for the H5 side as BaseH5Callback with the numeric code written as a string;
     * data is set only when non-null, and any serialization exception yields an empty string.
     */
    public static <T> String toJSON(int code, String callMethod, String message, T o) {
        String result = "";

        try {
            BaseH5Callback baseH5Callback = new BaseH5Callback();
            baseH5Callback.setCode(code + "");
            baseH5Callback.setCallbackMethod(callMethod);
            baseH5Callback.setMessage(message);
            if (o != null) {
                baseH5Callback.setData(o);
            }
            result = gsonUtil.getInstance().toJson(baseH5Callback);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("toJSON Exception:" + e.getMessage());
        }

        return result;
    }

    /**
     * Maps the bridge request's success flag to code 0 or -1 and fills a default message when none
     * was given; for example, a failed request with an empty message gives code -1 and message
     * "失败".
     */
    public static <T> void resCallBack(JsToBean jsToBean, T data, Methods.HandlerCallBack handlerCallBack) {
        String result = "";
        try {
            String message = jsToBean.getMessage();
            int code = 0;
            if (jsToBean.isSuceed()) {
                code = 0;
            } else {
                code = -1;
            }

            if (StringUtil.isEmpty(message)) {
                if (code == 0) {
                    message = "成功";
                } else {
                    message = "失败";
                }
            }


            result = YxdSDKManager.toJSON(code,
                    jsToBean.getCallback(),
                    message, data);
            MyLog.d("send:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("resCallBack Exception:" + e.getMessage());
        }

        // The handler is called even after an exception, in which case it receives an empty
        // string.
        handlerCallBack.onCallBack(result);
    }


    private void startActivity(Context activity, Intent intent) {
        activity.startActivity(intent);
    }


    /**
     * May return null before any flow has stored user data or after clearDataCache.
     */
    public static UserPermanentData getTokenAuth() {
        return tokenAuth;
    }


    public static LoginSuccessInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(LoginSuccessInfo userInfo1) {
        userInfo = userInfo1;
    }


    /**
     * 获取印章
     */
    public void getSealList(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", getInstance().getAppId());
            jsonObject.put("certType", "4,5");
            // The nonce is a random integer from 0 to 999999 sent as a string.
            jsonObject.put("nonce", new Random().nextInt(1000000) + "");
            jsonObject.put("sealType", "0");
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("version", "1.0");
            jsonObject.put("deviceId", DeviceIdUtils.getDeviceID(context));
            jsonObject.put("orgCode", "");
            jsonObject.put("idCard", YxdSDKManager.getTokenAuth().getIdCard());
            jsonObject.put("certificateNumber", "");
            jsonObject.put("userVerityData", YxdSDKManager.getTokenAuth().getPermanentToken());//用户的pertoken
            jsonObject.put("userVerityType", "2");
            // The signature is computed after all other fields are in place and then added as
            // "sign", so any field added after this line is not covered by it.
            String sign = SignUtil.getSign(jsonObject);
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpManager.getSeal(context, jsonObject, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                SealBaseBean baseBean = gsonUtil.getInstance().json2Bean(result, SealBaseBean.class);
                if (baseBean != null && baseBean.isSuccess()) {
                    ArrayList<YXDSealData> list = baseBean.getData();
                    YxdSdkMobileSSLData.setSealBeans(list);
                } else {
                    // A null parse result or an unsuccessful response is reported, using the
                    // server message when one exists and "暂无印章" otherwise.
                    callError(baseBean != null ? baseBean.getMessage() : "暂无印章");
                }
            }

            @Override
            public void onError(String message) {
                callError("暂无印章");
            }
        });

    }

    /**
     * 是否未登录，根据是否有 PermanentToken来判断
     */
    public boolean isAuthToken() {
        return StringUtil.isEmpty(getPermanentToken());
    }


    /**
     * Returns an empty string instead of null when tokenAuth is missing or its token is empty.
     */
    public String getPermanentToken() {
        return getTokenAuth() != null && !StringUtil.isEmpty(getTokenAuth().getPermanentToken()) ? getTokenAuth().getPermanentToken() : "";
    }

    public void setTokenAuth(UserPermanentData tokenAuth2) {
        tokenAuth = tokenAuth2;
    }

    public AZTCallback getListener() {
        return listener;
    }

    public void setListener(AZTCallback listener) {
        this.listener = listener;
    }

    /**
     * Each getSDKCallback overload dispatches through Methods only when a listener is set;
     * otherwise the result is dropped.
     */
    public <T> void getSDKCallback(T t) {
        if (getListener() != null) {
            Methods.onCallSuccess(listener, t);
        }
    }

    public void getSDKCallback(String str) {
        if (getListener() != null) {
            Methods.onCallSuccess(listener, str);
        }
    }

    public void getSDKCallback(String code, Object object) {
        if (getListener() != null) {
            Methods.onCallSuccess(listener, code, object);
        }
    }


    /**
     * Failures are also dropped silently when no listener is set.
     */
    public void onCallFail(String message) {
        if (getListener() != null) {
            Methods.onCallFail(getListener(), message);
        }
    }

    public void onCallFail(String code, String message) {
        if (getListener() != null) {
            Methods.onCallFail(listener, code, message);
        }
    }

    private void goActivity(Context context, Class cls) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    private void goActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }


    /**
     * Accepts either both permanentToken and account or neither; with both present, the token is
     * verified before the seal is chosen.
     */
    private void authCodeSign(Activity activity, String signAuthCode, String permanentToken, String account, AZTCallback listener) {
        this.listener = listener;
        if (StringUtil.isEmpty(signAuthCode)) {
            callError("signAuthCode不能为空");
            return;
        }

        UserPermanentData tokenAuth = new UserPermanentData();
        // Example: a token with an empty account gives "Mobile不能为空", and an account with an empty
        // token gives "PermanentToken不能为空".
        if (!StringUtil.isEmpty(permanentToken) && StringUtil.isEmpty(account)) {
            callError("Mobile不能为空");
            return;
        }
        if (!StringUtil.isEmpty(account) && StringUtil.isEmpty(permanentToken)) {
            callError("PermanentToken不能为空");
            return;
        }

        if (!StringUtil.isEmpty(permanentToken)) {
            tokenAuth.setPermanentToken(permanentToken);
        }
        if (!StringUtil.isEmpty(account)) {
            tokenAuth.setAccount(account);
        }


        // Replaces any stored user data with this new object even when both values are empty, in
        // which case isAuthToken becomes true.
        setTokenAuth(tokenAuth);

        if (!StringUtil.isEmpty(permanentToken)) {
            // Verifies the token just stored; only the status "0" proceeds to choosing the seal,
            // and any other status is reported with code "10999".
            CertCommonAPI.verifyAuthCode(activity, YxdSDKManager.getInstance().getPermanentToken(), new BaseListener() {
                @Override
                public void onSuccess(Object tag) {
                    if (tag.equals("0")) {
                        getChooseSeal(activity, signAuthCode);
                    } else {
                        onCallFail("10999", tag + "");
                    }
                }

                @Override
                public void onError(String message) {
                    onCallFail(message);
                }
            });
        } else {
            getChooseSeal(activity, signAuthCode);
        }
    }



    /*选章*/
    private void getChooseSeal(Activity activity, String signAuthCode) {
        if (StringUtil.isEmpty(signAuthCode)) {
            callError("signAuthCode不能为空");
            return;
        }
        CertCommonAPI.getChooseSeal(activity, signAuthCode, new BaseListener() {
            @Override
            public void onSuccess(Object tag) {
                YXDSealData bean = (YXDSealData) tag;
                Intent intent = new Intent(activity, QRSealDetailActivity.class);
                intent.putExtra("signAuthCode", signAuthCode);
                intent.putExtra("BEAN_DATA", bean);//传递数据
                activity.startActivity(intent);
            }

            @Override
            public void onError(String message) {
                callError(message);
            }
        });
    }

    /**
     * 选章功能
     */
    public void getChooseSeal(Activity activity, String signAuthCode, AZTCallback listener) {
        this.listener = listener;
        getChooseSeal(activity, signAuthCode);
    }

    /**
     * 获取印章列表
     */
    public void sealListDownloadCert(Activity activity, String permanentToken, String name, String idCard, String mobile, AZTCallback listener) {
        sealListDownloadCert(activity, permanentToken, name, idCard, mobile, null, listener);
    }

    /**
     * 获取印章列表
     */
    public void sealListDownloadCert(Activity activity, String sealRelateType, AZTCallback listener) {
        this.listener = listener;
        if (getInstance().isAuthToken()) {
            callError("请先登录!");
            return;
        }
        UserPermanentData tokenAuth = getTokenAuth();
        sealListDownloadCert(activity, tokenAuth.getPermanentToken(), tokenAuth.getName(), tokenAuth.getIdCard(), tokenAuth.getAccount(), sealRelateType, listener);
    }

    /**
     * Stores the given user data in tokenAuth, fetches the seal list with mode 0, caches it in
     * YxdSdkMobileSSLData, and returns it to the listener as a JSON string.
     */
    public void sealListDownloadCert(Activity activity, String permanentToken, String name, String idCard, String mobile, String sealRelateType, AZTCallback listener) {
        this.listener = listener;
        // An empty token is rejected here only when no token is stored either; otherwise the
        // required-parameter check below reports it.
        if (StringUtil.isEmpty(permanentToken) && getInstance().isAuthToken()) {
            callError("请先登录!");
            return;
        }

        try {
            // Reports "缺少必填参数" when StringUtil.isEmpty flags the four required values.
            if (StringUtil.isEmpty(permanentToken, name, idCard, mobile)) {
                callError("缺少必填参数");
                return;
            }

            // Updates the existing tokenAuth object in place when one exists, so fields not
            // written here, such as signAuthCode, keep their old values.
            UserPermanentData tokenAuth = getTokenAuth() != null ? getTokenAuth() : new UserPermanentData();
            tokenAuth.setPermanentToken(permanentToken);
            tokenAuth.setName(name);
            tokenAuth.setIdCard(idCard);
            tokenAuth.setAccount(mobile);
            // The mobile number is written as both the account and the mobile.
            tokenAuth.setMobile(mobile);
            setTokenAuth(tokenAuth);

            getInstance().getTokenAuth().setSealRelateType(sealRelateType);

            CertCommonAPI.getSealList(activity, getInstance().getTokenAuth().getSealRelateType(), 0, new BaseListener() {
                @Override
                public void onSuccess(Object tag) {
                    ArrayList<YXDSealData> list = (ArrayList<YXDSealData>) tag;
                    YxdSdkMobileSSLData.setSealBeans(list);
                    String s = gsonUtil.getInstance().toJson(list);
                    callSuccess(s);

                }

                @Override
                public void onError(String message) {
                    callError("getSealList:" + message);
                }
            });
        } catch (Exception e) {
            callError("getSealList Exception:" + e.getMessage());
        }
    }


    /**
     * true可以点击,false不可以点击
     *
     * @return
     */
    public boolean isLongClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - startTime >= delay) {
            startTime = currentTime;
            flag = true;
        } else {
            MyLog.d("请勿多次触发！！！");
            flag = false;
        }
        return flag;
    }


    /**
     * Reads the certificate through EasySignSafetyAPI.certInfo, signs with the stored device key,
     * verifies the signature with the server, and reports the result through the given listener
     * rather than the shared one.
     */
    public void getEasySignCertInfo(Context mContext, String cerData, String certkey, YXDMobileSignSomeBean pathDatabean, EasySignSafetyAPIListener api) {

        EasySignSafetyAPI.certInfo(cerData, 0, new CertInfoResult() {
            @Override
            public void getResult(String resultCode, String resultText, String results) {
                if (resultCode.equals("0000")) {
                    // The regex "[||||]" is a character class containing only '|', so the results
                    // are split on every pipe and the eleventh field is parsed as an integer and
                    // mapped to an algorithm name, which is also cached in DataCache.
                    int algorithmInfo = Integer.parseInt(results.split("[||||]")[10]);
                    String algorithm = CommonUtil.getAlgorithmInfo(algorithmInfo);
                    DataCache.setCertInfo(algorithm);
                    String keystoreKey = SharedPreferencesTools.getFirstPrivateKey(mContext, certkey);
                    ArrayList<String> params = new ArrayList<>();
                    // signDataNew receives the parameters in this order: private half from the
                    // download response, certificate data, then algorithm name.
                    params.add(pathDatabean.getPrivateHalf());
                    params.add(cerData);
                    params.add(algorithm);
                    ArrayList<String> check = MobileSSLRequestTools.signDataNew(mContext, keystoreKey, params);
                    MyLog.d("check.get(0):" + (check == null ? null : check.get(0)));
                    // A null result or a first element other than "0" ends the flow with the
                    // device-key failure message; otherwise the second element is the signed data
                    // sent for verification.
                    if (check == null || !check.get(0).equals("0")) {
                        api.getResult(false, "", "当前设备密钥验证失败");

                        return;
                    }

                    MyLog.d("check.get(1):" + check.get(1));
                    String signData = check.get(1);
                    // Both verification outcomes pass the signed data to the listener; only the
                    // success flag and message differ.
                    MobileSSLRequestTools.verifyData(mContext, signData, new MobileSSLRequestTools.VerifyResult() {

                        @Override
                        public void onSuccess(String tag) {
                            api.getResult(true, signData, "成功");
                        }

                        @Override
                        public void onError(String message) {
                            api.getResult(false, signData, message);
                        }

                    });
                } else {
                    // Any certInfo result code other than "0000" is passed on as failure with the
                    // library's result text.
                    api.getResult(false, "", resultText);
                }

            }
        });
    }


    /**
     * 证书签名
     *
     * @param activity
     * @param userVerityData
     * @param codeVerityType
     * @param bizId
     * @param signId
     * @param certCode          businessNo
     * @param applyId           申请编号
     * @param projectNo         项目编号
     * @param signDataType      签名类型
     * @param hashMsg           待签名数据
     * @param hashType          算法类型
     */
    public void certSign(Activity activity, String userVerityData, String codeVerityType, String bizId, String signId, String certCode, String applyId,
                         String projectNo, Integer signDataType, String hashMsg, Integer hashType, AZTCallback listener) {
        // Sets the shared listener, requests the certificate download for the given business, then
        // signs either through the EasySign path or through SignManager, returning the signature
        // wrapped in CertSignCallback.
        this.listener = listener;
        // This bean carries only applyId and projectNo, which DataCache.getKey uses to locate the
        // device key in shared preferences.
        YXDSealData pathDatabean = new YXDSealData();
        pathDatabean.setApplyId(applyId);
        pathDatabean.setProjectNo(projectNo);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("version", "1.0");//接口版本号
        jsonObject.put("appId", YxdSDKManager.getInstance().getAppId());//应用ID
        jsonObject.put("timestamp", System.currentTimeMillis());//时间戳
        jsonObject.put("nonce", new Random().nextInt(1000000) + "");//随机数
        // Sends userVerityType "1" with the caller's token, whereas getSealList sends "2" with the
        // stored permanent token.
        jsonObject.put("userVerityType", "1");//验证类型
        jsonObject.put("userVerityData", userVerityData);//用户的pertoken
        jsonObject.put("businessNo", certCode);
        jsonObject.put("codeVerityType", codeVerityType);
        jsonObject.put("bizId", bizId);//业务唯一标识
        jsonObject.put("signId", signId);//签名唯一标识
        jsonObject.put("deviceId", DeviceIdUtils.getDeviceID(activity));//设备号

        HttpManager.getCertDownload(activity, jsonObject, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        org.json.JSONObject jsonObjects = new org.json.JSONObject(result);
                        // The "data" object of the response is parsed separately into
                        // YXDMobileSignSomeBean, which holds the certificate data and the key
                        // material used below.
                        YXDMobileSignSomeBean signSomeBean = new Gson().fromJson(jsonObjects.getString("data"), new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType());
                        String cerData = signSomeBean.getCerData();
                        String ketStoreKey = DataCache.getKey(pathDatabean);
                        // signDataType 1 selects the EasySign path, which signs the certificate
                        // data itself; any other value signs hashMsg with hashType through
                        // SignManager.
                        if (signDataType == 1) {//EasySign
                            getEasySignCertInfo(activity, cerData, ketStoreKey, signSomeBean, new EasySignSafetyAPIListener() {
                                @Override
                                public void getResult(boolean isSuccess, String message, String tag) {
                                    if (isSuccess) {
                                        CertSignCallback sign = new CertSignCallback(message);
                                        callSuccess(sign);
                                    } else {
                                        onCallFail(tag);
                                    }
                                }
                            });
                        } else {
                            SignManager.execSignAsyn(activity, hashMsg, SharedPreferencesTools.getFirstPrivateKey(activity, ketStoreKey), hashType, signSomeBean, new SignManager.SignAsynCollBck() {
                                @Override
                                public void onResult(String base64) {
                                    CertSignCallback sign = new CertSignCallback(base64);

                                    callSuccess(sign);
                                }

                                @Override
                                public void onSignError(String msg) {
                                    onCallFail(msg);
                                }
                            });

                        }
                    } else {
                        // Server failures are reported with the server's own code and message.
                        onCallFail(baseBean.getCode(), message);
                    }
                } catch (Exception e) {
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                onCallFail(message);
            }
        });
    }


    /**
     * 加密二维码进，参数传递
     */
    public void certEncryption(Activity activity, String activityName, String activityCode, String pdfUrl, String fileNo, String mobile, AZTCallback listener) {
        certEncryption(activity, activityName, activityCode, pdfUrl, fileNo, mobile, null, listener);
    }

    /**
     * 加密二维码进，参数传递
     */
    public void certEncryption(Activity activity, String activityName, String activityCode, String pdfUrl, String fileNo, String mobile, String orgCode, AZTCallback listener) {
        this.listener = listener;

        // The values are stored under unrelated field names: activityName as signAuthCode,
        // activityCode as name, pdfUrl as idCard, fileNo as permanentToken; getEncryptCertList and
        // getData read them back from those fields.
        UserPermanentData userPermanentData = new UserPermanentData();
        userPermanentData.setSignAuthCode(activityName);
        userPermanentData.setName(activityCode);
        userPermanentData.setIdCard(pdfUrl);
        userPermanentData.setPermanentToken(fileNo);
        userPermanentData.setMobile(mobile);
        // orgCode is set only when given, so the seven-argument overload leaves it unset.
        if (orgCode != null) {
            userPermanentData.setOrgCode(orgCode);
        }

        YxdSDKManager.getInstance().setTokenAuth(userPermanentData);
        getEncryptCertList(activity, true);
    }


    /**
     * Fetches the encrypted certificate list for the token stored in tokenAuth, and then either
     * shows the list for encryption or continues with getData for decryption.
     */
    private void getEncryptCertList(Activity activity, boolean isencry) {
        HttpManager.getEncryptCertList(activity, getTokenAuth().getPermanentToken(), new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        org.json.JSONObject jsonObjects = new org.json.JSONObject(result);

                        List<EncryptCertBean> list = gsonUtil.getInstance().jsonList(jsonObjects.get("data").toString(), EncryptCertBean.class);
                        // An empty or unparsable list is reported as "暂无列表数据" with the server
                        // code, even though the request succeeded.
                        if (list != null && list.size() > 0) {
                            MyLog.d("list size:" + list.size());
                            // For encryption the list is cached in YxdSdkMobileSSLData before
                            // YxdMobileDeviceSealNewActivity is started for a result.
                            if (isencry) {
                                YxdSdkMobileSSLData.setEncryptlist(list);
                                Intent intent = new Intent();
                                intent.setClass(activity, YxdMobileDeviceSealNewActivity.class);
                                activity.startActivityForResult(intent, 0);


                            } else {
                                getData(list, activity);

                            }
                        } else {
                            onCallFail(baseBean.getCode(), "暂无列表数据");
                        }
                    } else {
                        onCallFail(baseBean.getCode(), message);
                    }
                } catch (Exception e) {
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                onCallFail(message);
            }
        });
    }


    /**
     * 解密二维码
     */
    public void certDecryption(Activity activity, UserPermanentData userPermanentData, AZTCallback listener) {
        setListener(listener);
        YxdSDKManager.getInstance().setTokenAuth(userPermanentData);

        getEncryptCertList(activity, false);
    }

    /**
     * 解密二维码
     */
    public void certDecryption(Activity activity, String activityName, String activityCode, String pdfUrl, String fileNo, String mobile, AZTCallback listener) {
        setListener(listener);

        UserPermanentData userPermanentData = new UserPermanentData();
        userPermanentData.setSignAuthCode(activityName);
        userPermanentData.setName(activityCode);
        userPermanentData.setIdCard(pdfUrl);
        userPermanentData.setPermanentToken(fileNo);
        userPermanentData.setMobile(mobile);

        YxdSDKManager.getInstance().setTokenAuth(userPermanentData);

        getEncryptCertList(activity, false);
    }

    /*解密*/
    public void getData(List<EncryptCertBean> list, Activity activity) {
        MyLog.d("==========getData===========");
        try {
            CertCommonAPI.getData(activity, getTokenAuth().getSignAuthCode(), "6", new HttpResListener() {
                @Override
                public void onSuccess(String result) {
                    MyLog.d("result:" + result);
                    boolean isData = false;
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");
                        // Any code other than "200" ends with the server message; a missing
                        // "code", "message" or "data" key throws JSONException, which is reported
                        // while isData stays false, so nothing further happens.
                        if (code.equals("200") || code == "200") {
                            // isData is true only when "data" is present and not JSON null.
                            isData = jsonObject.get("data") == null || jsonObject.get("data") == org.json.JSONObject.NULL ? false : true;
                        } else {
                            callError(message);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callError(e.getMessage());
                    }

                    if (isData) {
                        BaseResultBean baseResultBean = gsonUtil.getInstance().json2Bean(result, BaseResultBean.class);
                        if (baseResultBean != null && baseResultBean.isSuccess()) {
                            Object data = baseResultBean.getData();
                            // bizData is itself a JSON string inside data, so it is parsed a
                            // second time with fastjson.
                            String data2 = JSON.parseObject(data.toString()).getString("bizData");
                            JSONObject jsonObject = JSON.parseObject(data2);
                            String certCode = jsonObject.getString("certCode");
                            String encryptKey = jsonObject.getString("encryptKey");
                            MyLog.d(data2);
                            // Only the first entry with a matching certCode opens the detail
                            // screen; when none matches, no activity starts and no callback is
                            // sent.
                            for (EncryptCertBean bean : list) {
                                if (certCode.equals(bean.getCertCode())) {
                                    Intent intent = new Intent(activity, CertDetailActivity.class);
                                    intent.putExtra("isDecryp", true);
                                    intent.putExtra("encryptKey", encryptKey);
                                    intent.putExtra("databean", bean);
                                    activity.startActivity(intent);
                                    break;
                                }
                            }
                        } else {
                            // Among unsuccessful results only codes "8888" and "999" are reported;
                            // other codes end silently.
                            if (baseResultBean.getCode().equals("8888") || baseResultBean.getCode().equals("999")) {
                                callError(baseResultBean.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    callError(message);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getEncryptCertLists(Activity activity) {
        HttpManager.getEncryptCertList(activity, getTokenAuth().getPermanentToken(), new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        org.json.JSONObject jsonObjects = new org.json.JSONObject(result);

                        List<EncryptCertBean> list = gsonUtil.getInstance().jsonList(jsonObjects.get("data").toString(), EncryptCertBean.class);
                        // On success nothing is passed to the listener; only an empty list, a
                        // server failure or an exception is reported.
                        if (list != null && list.size() > 0) {
                            MyLog.d("list size:" + list.size());
                            for (EncryptCertBean item : list) {
                            }
                        } else {
                            onCallFail(baseBean.getCode(), "暂无列表数据");
                        }
                    } else {
                        onCallFail(baseBean.getCode(), message);
                    }
                } catch (Exception e) {
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                onCallFail(message);
            }
        });
    }

    /**
     * Looks up the Dn record for a device; only a null record, a server failure or an exception
     * reaches the listener, and a found record is not passed on.
     */
    public void getDeviceCertDn(Activity activity, String deviceId){
        HttpManager.getDeviceCertDn(activity, deviceId, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        org.json.JSONObject jsonObjects = new org.json.JSONObject(result);

                        Dn deviceCertDns = new Gson().fromJson(jsonObjects.getString("data"), new TypeToken<Dn>() {
                        }.getType());

                        if (deviceCertDns == null) {
                            onCallFail(baseBean.getCode(), "暂无列表数据");
                        }
                    } else {
                        onCallFail(baseBean.getCode(), message);
                    }
                } catch (Exception e) {
                    onCallFail(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                onCallFail(message);
            }
        });
    }


    /**
     * Callback for getEasySignCertInfo carrying the success flag, the signed data, and a message.
     */
    public interface EasySignSafetyAPIListener {
        void getResult(boolean isSuccess, String data, String msg);
    }


    /**
     * Passes the key ID together with its length, so keyID must not be null.
     */
    public static  String UKDecryptDataRSAKey(byte in[],byte keyID[]){
        return AZTMobileInterface.UKDecryptDataRSAKey(in, keyID, keyID.length);
    }


    /**
     * Returns an empty string when sm2PrivateDecrypt throws, so callers cannot tell a failure from
     * an empty result.
     */
    public static  String UKDecryptDataSM2Key(String in,String cerData){
        String s1 = "";
        try {
            s1 = CertificateUtil.sm2PrivateDecrypt(in,cerData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s1;
    }

    /**
     * Encrypts a fixed sample byte string with the embedded PEM public key through
     * AZTMobileInterface.encryptData using "RSA", and logs the first two entries of the returned
     * array.
     */
    public void encryptDatatest(){
        byte[] data="123123".getBytes();

        String[] p=AZTMobileInterface.encryptData(("-----BEGIN PUBLIC KEY-----\n" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwDwAvTB44CplhpsTwuTf\n" +
                "x7QUOyNM3H3GGQQzey9sTJu8Ysw7rIVst0OagOyJqcTRMJVvZzals11QvzASmbBZ\n" +
                "D7C5dB4mwWX4FoNE46fVce83jkbbkC/jc9h3jB3mI0q6zLj7KNdAjDTGJa4BZMbt\n" +
                "JkGCnlhl3BRfbO3jE7AdSpamh42R5xkzy32tAWBf8b5gLIpzQfOyGXkkXI19BTjE\n" +
                "7Js6WTi9r9Hw2XOK5fik63ofgin29QdAFKwb9XsxvMpQlHgl9Pk58YJF419Cnro2\n" +
                "r7qksEa1OKUoL22flAMheu6r0HQkrCHQLbLdgJNkYm2cDcaZwDTiWRgGwkt+cD/Y\n" +
                "hQIDAQAB\n" +
                "-----END PUBLIC KEY-----").getBytes(), data,data.length, "RSA");
        MyLog.d("encrypt:"+p[0]);
        MyLog.d("encrypt:"+p[1]);
    }

    /**
     * Decrypts with "RSA" and null as the second argument, and only logs the first entry of the
     * result without returning it.
     */
    public static void decryptData(String in,byte[] data){
        String[] p=AZTMobileInterface.decryptData(in, null, data,data.length, "RSA");
        MyLog.d("decryptData:"+p[0]);
    }
}
