/*
 * Starts a third-party login from a bridge bean. It reads the type from the bean's parameter
 * object, then hands off to the WeChat helper for "1" or sends a DingTalk auth request for "2";
 * any other value does nothing. Problems found before a request is sent come back as text through
 * CallBackListener.onRes.
 */
package com.dratetro.DigitalTrust.login;

import android.app.Activity;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.utils.MyLog;

public class LoginManager {
    public static final String LOGIN = "LOGIN";

    /**
     * Listener of the latest DingTalk request, shared statically and overwritten by each iddLogin
     * call.
     */
    private static LoginManager.CallBackListener callBackListener;

    public interface CallBackListener {
        void onRes(String content);
    }

    /**
     * 第三方登录：类型 1 为微信，2 为钉钉
     */
    public static void login(Activity activity, JsToBean jsToBean, LoginManager.CallBackListener callBackListener) {
        JsToBean.ParamObjBean objBean = jsToBean.getParamObj();
        MyLog.e("==========objBean："+objBean.getType());
        if (objBean.getType().equals("1")) {
            WeChatLoginUtils weChatLoginUtils = new WeChatLoginUtils(activity);
            weChatLoginUtils.sendWeChatAuthRequest(objBean.getScope(), callBackListener);
        } else if (objBean.getType().equals("2")) {
            iddLogin(activity, objBean, callBackListener);
        }
    }

    /**
     * Registers with the DingTalk SDK, checks that the app is installed and that its supported API
     * level is at least the request's, then sends a SendAuth request with scope sns_login. This
     * method calls the listener only on the early exits.
     */
    private static void iddLogin(Activity activity, JsToBean.ParamObjBean objBean, LoginManager.CallBackListener back) {
        callBackListener = back;

        // 通过appId 注册到钉钉
        IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(activity, "YOUR_DINGTALK_APP_ID", true);
        // 检测是否安装钉钉
        if (!iddShareApi.isDDAppInstalled()) {
            callBackListener.onRes("请安装钉钉");
            return;
        }
        // 构造请求对象
        SendAuth.Req req = new SendAuth.Req();
        // 检测是否支持请求登录授权
        if (!(req.getSupportVersion() <= iddShareApi.getDDSupportAPI())) {
            callBackListener.onRes("不支持登录授权");
            return;
        }
        req.scope = "sns_login";
        // 检测是否支持请求登录授权
        if (req.getSupportVersion() > iddShareApi.getDDSupportAPI()) {
            callBackListener.onRes("钉钉版本过低，不支持登录授权");
            return;
        }
        // 请求登录授权
        iddShareApi.sendReq(req);
    }
}
