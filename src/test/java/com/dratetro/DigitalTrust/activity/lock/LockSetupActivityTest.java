/*
 * Tests the gesture-lock setup screen in two ways: through the page's setGesture request via
 * PageRig, and directly on an activity built with an empty intent. PatternDrawing sends the touch
 * events for each drawn pattern. pause moves the main looper's clock between draws so the screen's
 * delayed steps run first. Results are read from the page's callback JSON or from the result
 * intent, and dotsOf turns the gesture password back into dots.
 */
package com.dratetro.DigitalTrust.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.app.WisdomApplication;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.update.AES;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** JS setGesture starts LockSetupActivity for result; the pattern drawn twice comes back as Flag/data, and a pattern too short or drawn differently the second time is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockSetupActivityTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs the posted work, so the pattern view has a size before PatternDrawing asserts that it
     * does.
     */
    private Activity start() {
        Activity activity = Robolectric.buildActivity(LockSetupActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page's server reads the gesture password as AES over the Base64 of the dots. */
    private static String dotsOf(String gesturePassword) {
        // Reverses the encoding in two steps: AES.jiemi first, then Base64 decoding, so a result
        // for "1236" comes back as "1236".
        return new String(Base64.decode(AES.jiemi(gesturePassword), Base64.DEFAULT));
    }

    private static void pause(long millis) {
        // idleFor advances the emulated clock by millis and runs every main-looper task that comes
        // due in that span, which is how the screen's delayed hint changes and resets take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page's setGesture opens the setup; the pattern drawn twice reaches setGestureCallBack. */
    @Test
    @Config(application = WisdomApplication.class, shadows = PageRig.PageWebView.class)
    public void setGestureFromThePageReturnsThePatternEncrypted() throws Exception {
        // try-with-resources closes the rig even when an assertion fails partway through.
        try (PageRig rig = PageRig.start()) {
            shadowOf(rig.activity().getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // the user leaves the setup without drawing: the page is told so
            rig.call(PageRig.request("setGesture", "setGestureCallBack"));
            // Robolectric records the started intent instead of launching it, so the test builds
            // the activity itself from that intent.
            Intent first = shadowOf(rig.activity()).getNextStartedActivity();
            Activity left = Robolectric.buildActivity(LockSetupActivity.class, first).setup().get();
            left.findViewById(R.id.lock_back).performClick();
            // The result is handed back together with the same intent the page started, as
            // onActivityResult would receive it.
            shadowOf(rig.activity()).receiveResult(first, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
            JsonObject out = rig.answer("setGestureCallBack");
            assertEquals("1", out.get("code").getAsString());
            assertEquals("退出手势密码设置", out.get("msg").getAsString());

            rig.call(PageRig.request("setGesture", "setGestureCallBack"));
            Intent second = shadowOf(rig.activity()).getNextStartedActivity();
            assertEquals(LockSetupActivity.class.getName(), second.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(LockSetupActivity.class, second).setup().get();
            // Runs pending work so the pattern view is laid out before drawing.
            rig.idle();
            View pattern = activity.findViewById(R.id.lock_pattern);
            PatternDrawing.draw(pattern, "1236");
            // After the first accepted draw, the hint switches to the confirmation text.
            assertEquals("确认手势解锁密码", ((TextView) activity.findViewById(R.id.lock_set_hint)).getText().toString());
            // Gives the screen 600 ms to finish its delayed step before the confirming draw.
            pause(600);
            PatternDrawing.draw(pattern, "1236");
            assertTrue(activity.isFinishing());
            // Clears earlier scripts so the setGestureCallBack read next comes from this result
            // and not from the earlier leave.
            rig.clearScripts();
            shadowOf(rig.activity()).receiveResult(second, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

            JsonObject set = rig.answer("setGestureCallBack");
            assertEquals("0", set.get("code").getAsString());
            String data = set.getAsJsonObject("data").get("gesturePassword").getAsString();
            // The raw dots never appear in the payload; only decoding them through dotsOf gives
            // them back.
            assertFalse(data.contains("1236"));
            assertEquals("1236", dotsOf(data));
            assertEquals(DeviceIdUtils.getDeviceID(rig.activity()), set.getAsJsonObject("data").get("facilityId").getAsString());
        }
    }

    @Test
    public void shortOrMismatchedPatternIsRefusedAndSetupStartsOver() {
        Activity activity = start();
        View pattern = activity.findViewById(R.id.lock_pattern);
        TextView hint = activity.findViewById(R.id.lock_set_hint);

        // Three dots are too few: refused, and the next draw is still the first one.
        PatternDrawing.draw(pattern, "123");
        // The refusal shows as a toast, and the hint does not move on to the confirmation text, so
        // the next draw still counts as the first.
        assertEquals(activity.getString(R.string.lockpattern_recording_incorrect_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(hint.getText().toString().startsWith("确认"));
        // Waits out the refusal's delayed reset before drawing again.
        pause(1100);

        // A second draw that differs from the first is refused, and setup starts over.
        PatternDrawing.draw(pattern, "1236");
        pause(600);
        PatternDrawing.draw(pattern, "1478");
        assertEquals(activity.getString(R.string.lockpattern_two_error), ShadowToast.getTextOfLatestToast());
        assertEquals("重新设置手势解锁密码", hint.getText().toString());
        // A mismatch neither finishes the screen nor sets a result.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
        // Lets the restart settle for 1400 ms before the fresh first draw.
        pause(1400);

        PatternDrawing.draw(pattern, "1478");
        pause(600);
        PatternDrawing.draw(pattern, "1478");
        assertTrue(activity.isFinishing());
        // The result carries "1478" alone, so nothing from the discarded "1236" attempt is kept.
        assertEquals("1478", dotsOf(shadowOf(activity).getResultIntent().getStringExtra("data")));
    }
}
