package com.dratetro.DigitalTrust.activity.lock;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.update.AES;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * When the app comes back to the foreground, it asks the server whether the signed-in
 * account has the gesture lock on and shows LockActivity; the drawn gesture goes to the page
 * (checkGesturePasswordCallBack), the page checks it with its server and answers through
 * successLogin; "forgot" sends the page to password login (userNameLoginCallBack).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class LockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @Before
    public void setUp() throws Exception {
        rig = PageRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /** What the page does with checkGesturePasswordCallBack: asks its server, then calls successLogin. */
    private void pageChecks(JsonObject callback) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), callback.getAsJsonObject("data").toString());
        Request request = new Request.Builder()
                .url(rig.server().url() + "/azt-seal-basic/admin/checkGesturePasswordCorrect").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            boolean right = answer.get("code").getAsString().equals("0");
            rig.call(request("successLogin", "", "type", "1", "state", right ? "1" : "0", "msg", answer.get("msg").getAsString()));
        }
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void returningToTheAppAsksForTheGestureAndThePageUnlocks() throws Exception {
        // the gesture the user set earlier (as LockSetupActivity hands it to the page) is on the server
        String gesture = AES.jiami(Base64.encodeToString("25874".getBytes("UTF-8"), Base64.NO_WRAP));
        rig.server().addAccount("alice", gesture, true);
        rig.call(request("storage", "storageCallback", "type", "1", "key", "account", "value", "alice"));

        rig.leaveAndReturn();
        Intent started = null;
        for (long end = System.currentTimeMillis() + 10_000; started == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            rig.idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no lock screen", started);
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(LockActivity.class, started).setup().get();
        rig.idle();
        assertEquals("alice", ((TextView) lock.findViewById(R.id.tv_lock_top)).getText().toString());

        // a wrong gesture: the page's server refuses it, the message shows and the lock stays
        PatternDrawing.draw(lock.findViewById(R.id.lock_pattern), "1235");
        JsonObject wrong = rig.answer("checkGesturePasswordCallBack");
        assertEquals("alice", wrong.getAsJsonObject("data").get("loginName").getAsString());
        assertEquals(DeviceIdUtils.getDeviceID(app), wrong.getAsJsonObject("data").get("facilityId").getAsString());
        pageChecks(wrong);
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        // "forgot" sends the page to password login
        lock.findViewById(R.id.lock_forget_pw).performClick();
        assertEquals("0", rig.answer("userNameLoginCallBack").get("code").getAsString());
        assertFalse(lock.isFinishing());

        rig.clearScripts();
        rig.idleFor(Duration.ofSeconds(1));
        PatternDrawing.draw(lock.findViewById(R.id.lock_pattern), "25874");
        JsonObject right = rig.answer("checkGesturePasswordCallBack");
        assertEquals(gesture, right.getAsJsonObject("data").get("gesturePassword").getAsString());
        pageChecks(right);
        // unlocked: a stamping screen waiting behind the lock is told to go on, and the lock closes
        List<Intent> toSign = sent(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        assertEquals(1, toSign.size());
        assertEquals("-100", toSign.get(0).getStringExtra("ZGJ_function_sign_flag"));
        assertTrue(lock.isFinishing());
    }
}
