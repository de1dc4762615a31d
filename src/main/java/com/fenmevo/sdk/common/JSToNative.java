/*
 * Acts as the JavaScript bridge object for the SDK's web view: the page calls JSToNative with a
 * JSON command, which is parsed into a JSBean and dispatched by its method name. Handlers either
 * answer the page or pass navigation requests ("goBack", "refresh") to the WebViewCallBack given
 * at construction. Replies are built by Methods.toJSON and returned by calling the page function
 * named in the command's callback field. Token authorization also updates YxdSDKManager and may
 * close the hosting activity.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.web.YxdWebViewActivity;
import com.fenmevo.sdk.bridge.JSBean;
import com.fenmevo.sdk.bridge.JsToBean;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.bridge.callback.AppIdCallback;
import com.fenmevo.sdk.bridge.callback.AppInfoCallback;
import com.fenmevo.sdk.bridge.callback.InitCallback;
import com.fenmevo.sdk.bridge.callback.ParamEncryptionBean;
import com.fenmevo.sdk.tools.DeviceIdUtils;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;

/**
 * 处理页面js 调用本地方法
 */

public class JSToNative {
    private YxdWebViewActivity ac;
    private WebView wv;
    private WebViewCallBack mWebViewCallBack;
    public JSToNative(YxdWebViewActivity localActivity , WebView localWebView,WebViewCallBack webViewCallBack)
    {
        ac=localActivity;
        wv=localWebView;
        mWebViewCallBack=webViewCallBack;
    }

    private Activity getActivity() {
        return ac;
    }

    /**
     * Uses the three-argument toJSON, so this reply carries no callbackMethod field; the JS
     * function to call comes from the bean.
     */
    public <T> void call(T data,int code,String msg, JsToBean bean) {
        String json = Methods.toJSON(code,msg,data);
        sendCallback(bean.getCallback(),json);
    }
    public <T> void callH5Success(String callMethod,T data) {
        // Success replies carry code 0 and message "success"; callH5Fail sends code 1, "fail" and
        // no data.
        String json = Methods.toJSON(0,callMethod,"success",data);
        sendCallback(callMethod,json);
    }
    public  <T>  void callH5Success(String callMethod) {
        callH5Success(callMethod,null);
    }
    public  void callH5Fail(String callMethod) {
        String json = Methods.toJSON(1,callMethod,"fail",null);
        sendCallback(callMethod,json);
    }
    /**
     * 对接口参数签名
     */
    private void paramEncryption(String callbackMethod, String param) {
        // Receives the whole raw command string rather than the parsed bean, because "paramObj" is
        // read from it as nested JSON text; a malformed value passes a null object to
        // SignUtil.getSign.
        String signData = SignUtil.getSign (getParamJson(param));
        callH5Success(callbackMethod,new ParamEncryptionBean(signData));
    }
    private JSONObject getParamJson(String str) {
        JSONObject json = null;
        try {
            json = JSON.parseObject(JSON.parseObject(str).getString("paramObj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * json string转bean对象
     */
    private <T> T jsonToBean(JSBean bean, Class<T> cl ) {
        T ub = null;
        // A null bean or a null paramObj yields null; otherwise the paramObj is turned back into a
        // string and read into the target class.
        if(bean!=null&&bean.getParamObj()!=null&&bean.getParamObj().toString()!="") {
            ub = gsonUtil.getInstance().json2Bean(bean.getParamObj().toString() ,cl);
        }
        else {
            return null;
        }
        return ub;
    }
    private void finish() {
        getActivity().finish();
    }
    private void permanentTokenAuth(JSBean bean) {
        UserPermanentData ub;/*用户信息*/
        try {
            // A missing paramObj gives null here, and that null is still passed to setTokenAuth
            // and getSDKCallback and sent to the page as a success.
            ub= jsonToBean(bean, UserPermanentData.class);
            YxdSDKManager.getInstance().setTokenAuth(ub);
            YxdSDKManager.getInstance().getSDKCallback(ub);
            callH5Success(bean.getCallback(),ub);
        } catch (Exception e) {
            e.printStackTrace();
            String s = "" + e;
            // On any failure the page gets a fail reply, the SDK callback gets the exception text,
            // and the activity stays open.
            callH5Fail(bean.getCallback());
            YxdSDKManager.getInstance().onCallFail(s);
            return;
        }
        if(ub!=null){
            // Type "2" only closes the page; type "1" first broadcasts a login through
            // YxdSDKManager and then closes; any other type leaves the activity open.
            if("2".equals(ub.getType())){
                finish();
                /*登陆*/
            }else if("1".equals(ub.getType())){
                YxdSDKManager.getInstance().sendReceiverLogin(getActivity(),true);
                finish();
            }
        }
    }
    /**
     * 获取注册的信息
     */
    private void getInitParam(JSBean bean) {
        InitCallback ic =new InitCallback();
        ic.setServiceNo(YxdSDKManager.getInstance().getServiceNo());
        ic.setCallbackUrl(YxdSDKManager.getInstance().getCallbackUrl());
        ic.setAppId(YxdSDKManager.getInstance().getAppId());
        callH5Success(bean.getCallback(),ic);
    }
    private void getDeviceId(JSBean bean) {
        String deviceID = DeviceIdUtils.getDeviceID(getActivity());
        AppInfoCallback ic =new AppInfoCallback();
        ic.setDeviceId(deviceID);
        callH5Success(bean.getCallback(),ic);
    }
    private void getAppId(JSBean bean) {
        AppIdCallback appIdCallback =new AppIdCallback();
        appIdCallback.setAppId(YxdSDKManager.getInstance().getAppId());
        callH5Success(bean.getCallback(),appIdCallback);
    }

    /**
     * 刷新页面
     */
    private void onRefreshWebView() {
        mWebViewCallBack.callBack("refresh");
    }
    private void onBack() {
        mWebViewCallBack.callBack("goBack");
    }
    @JavascriptInterface
    public void JSToNative(String jsonString) {
        MyLog.d("JSToNative:->" + jsonString);
        JSBean bean = GsonHelper.getInstance().json2Bean(jsonString, JSBean.class);
        // Input that does not parse, or a command with no method name, is dropped without a reply.
        if (bean == null || bean.getMethods() == null) {
            return;
        }
        switch (bean.getMethods()) {
            case Methods.goBack:
                onBack();
                break;
            case Methods.refresh:
                onRefreshWebView();
                break;
            case Methods.getDeviceId:
                getDeviceId(bean);
                break;
            case Methods.getAppId:
                getAppId(bean);
                break;
            case Methods.getInitParam:
                getInitParam(bean);
                break;
            case Methods.paramEncryption:
                paramEncryption(bean.getCallback(),jsonString);
                break;
            case Methods.permanentTokenAuth:
                permanentTokenAuth(bean);
                break;
            // signCodeParsing and unknown names send no reply, so the page's callback is never
            // called for them.
            case Methods.signCodeParsing:
                break;
            default:
                break;
        }
    }

    public void sendCallback(final String callBackMethod, final String s){
        // Posting to the WebView runs the script on its UI thread, which evaluateJavascript
        // requires.
        wv.post(new Runnable() {
            @Override
            public void run() {
                JsToUtils.loadJSWithParam(wv,callBackMethod,s);
            }
        });
    }
    /**
     * Receives only "refresh" or "goBack" from this class.
     */
    public  interface WebViewCallBack{
        void callBack(String method);
    }
}
