package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The kiosk desktop: the platform address to open, and the way to the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZGJPlatformDesktopTest {

    @Test
    public void startOpensTheAppOnTheTypedAddressAndSettingsOpensSettings() {
        Application app = RuntimeEnvironment.getApplication();
        WisdomSharedPreferencesTools.saveStorage(app, "ipConfig", "http://127.0.0.1:8080/app/#/pages/login/login");
        Activity desktop = Robolectric.buildActivity(ZGJPlatformDesktop.class).setup().get();
        EditText address = desktop.findViewById(R.id.edit_desktop_service);
        assertEquals("http://127.0.0.1:8080/app/#/pages/login/login", address.getText().toString());

        address.setText("  http://127.0.0.1:9090/desk  ");
        desktop.findViewById(R.id.btn_desktop_start).performClick();
        Intent started = shadowOf(desktop).getNextStartedActivity();
        assertEquals(LoadAppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isPlatform", false));
        assertEquals("http://127.0.0.1:9090/desk", started.getStringExtra("platformUrl"));

        desktop.findViewById(R.id.btn_desktop_setting).performClick();
        assertEquals(ZGJPlatformSetting.class.getName(), shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());

        address.setText("");
        desktop.findViewById(R.id.btn_desktop_start).performClick();
        assertNull(shadowOf(desktop).getNextStartedActivity());
        assertEquals("请填写需要加载服务地址", ShadowToast.getTextOfLatestToast());
    }
}
