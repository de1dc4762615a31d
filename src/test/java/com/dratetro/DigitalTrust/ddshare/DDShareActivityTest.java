/*
 * Checks that third-party login answers reach the page. authResponse builds the intent a DingTalk
 * auth answer arrives with, and loginBroadcasts picks from the app's broadcasts those with the
 * login action and a loginType extra. The first test runs the page through PageRig with
 * WisdomApplication: it checks the message when WeChat is missing, sends WeChat's answer through
 * the WeChat SDK channel to WXEntryActivity, opens DDShareActivity with DingTalk's answer, and
 * expects an intent not sent by WeChat to be dropped. The second uses a plain Application and
 * expects failed answers to close DDShareActivity without broadcasting.
 */
package com.dratetro.DigitalTrust.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.app.WisdomApplication;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-party login: the DingTalk app opens DDShareActivity, and WeChat opens wxapi.WXEntryActivity,
 * with the answer to an auth request sent by LoginManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DDShareActivityTest {

    /** The intent the DingTalk app sends back for an auth request (command type 100). */
    private Intent authResponse(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The error code and auth code are set on the response, which the SDK's own toBundle then
        // writes into the bundle.
        resp.mErrCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class);
        intent.putExtras(bundle);
        // The package name and command type extras mark the intent as an auth answer from the
        // DingTalk app.
        intent.putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", "com.alibaba.android.rimet");
        intent.putExtra("android.intent.ding.EXTRA_COMMAND_TYPE", 100);
        return intent;
    }

    private List<Intent> loginBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> found = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Both the login action and a loginType extra are required, so other broadcasts on the
            // same action are not counted.
            if (RequestConfiger.ZGJ_BroadcastReceiver.equals(sent.getAction()) && sent.hasExtra("loginType")) {
                found.add(sent);
            }
        }
        return found;
    }

    /** The page's authLoginApp, and the answers of WeChat and DingTalk reaching authLoginAppCallback. */
    @Test
    @Config(application = WisdomApplication.class, shadows = PageRig.PageWebView.class)
    public void thirdPartyLoginAnswersReachThePage() throws Exception {
        try (PageRig rig = PageRig.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // WeChat is not on this device: the WeChat SDK says so and the page is told
            rig.call(PageRig.request("authLoginApp", "authLoginAppCallback", "type", "1"));
            // The refusal comes as code "1", with the message in data.
            JsonObject missing = rig.answer("authLoginAppCallback");
            assertEquals("1", missing.get("code").getAsString());
            assertEquals("请先安装微信客户端", missing.get("data").getAsString());

            // WeChat's answer as WeChat sends it, through the WeChat SDK's channel, to WXEntryActivity
            com.tencent.mm.opensdk.modelmsg.SendAuth.Resp wx = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
            wx.errCode = 0;
            wx.code = "WX-CODE-7";
            Bundle wxBundle = new Bundle();
            wx.toBundle(wxBundle);
            wxBundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            // Addressed to this app's package, so the channel starts this app's entry activity.
            args.targetPkgName = app.getPackageName();
            args.bundle = wxBundle;
            assertTrue(MMessageActV2.send(app, args));
            // The channel's send is recorded as a started activity, which must target
            // WXEntryActivity.
            Intent wxIntent = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), wxIntent.getComponent().getClassName());
            // The activity must be exported in the manifest, since another app opens it.
            assertTrue(app.getPackageManager().resolveActivity(wxIntent, 0).activityInfo.exported);
            // Clears earlier scripts so the next answer read is the one this response produces.
            rig.clearScripts();
            // The entry activity finishes itself within setup after handling the answer.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wxIntent).setup().get().isFinishing());
            JsonObject byWeChat = rig.answer("authLoginAppCallback");
            assertEquals("0", byWeChat.get("code").getAsString());
            // The WeChat auth code reaches the page unchanged.
            assertEquals("WX-CODE-7", byWeChat.getAsJsonObject("data").get("code").getAsString());
            // the broadcast's type (2: login) goes to the page as userAccount
            assertEquals("2", byWeChat.getAsJsonObject("data").get("userAccount").getAsString());

            // DingTalk's answer
            rig.clearScripts();
            ActivityController<DDShareActivity> controller =
                    Robolectric.buildActivity(DDShareActivity.class, authResponse(0, "AUTH-CODE-42")).setup();
            // DDShareActivity likewise finishes within setup.
            assertTrue(controller.get().isFinishing());
            JsonObject byDingTalk = rig.answer("authLoginAppCallback");
            assertEquals("0", byDingTalk.get("code").getAsString());
            assertEquals("AUTH-CODE-42", byDingTalk.getAsJsonObject("data").get("code").getAsString());
            assertEquals("2", byDingTalk.getAsJsonObject("data").get("userAccount").getAsString());

            // an intent that does not come from WeChat is dropped
            rig.clearScripts();
            // An intent built inside this app carries none of the extras the WeChat channel adds.
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup().get().isFinishing());
            // Lets pending work run first; after that, no script at all may have been sent.
            rig.idle();
            assertTrue(rig.scripts().isEmpty());
        }
    }

    @Test
    public void cancelledOrFailedAuthSendsNothingAndCloses() {
        // Two non-zero error codes, -2 and -1, each open a new DDShareActivity.
        for (int errCode : new int[]{-2, -1}) {
            ActivityController<DDShareActivity> controller =
                    Robolectric.buildActivity(DDShareActivity.class, authResponse(errCode, "IGNORED")).setup();
            assertTrue(controller.get().isFinishing());
        }
        // Neither answer produced a login broadcast.
        assertEquals(0, loginBroadcasts().size());
    }
}
