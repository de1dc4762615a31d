/*
 * Drives the start screen through PageRig, with PageRig's WebView shadow installed so the test can
 * read loaded URLs and calls to the page bridge. The first test launches a prepared rig, opens the
 * agreement link, then accepts the first-run dialog, and waits for the init callback that the app
 * sends to the page. The second test clears the active network before starting and checks that the
 * bundled error page loads instead. Each test assigns rig, and tearDown closes it.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.JSBean;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: first-run agreement, the page from the ipConfig setting, the offline page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class LoadAppActivityTest {
    /**
     * The same Application is used for permission grants, preference reads and the SDK manager
     * check.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void firstRunAsksForAgreementThenStartsServicesAndLoadsThePage() throws Exception {
        // The page loads at once, before the agreement is accepted, and the bridge registered for
        // it must be a JSBean.
        rig = PageRig.prepare().launch();
        assertEquals(rig.server().url() + "/app/#/pages/login/login", shadowOf(rig.webView()).getLastLoadedUrl());
        assertTrue(rig.bridge() instanceof JSBean);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The agreement link must start AgreementActivity with its title extra, and
        // resolveActivity also proves the manifest declares that screen.
        dialog.findViewById(R.id.tvagreement).performClick();
        Intent agreement = shadowOf(rig.activity()).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertNotNull(app.getPackageManager().resolveActivity(agreement, 0));

        // Accepting is tested with storage access already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Accepting clears the first-run flag and hands this Application to the SDK manager.
        assertFalse(WisdomSharedPreferencesTools.getFirstMarkWithAgreement(app));
        assertSame(app, YxdSDKManager.getInstance().getApplication());
        // 3 s after agreeing, the app tells the page about itself
        rig.idleFor(Duration.ofSeconds(3));
        JsonObject info = rig.answer("appInitInfoCallBack");
        assertEquals("0", info.get("code").getAsString());
        assertEquals(DeviceIdUtils.getDeviceID(app), info.getAsJsonObject("data").get("device_serialNumber").getAsString());
    }

    @Test
    public void offlineStartShowsTheErrorPageFromTheAssets() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline when the screen starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        rig = PageRig.start();
        assertEquals("file:///android_asset/main/requestError.html", shadowOf(rig.webView()).getLastLoadedUrl());
        // open throws if the asset is absent, so this proves the error page ships with the app;
        // the stream is closed at once.
        app.getAssets().open("main/requestError.html").close();
        // The check passes with no dialog at all: an offline start must not leave the agreement
        // dialog showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
