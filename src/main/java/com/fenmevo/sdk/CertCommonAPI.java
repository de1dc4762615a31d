/*
 * Static calls to a remote service. Each call builds a fastjson request object from common fields:
 * version, appId, timestamp, a random nonce and, depending on the helper, a user credential and a
 * device id. It then adds its own fields and finally puts a sign computed by SignUtil from the
 * object as it stands. Most calls post the JSON through HttpSender in AZT mode to a URL from
 * BaseData and turn its callbacks into HttpResListener or BaseListener calls, passing errors and
 * cancellations on as their toString text; getSealList goes through HttpManager.getSeal instead.
 * App id, token and identity values are read from YxdSDKManager.
 */
package com.fenmevo.sdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.SealBaseBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.VerifyBean;
import com.fenmevo.sdk.common.BaseListener;
import com.fenmevo.sdk.common.Constants;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.tools.DeviceIdUtils;
import com.fenmevo.sdk.tools.HttpSender;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.fenmevo.sdk.yxd_interface.OnHttpResListener;

import java.security.SecureRandom;

import org.xutils.common.Callback;

/**
 * 接口类
 */
public class CertCommonAPI {

    /**
     * One shared generator for every nonce. Each request draws a number in 0..999999 and sends its
     * decimal text, for example "42" or "999999".
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * 查询套餐信息
     * @param activity         activity
     * @param orgCode          orgCode
     * @param userType         userType
     * @param httpResListener  httpResListener
     */
    public static void getProductInfo(Activity activity, String orgCode, String userType, HttpResListener httpResListener) {
        MyLog.d("============一信盾扣减==========");
        // No deviceId here; the base carries the permanent token as userVerityData with
        // userVerityType "2".
        JSONObject baseJSONObj = getBaseJSON(activity, false);
        try {
            baseJSONObj.put("orgCode", orgCode);
            baseJSONObj.put("userType", userType);
            baseJSONObj.put("idCard", YxdSDKManager.getTokenAuth().getIdCard());
            baseJSONObj.put("productType", "0");
            // getSign receives the object after all other fields are in place, so sign goes last;
            // any field added afterwards would be missing when the sign was computed.
            baseJSONObj.put("sign", SignUtil.getSign(baseJSONObj));
        } catch (Exception e) {
            // An exception while filling fields is only printed, and the request is still sent
            // with whatever fields were put before it, possibly without sign.
            e.printStackTrace();
        }
        String jsonStr = baseJSONObj.toString();
        // The label string goes to HttpSender alongside URL and body. onFinished does nothing, so
        // only success, error or cancel reach the caller's listener.
        HttpSender httpSender = new HttpSender(BaseData.getProductURL(), "查询套餐信息", jsonStr, activity, new OnHttpResListener() {
            @Override
            public void onSuccess(String str) {
                httpResListener.onSuccess(str);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpResListener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpResListener.onError(cex.toString());
            }

            @Override
            public void onFinished(String str) {
            }
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 推送数据
     * @param activity         activity
     * @param signAuthCode     signAuthCode
     * @param type
     * @param httpResListener
     */
    public static void pushData(Activity activity, String signAuthCode, Integer type, String mData, HttpResListener httpResListener) {
        // Passing null for userVerityData selects the permanent-token branch below.
        pushData(activity, signAuthCode, type, mData, null, httpResListener);
    }

    public static void pushData(Activity activity, String signAuthCode, Integer type, String mData, String userVerityData, HttpResListener httpResListener) {
        JSONObject baseJSONObj;
        // Both branches leave out deviceId. A caller-supplied credential is sent with
        // userVerityType "1", and the stored permanent token with "2".
        if (!StringUtil.isEmpty(userVerityData)) {
            //网关方式，不需要传 deviceId
            baseJSONObj = getBaseJSONObj(activity, userVerityData, "1");
        } else {
            baseJSONObj = getBaseJSON(activity, false);
        }
        try {
            baseJSONObj.put("signAuthCode", signAuthCode);
            // The Integer is turned into text by concatenation: 3 becomes "3", and a null type
            // becomes "null".
            baseJSONObj.put("type", "" + type);
            // When mData is null the key is absent, so it is not part of the object that getSign
            // sees either.
            if (mData != null) {
                baseJSONObj.put("data", mData);
            }
            baseJSONObj.put("sign", SignUtil.getSign(baseJSONObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = baseJSONObj.toString();
        HttpSender httpSender = new HttpSender(BaseData.getPushDataURL(), "pushData", jsonStr, activity, new OnHttpResListener() {
            @Override
            public void onSuccess(String str) {
                httpResListener.onSuccess(str);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpResListener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpResListener.onError(cex.toString());
            }

            @Override
            public void onFinished(String str) {
            }
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 一信盾签名授权码校验
     * @param activity      activity
     * @param signAuthCode  signAuthCode
     * @param listener      listener
     */
    public static void getChooseSeal(Activity activity, String signAuthCode, BaseListener listener) {
        // This base has deviceId but no userVerityData or userVerityType.
        JSONObject baseJSONObj = getBaseJSONObj2(activity);
        try {
            baseJSONObj.put("signAuthCode", signAuthCode);
            baseJSONObj.put("sign", SignUtil.getSign(baseJSONObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = baseJSONObj.toString();
        HttpSender httpSender = new HttpSender(BaseData.getSealVerifyURL(), "一信盾签名授权码校验", jsonStr, activity, new OnHttpResListener() {
            @Override
            public void onSuccess(String str) {
                // The body is parsed three times: as BaseBean for the success flag and message, as
                // BaseResultBean for its data, and that data's toString as YXDSealData. Only when
                // all three yield a non-null result does onSuccess fire. Every other outcome
                // reports the server message, which is null if the body did not parse at all.
                BaseBean base = gsonUtil.getInstance().json2Bean(str, BaseBean.class);
                String msg = base != null ? base.getMessage() : null;
                if (base != null && base.isSuccess()) {
                    BaseResultBean baseResult = gsonUtil.getInstance().json2Bean(str, BaseResultBean.class);
                    YXDSealData data = baseResult != null && baseResult.getData() != null
                            ? gsonUtil.getInstance().json2Bean(baseResult.getData().toString(), YXDSealData.class) : null;
                    if (data != null) {
                        listener.onSuccess(data);
                        return;
                    }
                }
                listener.onError(msg);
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
            public void onFinished(String str) {
            }
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 获取数据
     * @param activity               activity
     * @param signAuthCode           signAuthCode
     * @param httpResListener httpResListener
     */
    public static void getData(Activity activity, String signAuthCode, String type, HttpResListener httpResListener) throws Exception {
        // Passing null userVerityData selects the permanent-token branch.
        getData(activity, signAuthCode, type, null, httpResListener);
    }

    public static void getData(Activity activity, String signAuthCode, String type, String userVerityData, HttpResListener httpResListener) throws Exception {

        JSONObject baseJSONObj;
        if (!StringUtil.isEmpty(userVerityData)) {
            baseJSONObj = getBaseJSONObj(activity, userVerityData, "1");
        } else {
            //网关方式，不需要传 deviceId
            baseJSONObj = getBaseJSON(activity, false);
        }
        try {
            baseJSONObj.put("signAuthCode", signAuthCode);
            baseJSONObj.put("type", type);
            baseJSONObj.put("sign", SignUtil.getSign(baseJSONObj));
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other calls, a failure while filling fields is rethrown, so the caller
            // gets the exception and no request is sent.
            throw e;
        }
        String jsonStr = baseJSONObj.toString();
        HttpSender httpSender = new HttpSender(BaseData.getData(), "getdata", jsonStr, activity, new OnHttpResListener() {
            @Override
            public void onSuccess(String str) {
                httpResListener.onSuccess(str);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpResListener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpResListener.onError(cex.toString());
            }

            @Override
            public void onFinished(String str) {
            }
        }, false);
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 获取一信盾签名授权码
     * @param activity        activity
     * @param type            type
     * @param signAuthCode    signAuthCode
     * @param item            YXDSealData
     * @param httpResListener httpResListener
     */
    public static void getSignAuthCode(Activity activity, int type, String signAuthCode, YXDSealData item, HttpResListener httpResListener) {
        // This base includes deviceId. The version, appId, timestamp and nonce puts below replace
        // the base's values for the same keys, so a second nonce and a newer timestamp are what
        // get signed.
        JSONObject baseJSONObj = getBaseJSON(activity);

        try {
            baseJSONObj.put("version", "1.0");
            baseJSONObj.put("appId", YxdSDKManager.getInstance().getAppId());
            baseJSONObj.put("timestamp", System.currentTimeMillis());
            baseJSONObj.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
            baseJSONObj.put("type", type);
            baseJSONObj.put("signAuthCode", signAuthCode);
            // item is dereferenced here. A null item throws inside the try, the exception is only
            // printed, and the request is still sent without signId, the later fields or sign.
            baseJSONObj.put("signId", item.getSignId());
            baseJSONObj.put("sealCode", item.getSealCode());
            baseJSONObj.put("userName", YxdSDKManager.getTokenAuth().getName());
            baseJSONObj.put("idCard", YxdSDKManager.getTokenAuth().getIdCard());
            baseJSONObj.put("serviceNum", Constants.serviceNum());
            baseJSONObj.put("source", Constants.source);
            baseJSONObj.put("sign", SignUtil.getSign(baseJSONObj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = baseJSONObj.toString();
        HttpSender httpSender = new HttpSender(BaseData.getSignAuthCodeURL(), "获取一信盾签名授权码", jsonStr, activity, new OnHttpResListener() {
            @Override
            public void onSuccess(String str) {
                httpResListener.onSuccess(str);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                httpResListener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                httpResListener.onError(cex.toString());
            }

            @Override
            public void onFinished(String str) {
            }
        });
        httpSender.send(HttpSender.HttpMode.AZT);

    }


    /**
     * 获取意愿认证结果查询
     * @param activity     activity
     * @param authCode     authCode
     * @param baseListener baseListener
     */
    public static void verifyAuthCode(Activity activity, String authCode, final BaseListener baseListener) {
        // appId version nonce timestamp  authCode

        final JSONObject baseJSONObj = new JSONObject();
        // This object is built directly, with no credential or device id. If filling fails,
        // onError is called, yet the request is still sent, so the listener can receive a second
        // callback from the response.
        try {
            baseJSONObj.put("version", "1.0");
            baseJSONObj.put("timestamp", System.currentTimeMillis());
            baseJSONObj.put("appId", YxdSDKManager.getInstance().getAppId());
            baseJSONObj.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
            baseJSONObj.put("authCode", authCode);
            baseJSONObj.put("sign", SignUtil.getSign(baseJSONObj));
        } catch (Exception e) {
            baseListener.onError("verifyAuthCode Exception:" + e);
            e.printStackTrace();
        }
        String jsonStr = baseJSONObj.toString();
        HttpSender httpSender = new HttpSender(BaseData.getVerifyAuthCodeURL(), "意愿认证结果查询", jsonStr, activity, new OnHttpResListener() {
            @Override
            public void onSuccess(String str) {
                // Success always reports the fixed string "0". An unsuccessful or unparseable body
                // always reports the fixed text "失败" rather than the server message.
                VerifyBean bean = gsonUtil.getInstance().json2Bean(str,VerifyBean.class);
                if (bean != null && bean.isSuccess()) {
                    String seal_signature = bean.getMessage();
                    baseListener.onSuccess("0");
                } else {
                    baseListener.onError("失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                baseListener.onError(ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                baseListener.onError(cex.toString());

            }

            @Override
            public void onFinished(String str) {

            }
        });
        httpSender.send(HttpSender.HttpMode.AZT);
    }

    /**
     * 基本参数
     */
    private static JSONObject getBaseJSON(Activity activity, boolean isDeviceId) {
        // Delegates to getBaseJSONObj; false omits deviceId.
        return getBaseJSONObj(activity, isDeviceId);
    }

    private static JSONObject getBaseJSON(Activity activity) {
        // The one-argument form always includes deviceId.
        return getBaseJSONObj(activity, true);
    }

    /**
     * Builds the shared base. The credential is the permanent token from
     * YxdSDKManager.getInstance(), userVerityType is always "2", and deviceId is added only when
     * requested.
     */
    private static JSONObject getBaseJSONObj(Activity activity, boolean isDeviceId) {
        JSONObject baseJSONObj = new JSONObject();
        baseJSONObj.put("version", "1.0");
        baseJSONObj.put("appId", YxdSDKManager.getInstance().getAppId());
        baseJSONObj.put("timestamp", System.currentTimeMillis());
        baseJSONObj.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
        baseJSONObj.put("userVerityData", YxdSDKManager.getInstance().getPermanentToken());
        baseJSONObj.put("userVerityType", "2");
        if (isDeviceId) {
            baseJSONObj.put("deviceId", DeviceIdUtils.getDeviceID(activity));
        }
        return baseJSONObj;
    }

    /**
     * Variant for a caller-supplied credential and type; it never adds deviceId.
     */
    private static JSONObject getBaseJSONObj(Activity activity, String userVerityData, String userVerityType) {
        JSONObject baseJSONObj = new JSONObject();
        baseJSONObj.put("version", "1.0");
        baseJSONObj.put("appId", YxdSDKManager.getInstance().getAppId());
        baseJSONObj.put("timestamp", System.currentTimeMillis());
        baseJSONObj.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
        baseJSONObj.put("userVerityData", userVerityData);
        baseJSONObj.put("userVerityType", userVerityType);
        return baseJSONObj;
    }

    /**
     * Builds its own request: certType "4,5", empty orgCode and certificateNumber, sealType from
     * token auth, and filterProject set to tokenType. The permanent token here comes from
     * getTokenAuth() rather than getInstance(). None of this is inside a try, so an exception
     * while building reaches the caller directly.
     */
    public static void getSealList(Activity activity, String signAuthCode, int tokenType, final BaseListener listener) {
        //从服务器端获取最新的章列表
        JSONObject mBaseJsonObj = new JSONObject();
        mBaseJsonObj.put("appId", YxdSDKManager.getInstance().getAppId());
        mBaseJsonObj.put("certType", "4,5");
        mBaseJsonObj.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
        mBaseJsonObj.put("sealType", YxdSDKManager.getTokenAuth().getSealRelateType());
        mBaseJsonObj.put("timestamp", System.currentTimeMillis());
        mBaseJsonObj.put("version", "1.0");
        mBaseJsonObj.put("deviceId", DeviceIdUtils.getDeviceID(activity));
        mBaseJsonObj.put("orgCode","");
        mBaseJsonObj.put("idCard",YxdSDKManager.getTokenAuth().getIdCard());
        mBaseJsonObj.put("userVerityData",YxdSDKManager.getTokenAuth().getPermanentToken());
        mBaseJsonObj.put("certificateNumber",""); //营业执照
        mBaseJsonObj.put("userVerityType", "2"); //固定=2
        mBaseJsonObj.put("filterProject",tokenType);
        // sign is put after every other field, as in the other calls.
        mBaseJsonObj.put("sign", SignUtil.getSign(mBaseJsonObj));
        // 网络请求
        HttpManager.getSeal(activity, mBaseJsonObj, new HttpResListener() {
            @Override
            public void onSuccess(String json) {
                // A parsed, successful body passes its data list on. Otherwise the server message
                // is reported, or "无印章列表" when the body did not parse.
                SealBaseBean base = gsonUtil.getInstance().json2Bean(json, SealBaseBean.class);
                if (base != null && base.isSuccess()) {
                    listener.onSuccess(base.getData());
                } else {
                    String msg = "无印章列表";
                    if (base != null) {
                        msg = base.getMessage();
                    }
                    listener.onError(msg);

                }
            }

            @Override
            public void onError(String ex) {
                listener.onError(ex);
            }
        });
    }

    /**
     * 基本参数
     */
    private static JSONObject getBaseJSONObj2(Activity activity) {

        // Minimal base with deviceId and no user credential fields; it is used only by
        // getChooseSeal.
        JSONObject baseJSONObj = new JSONObject();
        baseJSONObj.put("version", "1.0");
        baseJSONObj.put("appId", YxdSDKManager.getInstance().getAppId());
        baseJSONObj.put("timestamp", System.currentTimeMillis());
        baseJSONObj.put("nonce", "" + NONCE_RANDOM.nextInt(1000000));
        baseJSONObj.put("deviceId", DeviceIdUtils.getDeviceID(activity));
        return baseJSONObj;
    }

}
