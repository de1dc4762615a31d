/*
 * Walks from the desktop into the settings list and checks that each of its five tiles starts one
 * screen. It then opens the update screen twice: first while the server reports nothing newer,
 * then after setLatestVersion, when the download button must appear and hand the bytes the server
 * served to the installer. The update screen works in the background, so waitUntil polls and idles
 * the main looper until each result shows up. The platform value on BaseSetting is set to 2 and
 * reset as in the desktop test.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * On the kiosk: from the desktop, the settings show one tile per system settings page plus
 * the update screen, which offers a newer version from the update server (and nothing otherwise)
 * and hands the download to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class ZGJPlatformSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        rig = PageRig.prepare();
        server = rig.server();
        BaseSetting.widsomSeal_App_platform = 2;
    }

    @After
    public void tearDown() throws Exception {
        BaseSetting.widsomSeal_App_platform = 1;
        rig.close();
    }

    /**
     * Checks for up to 10 s, idling the main looper each round so callbacks posted from background
     * work run, and sleeping 10 ms between checks; running out of time fails through the
     * assertion.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachTileOpensItsScreenAndTheUpdateScreenOffersTheNewerVersion() throws Exception {
        Activity desktop = Robolectric.buildActivity(ZGJPlatformDesktop.class,
                new Intent().setClassName(app, ZGJPlatformDesktop.class.getName())).setup().get();
        desktop.findViewById(R.id.btn_desktop_setting).performClick();
        Activity settings = Robolectric.buildActivity(ZGJPlatformSetting.class, shadowOf(desktop).getNextStartedActivity()).setup().get();
        RecyclerView tiles = settings.findViewById(R.id.rc_platform_setting);
        // The list is measured and laid out at 1280 by 400 so RecyclerView binds its view holders;
        // without a layout, findViewHolderForAdapterPosition returns null.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1280, 400);
        assertEquals(5, tiles.getAdapter().getItemCount());

        // The entries are in tile order, and null marks the tile that opens the update screen
        // instead of a system action.
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_BLUETOOTH_SETTINGS, null, Settings.ACTION_SETTINGS};
        for (int i = 0; i < actions.length; i++) {
            // Each click must start exactly one intent, because a missing or extra start would
            // shift every check that follows.
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            if (actions[i] == null) {
                assertEquals(ZGJPlatformUpdate.class.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(actions[i], started.getAction());
            }
        }

        // the kiosk is up to date: nothing to download
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The update screen asks the server by itself, and waitUntil then expects exactly one
        // recorded check.
        Activity current = Robolectric.buildActivity(ZGJPlatformUpdate.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        waitUntil(() -> server.updateChecks().size() == 1);
        // The server records each check as one string, here "30008 1.0.0".
        assertEquals("30008 1.0.0", server.updateChecks().get(0));
        // The private field "up" is read by reflection as the sign that the answer was handled,
        // after which the download button stays hidden.
        waitUntil(() -> ReflectionHelpers.getField(current, "up") != null);
        assertEquals(View.GONE, current.findViewById(R.id.btn_about_download).getVisibility());
        current.findViewById(R.id.btn_about_update).performClick();
        // With nothing newer on the server, the update button only shows this toast.
        assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());

        // a newer version on the server: shown, and downloaded for the installer
        byte[] apk = "kiosk 2.1.0".getBytes("UTF-8");
        // From here on the server answers with version 2.1.0 and these bytes as the package.
        server.setLatestVersion("2.1.0", "新版本", apk);
        // A fresh update screen is opened, so the newer answer is fetched again.
        tiles.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity update = Robolectric.buildActivity(ZGJPlatformUpdate.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View download = update.findViewById(R.id.btn_about_download);
        // The button becomes visible once an answer with a newer version arrives, and the version
        // text shows that version.
        waitUntil(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("2.1.0", ((TextView) update.findViewById(R.id.tv_about_version_update)).getText().toString());
        download.performClick();
        // A one-slot array, so the lambda can store the intent it finds.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        // The Android package MIME type, which the installer intent carries.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The content URI must read back exactly the server's bytes, which proves the download was
        // written in full.
        try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            assertArrayEquals(apk, out.toByteArray());
        }

        // The back image finishes the settings screen.
        settings.findViewById(R.id.img_platform_setting_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
