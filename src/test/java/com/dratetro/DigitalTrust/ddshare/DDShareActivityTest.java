package com.dratetro.DigitalTrust.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.dratetro.DigitalTrust.data.RequestConfiger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The DingTalk app opens DDShareActivity with the answer to an auth request sent by LoginManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DDShareActivityTest {

    /** The intent the DingTalk app sends back for an auth request (command type 100). */
    private Intent authResponse(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.mErrCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("android.intent.ding.EXTRA_MESSAGE_APP_PACKAGE_NAME", "com.alibaba.android.rimet");
        intent.putExtra("android.intent.ding.EXTRA_COMMAND_TYPE", 100);
        return intent;
    }

    private List<Intent> loginBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> found = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (RequestConfiger.ZGJ_BroadcastReceiver.equals(sent.getAction()) && sent.hasExtra("loginType")) {
                found.add(sent);
            }
        }
        return found;
    }

    @Test
    public void grantedAuthCodeGoesToTheAppAsALoginBroadcast() {
        ActivityController<DDShareActivity> controller =
                Robolectric.buildActivity(DDShareActivity.class, authResponse(0, "AUTH-CODE-42")).setup();

        List<Intent> sent = loginBroadcasts();
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).getStringExtra("loginType"));
        assertEquals("AUTH-CODE-42", sent.get(0).getStringExtra("data"));
        assertEquals("2", sent.get(0).getStringExtra("type"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get(0).getPackage());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cancelledOrFailedAuthSendsNothingAndCloses() {
        for (int errCode : new int[]{-2, -1}) {
            ActivityController<DDShareActivity> controller =
                    Robolectric.buildActivity(DDShareActivity.class, authResponse(errCode, "IGNORED")).setup();
            assertTrue(controller.get().isFinishing());
        }
        assertEquals(0, loginBroadcasts().size());
    }
}
