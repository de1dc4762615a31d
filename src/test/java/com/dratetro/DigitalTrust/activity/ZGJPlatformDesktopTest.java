/*
 * Tests the desktop screen with the platform value 2, which setUp writes to the static BaseSetting
 * field and tearDown sets back to 1. The address field starts at the login page on the rig's
 * server, and Start sends the typed address to LoadAppActivity with "isPlatform" set; the spaces
 * around it are gone once the page loads. Settings opens ZGJPlatformSetting, while an empty
 * address shows a toast and starts nothing.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The kiosk desktop (its manifest entry) opens the platform page at the address typed, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ZGJPlatformDesktopTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // prepare() without launch: the test builds each activity itself.
        rig = PageRig.prepare();
        server = rig.server();
        // This field is static, so without the reset in tearDown later tests would still see 2.
        BaseSetting.widsomSeal_App_platform = 2;
    }

    @After
    public void tearDown() throws Exception {
        BaseSetting.widsomSeal_App_platform = 1;
        rig.close();
    }

    @Test
    public void startOpensTheAppOnTheTypedAddressAndSettingsOpensSettings() {
        Intent entry = new Intent().setClassName(app, ZGJPlatformDesktop.class.getName());
        // Fails if the manifest does not declare the desktop.
        assertNotNull(app.getPackageManager().resolveActivity(entry, 0));
        Activity desktop = Robolectric.buildActivity(ZGJPlatformDesktop.class, entry).setup().get();
        EditText address = desktop.findViewById(R.id.edit_desktop_service);
        assertEquals(server.url() + "/app/#/pages/login/login", address.getText().toString());

        // The spaces on both sides must not reach the loaded URL.
        address.setText("  " + server.url() + "/desk/#/pages/index  ");
        desktop.findViewById(R.id.btn_desktop_start).performClick();
        Intent started = shadowOf(desktop).getNextStartedActivity();
        assertEquals(LoadAppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isPlatform", false));
        // the main screen opens the page at that address
        Activity main = Robolectric.buildActivity(LoadAppActivity.class, started).setup().get();
        WebView page = main.findViewById(R.id.mWebView);
        assertEquals(server.url() + "/desk/#/pages/index", shadowOf(page).getLastLoadedUrl());

        desktop.findViewById(R.id.btn_desktop_setting).performClick();
        assertEquals(ZGJPlatformSetting.class.getName(), shadowOf(desktop).getNextStartedActivity().getComponent().getClassName());

        // With an empty field, getNextStartedActivity returns null and the toast asks for an
        // address.
        address.setText("");
        desktop.findViewById(R.id.btn_desktop_start).performClick();
        assertNull(shadowOf(desktop).getNextStartedActivity());
        assertEquals("请填写需要加载服务地址", ShadowToast.getTextOfLatestToast());
    }
}
