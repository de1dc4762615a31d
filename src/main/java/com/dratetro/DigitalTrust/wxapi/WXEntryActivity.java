/*
 * Receives the WeChat SDK's results for this app: handleIntent passes a recognised intent to onReq
 * or onResp. An intent it does not recognise closes the screen at once. Only a successful SendAuth
 * response is passed on, as a broadcast within this app's package carrying the auth code; every
 * other answer just closes the screen.
 */
package com.dratetro.DigitalTrust.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.login.WeChatLoginUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Entry point WeChat opens with the answer to the auth request sent by WeChatLoginUtils; a granted
 * code goes to the main screen as DDShareActivity's does, then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatLoginUtils.APP_ID, true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the latest delivery before the SDK reads it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent();
            intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
            // Setting the package delivers the auth code only to receivers in this app.
            intent.setPackage(getPackageName());
            intent.putExtra("loginType", "1");
            intent.putExtra("data", ((SendAuth.Resp) baseResp).code);
            intent.putExtra("type", "2");//2login
            sendBroadcast(intent);
        }
        finish();
    }
}
