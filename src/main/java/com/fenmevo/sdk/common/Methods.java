/*
 * Holds the command names exchanged with the H5 page and builds the JSON replies for both sides.
 * toJSON and resCallBack wrap results in BaseH5Callback for the page, while JSONCallback and the
 * onCallSuccess/onCallFail helpers wrap them in BaseNativeCallback and hand them to an
 * AZTCallback. Codes are carried as strings, and in the boolean variants "0" means success.
 */
package com.fenmevo.sdk.common;

import com.fenmevo.sdk.AZTCallback;
import com.fenmevo.sdk.bridge.BaseH5Callback;
import com.fenmevo.sdk.bridge.BaseNativeCallback;
import com.fenmevo.sdk.bridge.JsToBean;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.gsonUtil;

import org.json.JSONObject;

/**
 * 与H5交互的协议方法
 */
public class Methods {
    public static  final String paramEncryption="paramEncryption";// 参数加密
    public static  final String permanentTokenAuth="permanentTokenAuth";// 永久授权登陆
    public static  final String getInitParam="getInitParam";// 获取注册的信息
    public static  final String getDeviceId="getDeviceId";// 获取设备id
    public static  final String getAppId="getAppId";// 获取appId
    public static  final String refresh ="refresh";// 刷新页面
    public static  final String scanCodeSign ="scanCodeSign";// 扫码签名
    public static  final String scan ="scan";// 扫码
    public static  final String goBack ="goBack";// 返回
    public static  final String signCodeParsing ="signCodeParsing";
    public static  final String storage ="storage";
    /**
     * The code is turned into a string, so 0 is sent as "0"; null info leaves data unset, and a
     * serialization failure returns "".
     */
    public static <T> String toJSON(int code,String message,T info) {
        /*最终返回的结果值*/
        String json = "";
        try {
            BaseH5Callback nc = new BaseH5Callback<T>();
            nc.setCode(""+code);
            nc.setMessage(message);
            if(info != null) {
                nc.setData(info);
            }
            json = gsonUtil.getInstance().toJson(nc);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("toJSON Exception:" + e.getMessage());
        }
        return json;
    }
    /**
     * Same as the three-argument form but also records the callback name, which callH5Success and
     * callH5Fail in JSToNative use.
     */
    public static <T> String toJSON(int code,String callBackMethod,String message,T info) {
        /*最终返回的结果值*/
        String json = "";
        try {
            BaseH5Callback nc = new BaseH5Callback<T>();
            nc.setCode(""+code);
            nc.setCallbackMethod(callBackMethod);
            nc.setMessage(message);
            if(info != null) {
                nc.setData(info);
            }
            json = gsonUtil.getInstance().toJson(nc);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("toJSON Exception:" + e.getMessage());
        }
        return json;
    }
    /**h5 返回参数到js*/
    public static interface HandlerCallBack{
        public void onCallBack(String json);
    }
    public static <T> void resCallBack(JsToBean bean, T info,HandlerCallBack hb) {
        /*最终返回的结果值*/
        String json = "";
        try {
            String messageInfo = bean.getMessage();
            // A succeeded bean maps to code 0 and any other to -1; an empty message then defaults
            // to "成功" or "失败" to match.
            int code = bean.isSuceed()?0:-1;
            if(StringUtil.isEmpty(messageInfo))
            {
                messageInfo = code==0?"成功":"失败";
            }

            json = toJSON(code,bean.getCallback(),messageInfo,info);
            MyLog.d("send:" + json);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d("resCallBack Exception:" + e.getMessage());
        }
        // Runs even when building the reply threw, in which case the handler receives "".
        hb.onCallBack(json);
    }
    public static <T> void resCallBack(int code,String message, JsToBean bean, T info,HandlerCallBack hb){
        // There is no try block here, so a null bean or a throwing handler reaches the caller.
        String json = toJSON(code,bean.getCallback(),message,info);
        MyLog.d("send:" + json);
        hb.onCallBack(json);
    }
    public static void onCallSuccess(AZTCallback azt,String message) {
        azt.onCallback(JSONCallback(true,message),null);
    }
    private static String JSONCallback(boolean  result, String message) {
        return JSONCallback(result, message, null);
    }

    public static void onCallSuccess(AZTCallback azt,String message,Object data) {
        // Here data travels as the second onCallback argument, not inside the JSON; the two
        // overloads below embed data in the JSON and pass null instead.
        azt.onCallback(JSONCallback(true,message),data);
    }
    public static void onCallSuccess(AZTCallback azt,JSONObject data) {
        azt.onCallback(JSONCallback(true,"成功",data),null);
    }
    public static <T> void onCallSuccess(AZTCallback azt,T data) {
        azt.onCallback(JSONCallback(true,"成功",data),null);
    }
    public static void onCallFail(AZTCallback azt, String message) {
        // The message is prefixed with "失败：", and result false gives code "-1".
        azt.onCallback(JSONCallback(false,"失败："+message),null);

    }
    public static void onCallFail(AZTCallback azt, String errCode, String message) {
        azt.onCallback(JSONCallback(errCode,message),null);

    }

    public static <T> String JSONCallback(String code, String message,T data) {
        BaseNativeCallback<T> ncs = new BaseNativeCallback<T>();
        // Both string-code variants set result to false whatever code is given, so they only
        // describe failures.
        ncs.setResult(false);
        ncs.setCode (code);
        ncs.setMessage (message);
        if(data != null)
        {
            ncs.setData(data);
        }
        String json = gsonUtil.getInstance().toJson(ncs);
        MyLog.d("*********NativeCallback*****:" + json);
        return json;
    }
    public static <T> String JSONCallback(String code, String message) {
        BaseNativeCallback<T> ncs = new BaseNativeCallback<T>();
        ncs.setResult(false);
        ncs.setCode (code);
        ncs.setMessage (message);
        String json = gsonUtil.getInstance().toJson(ncs);
        MyLog.d("*********NativeCallback*****:" + json);
        return json;
    }
    public static <T> String JSONCallback(boolean  result , String message,T data) {
        BaseNativeCallback<T> ncs = new BaseNativeCallback<T>();
        ncs.setResult(result);
        ncs.setMessage (message);
        // The code follows result: true gives "0" and false gives "-1".
        ncs.setCode (result?"0":"-1");
        if(data != null)
        {
            ncs.setData(data);
        }
        String json = gsonUtil.getInstance().toJson(ncs);
        MyLog.d("*********NativeCallback*****:" + json);
        return json;
    }
}
