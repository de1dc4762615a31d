package com.dratetro.DigitalTrust.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;

import org.json.JSONObject;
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

/**
 * The app starts LockActivity when it comes back to the foreground; the drawn gesture goes to the
 * page (checkGesturePasswordCallBack) through the Other broadcast, and the page's verdict comes
 * back through successLogin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Activity startLock() {
        Intent intent = new Intent(app, LockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    /** The gesture password LockSetupActivity hands to the page for the same dots. */
    private String setUp(String dots) {
        Activity setup = Robolectric.buildActivity(LockSetupActivity.class, new Intent()).setup().get();
        idle(0);
        View pattern = setup.findViewById(R.id.lock_pattern);
        PatternDrawing.draw(pattern, dots);
        idle(600);
        PatternDrawing.draw(pattern, dots);
        return shadowOf(setup).getResultIntent().getStringExtra("data");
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

    /** What JSBean does when the page calls successLogin after setting paramObj. */
    private void pageAnswers(String type, String state, String msg) {
        JsToBean.ParamObjBean paramObj = new JsToBean.ParamObjBean();
        paramObj.setType(type);
        paramObj.setState(state);
        paramObj.setMsg(msg);
        JsToBean jsToBean = new JsToBean();
        jsToBean.setParamObj(paramObj);
        RequestConfiger.jsToBean = jsToBean;
        Intent reply = new Intent(RequestConfiger.main_TO_other_BroadcastReceiver);
        reply.putExtra("other_type", 0);
        reply.putExtra("flag", true);
        app.sendBroadcast(reply);
        idle(0);
    }

    @Test
    public void drawnGestureGoesToThePageAndItsVerdictClosesTheLock() throws Exception {
        WisdomSharedPreferencesTools.saveStorage(app, "account", "alice");
        String setGesture = setUp("25874");

        Activity lock = startLock();
        assertEquals("alice", ((TextView) lock.findViewById(R.id.tv_lock_top)).getText().toString());
        PatternDrawing.draw(lock.findViewById(R.id.lock_pattern), "25874");
        idle(0);

        List<Intent> requests = sent(RequestConfiger.Other_BroadcastReceiver);
        assertEquals(1, requests.size());
        Intent request = requests.get(0);
        assertEquals(0, request.getIntExtra("other_flag_type", -1));
        assertTrue(request.getBooleanExtra("other_flag", false));
        JSONObject message = new JSONObject(request.getStringExtra("other_flag_message"));
        assertEquals("0", message.getString("code"));
        JSONObject data = message.getJSONObject("data");
        assertEquals("alice", data.getString("loginName"));
        assertEquals(DeviceIdUtils.getDeviceID(app), data.getString("facilityId"));
        assertEquals(setGesture, data.getString("gesturePassword"));

        // A refusal is shown and the lock stays.
        pageAnswers("1", "0", "手势密码错误");
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        // Unlocked during stamping: the signing screen is told to go on, and the lock closes.
        pageAnswers("1", "1", "");
        List<Intent> toSign = sent(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        assertEquals(1, toSign.size());
        assertEquals("-100", toSign.get(0).getStringExtra("ZGJ_function_sign_flag"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotGestureAsksThePageForPasswordLogin() {
        Activity lock = startLock();
        lock.findViewById(R.id.lock_forget_pw).performClick();
        idle(0);

        List<Intent> requests = sent(RequestConfiger.Other_BroadcastReceiver);
        assertEquals(1, requests.size());
        assertEquals(1, requests.get(0).getIntExtra("other_flag_type", -1));
        assertFalse(requests.get(0).getBooleanExtra("other_flag", true));
        assertFalse(lock.isFinishing());
    }
}
