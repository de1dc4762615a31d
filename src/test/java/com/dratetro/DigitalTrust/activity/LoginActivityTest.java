package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

/** The test entry screen, opened through its manifest entry: each button opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Intent entry = new Intent().setClassName(app, LoginActivity.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(entry, 0));
        Activity login = Robolectric.buildActivity(LoginActivity.class, entry).setup().get();

        login.findViewById(R.id.btn_doc).performClick();
        assertEquals(DocActivity.class.getName(), nextStarted(login));

        login.findViewById(R.id.btn_baihe).performClick();
        assertEquals(ZGJPlatformDesktop.class.getName(), nextStarted(login));
        login.findViewById(R.id.btn_app).performClick();
        assertEquals(ZGJPlatformDesktop.class.getName(), nextStarted(login));

        login.findViewById(R.id.btn_camera).performClick();
        assertEquals(CameraAutoPlatformActivity.class.getName(), nextStarted(login));
        assertEquals("E07DEA71AB8D", RequestConfiger.macAddress);
        assertEquals(10, RequestConfiger.jsToBean.getParamObj().getUseTimes());
    }
}
