/*
 * Wraps the WeChat open SDK to send a SendAuth login request. The constructor creates and
 * registers an IWXAPI for APP_ID. sendWeChatAuthRequest sends the request when WeChat is
 * installed, and otherwise reports a message to the listener.
 */
package com.dratetro.DigitalTrust.login;

import android.content.Context;

import com.dratetro.DigitalTrust.utils.MyLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginUtils{

    private IWXAPI wxApi;
    private Context context;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Static, so the listener from the latest request is shared across all instances.
     */
    private static LoginManager.CallBackListener callBackListener;

    public WeChatLoginUtils(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        wxApi.registerApp(APP_ID);
    }


    public void sendWeChatAuthRequest(String scope, LoginManager.CallBackListener back) {
        callBackListener = back;
        MyLog.e("==========sendWeChatAuthRequest=========");
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // A null or empty scope falls back to snsapi_userinfo, so "" becomes
            // "snsapi_userinfo".
            if (scope == null || scope.isEmpty()) {
                scope = "snsapi_userinfo";
            }
            req.scope = scope;
            req.state = "wechat_sdk_demo";
            wxApi.sendReq(req);
        } else {
            callBackListener.onRes("请先安装微信客户端");
        }
    }
}
