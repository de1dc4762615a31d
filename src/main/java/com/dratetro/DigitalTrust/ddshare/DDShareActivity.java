/*
 * Receives DingTalk share-SDK callbacks: onCreate builds the API object and hands it the launching
 * intent, which dispatches to onReq or onResp. An authorization response of type 100 with error
 * code 0 has its code forwarded through sendLogin as an in-app broadcast, while cancel (-2) and
 * other errors only show a toast. onResp always finishes the activity, whatever the response type.
 */
package com.dratetro.DigitalTrust.ddshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.dratetro.DigitalTrust.data.RequestConfiger;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {

    private IDDShareApi mIDDShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //第二个参数设置为true时表示当前应用程序启动调试Debug
            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_ID", true);
            // If creating the API or handling the intent throws, the error is only logged and the
            // activity stays open, since finish() is reached only from onResp.
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(">>","错误信息===========>"+e.toString());
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(">>","onReq=============>");
    }


    /**
     * Carries the auth code in the "data" extra, with loginType and type both "2"; setPackage
     * keeps the broadcast inside this app.
     */
    private void sendLogin(String code){
        Intent intent=new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.setPackage(getPackageName());
        intent.putExtra("loginType","2");
        intent.putExtra("data",code);
        intent.putExtra("type","2");//0照片列表1证件加盖体2login3记录查询
        sendBroadcast(intent);
    }
    /**
     *第三方应用发送到钉钉客户端请求的响应结果
     */
    @Override
    public void onResp(BaseResp baseResp) {
        int errorCode = baseResp.mErrCode;
        Log.d(">>","errorCode==========>"+errorCode);
        Log.d(">>","errMsg==========>"+baseResp.mErrStr);
        // 授权结果回调（类型100）
        if (baseResp.getType() == 100) {
            switch (baseResp.getType()) {
                case 100:
                    // Only a SendAuth.Resp carries the auth code; any other response of type 100
                    // goes straight to finish().
                    if ((baseResp instanceof SendAuth.Resp)
                            ) {
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        switch (errorCode) {
                            case 0:
                                Toast.makeText(DDShareActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                                sendLogin(resp.code);
                                break;
                            case -2:
                                Toast.makeText(DDShareActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(DDShareActivity.this, "登录失败" + baseResp.mErrStr, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        // Runs for every response, so this activity does not remain on screen after DingTalk
        // returns a result.
        finish();
    }
}
