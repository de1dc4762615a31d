/*
 * Checks the test entry screen. It must have a launcher entry of its own, and each button must
 * start one named screen, which nextStarted reads back from the activity's queue of started
 * intents. The camera button also writes static RequestConfiger fields, which stay set for the
 * rest of the process.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.sign.CameraAutoPlatformActivity;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.doc.DocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The test entry screen, opened through its own launcher entry: each button opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Pops the oldest unread started intent, so each call pairs with the click just before it; a
     * click that started nothing makes getNextStartedActivity return null and this throws.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // All permissions are granted before the activity is built, so every click sees the same
        // permission state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Queries every launcher activity in this package; anyMatch passes if LoginActivity is
        // among them, even alongside others.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertTrue("a launcher entry of its own", app.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .anyMatch(entry -> LoginActivity.class.getName().equals(entry.activityInfo.name)));
        Intent entry = Intent.makeMainActivity(new ComponentName(app, LoginActivity.class));
        // setup() runs create, start, resume and visible, so the views exist and take clicks.
        Activity login = Robolectric.buildActivity(LoginActivity.class, entry).setup().get();

        login.findViewById(R.id.btn_doc).performClick();
        assertEquals(DocActivity.class.getName(), nextStarted(login));

        // Two different buttons lead to the same desktop screen.
        login.findViewById(R.id.btn_baihe).performClick();
        assertEquals(ZGJPlatformDesktop.class.getName(), nextStarted(login));
        login.findViewById(R.id.btn_app).performClick();
        assertEquals(ZGJPlatformDesktop.class.getName(), nextStarted(login));

        login.findViewById(R.id.btn_camera).performClick();
        assertEquals(CameraAutoPlatformActivity.class.getName(), nextStarted(login));
        // The exact value written to the static mac address field is checked, along with a use
        // count of 10 set on jsToBean's params.
        assertEquals("E07DEA71AB8D", RequestConfiger.macAddress);
        assertEquals(10, RequestConfiger.jsToBean.getParamObj().getUseTimes());
    }
}
