/*
 * Checks UpdateUtil's request and reply handling against a server set up with version 2.1.0.
 * check() sends the request from UpdateUtil.getUpdateInfo through AsyncTaskUtils.getUpdateMessage
 * and waits up to about 5 s on the main looper for the reply. It then requires a <CODE> tag in the
 * reply and parses it. The version flag is "1" when versionName is older than the server's and "0"
 * when it is equal. versionName and updateHost are static fields, so tearDown restores them.
 */
package com.dratetro.DigitalTrust.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.bean.UpdateBean;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Base64;

import standin.server.StandInServer;

/**
 * The update check: the encrypted request UpdateUtil builds, sent as the app sends it, and the
 * server's encrypted answer parsed into an UpdateBean.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.setLatestVersion("2.1.0", "修复了盖章照片上传的问题", new byte[]{1, 2, 3});
        BaseSetting.updateHost = server.url();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BaseSetting.versionName = "1.0.0";
        BaseSetting.updateHost = null;
    }

    private UpdateBean check() throws InterruptedException {
        final String[] reply = new String[1];
        AsyncTaskUtils.getUpdateMessage("https://update.example/checkAuthAndCheckUpgrade", UpdateUtil.getUpdateInfo(context),
                (ok, text) -> reply[0] = ok ? text : "failed: " + text);
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the reply as the message when no reply came within the wait or when the reply
        // has no <CODE> tag.
        assertTrue(reply[0], reply[0] != null && reply[0].contains("<CODE>"));
        return UpdateUtil.parsingUpdateData(reply[0]);
    }

    @Test
    public void newerVersionIsOfferedAndCurrentOneIsNot() throws Exception {
        // 1.0.0 is below the server's 2.1.0, so version must be "1" and versionUrl1 must name the
        // 2.1.0 file on this server.
        BaseSetting.versionName = "1.0.0";
        UpdateBean up = check();
        assertEquals("0", up.code);
        assertEquals("1", up.version);
        assertEquals("2.1.0", up.newVersion);
        assertEquals("修复了盖章照片上传的问题", up.versionMessage);
        assertTrue(up.versionUrl1, up.versionUrl1.startsWith(server.url()) && up.versionUrl1.endsWith("2.1.0.apk"));

        // Matches the server's version, so the flag is "0" and no download URL is given.
        BaseSetting.versionName = "2.1.0";
        up = check();
        assertEquals("0", up.code);
        assertEquals("0", up.version);
        assertNull(up.versionUrl1);
    }

    @Test
    public void errorAnswerGivesItsMessage() {
        // the server's error answer: code and a GBK text in Base64, nothing encrypted
        String msg = Base64.getEncoder().encodeToString("产品不存在".getBytes(Charset.forName("GBK")));
        // The MSG text must be Base64-decoded and read as GBK to match. version stays null because
        // the answer holds no version data.
        UpdateBean up = UpdateUtil.parsingUpdateData("<EasysignBegin><CODE>1</CODE><MSG>" + msg + "</MSG><EasysignEnd>");
        assertEquals("1", up.code);
        assertEquals("产品不存在", up.msg);
        assertNull(up.version);
    }
}
