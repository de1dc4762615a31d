/*
 * Checks that AppTool.checkHaveLock reports the gesture lock as on, and then as off, for the
 * account saved in local storage, reading each answer from the server that setUp starts. The
 * checkHaveLock helper collects the callback's three arguments into an array and drives the main
 * looper until the first one arrives. Tests call it only after setUp has started the server and
 * pointed the activity's settings at it.
 */
package com.dratetro.DigitalTrust.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.bean.LockBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The gesture-lock setting of the signed-in account, as the app asks the platform for it when it
 * comes back to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppToolTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInSettings.pointAt(activity, server);
        // The field is static and keeps its value across tests, so it is set again before each
        // one.
        BaseSetting.widsomSeal_App_platform = 1;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private Object[] checkHaveLock() throws InterruptedException {
        // Slot 0 holds the ok flag, slot 1 the message and slot 2 the bean; while slot 0 is still
        // null, no answer has come.
        final Object[] result = new Object[3];
        AppTool.checkHaveLock(activity, (ok, msg, bean) -> {
            result[0] = ok;
            result[1] = msg;
            result[2] = bean;
        });
        // Polls at most 500 times at 10 ms, about 5 s. Each pass idles the main looper so that a
        // callback posted to it can run. If nothing arrives, the assert below fails with "no
        // answer".
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result[0]);
        return result;
    }

    @Test
    public void lockOnAndOffAreRead() throws Exception {
        server.addAccount("zhangsan", "gesture", true);
        WisdomSharedPreferencesTools.saveStorage(activity, "account", "zhangsan");
        Object[] on = checkHaveLock();
        assertTrue(String.valueOf(on[1]), (Boolean) on[0]);

        // The lock is changed on the server only, so the second check must fetch the new state
        // rather than reuse the first answer.
        server.setLock("zhangsan", false);
        Object[] off = checkHaveLock();
        assertFalse((Boolean) off[0]);
        // an answered "off", not a failed request
        assertNotNull(off[2]);
        assertFalse(((LockBean) off[2]).isData());
    }
}
