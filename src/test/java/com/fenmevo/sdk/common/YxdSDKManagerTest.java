package com.fenmevo.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * verifyPermanentToken asks the e-signature cloud whether a permanent token is one it issued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YxdSDKManagerTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSettings.pointAt(activity, server);
        server.addApp("app-1", "secret-1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        YxdSDKManager.instance = null;
    }

    /** A freshly registered SDK (each instance lets one call through per 3 s). */
    private JSONObject verify(String token) throws Exception {
        YxdSDKManager.instance = null;
        YxdSDKManager sdk = YxdSDKManager.getInstance();
        sdk.initSDK((Application) RuntimeEnvironment.getApplication());
        sdk.registerWithAppKey("app-1", "secret-1", server.url() + "/yxd");
        final String[] answer = new String[1];
        sdk.verifyPermanentToken(activity, token, (type, data) -> answer[0] = type);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", answer[0]);
        return new JSONObject(answer[0]);
    }

    @Test
    public void issuedTokenIsAcceptedAndUnknownOneRefused() throws Exception {
        String token = server.addUser("张三", "110101199003070011", "13800000000");
        JSONObject ok = verify(token);
        assertTrue(ok.toString(), ok.getBoolean("result"));

        JSONObject refused = verify("not-" + token);
        assertFalse(refused.getBoolean("result"));
        assertEquals("-1", refused.getString("code"));
    }
}
