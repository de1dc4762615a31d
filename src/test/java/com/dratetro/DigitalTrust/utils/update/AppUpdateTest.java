/*
 * Runs the update path through PageRig. With a newer version set on the server, a page-finished
 * event must lead to checkVersionPopCallback carrying the message and download URL. The page's
 * updateVersion with that URL must then start an install intent whose content matches the bytes
 * served. Afterwards the product is dropped on the server, and a checkVersion call must pass the
 * server's error code and message to versionCallback unchanged.
 */
package com.dratetro.DigitalTrust.utils.update;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dratetro.DigitalTrust.PageRig;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * On the first page load the app asks the update server and offers a newer version to the
 * page (checkVersionPopCallback); the page's updateVersion downloads it and hands it to the
 * installer; an error answer's message reaches the page readable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void firstPageLoadOffersTheNewerVersionAndUpdateVersionInstallsIt() throws Exception {
        byte[] apk = "new version of the app".getBytes("UTF-8");
        rig = PageRig.start();
        rig.server().setLatestVersion("2.1.0", "修复了盖章照片上传的问题", apk);
        // Calls onPageFinished directly on the WebView's client with the app page URL, as a real
        // load would, to set off the first-load check.
        shadowOf(rig.webView()).getWebViewClient().onPageFinished(rig.webView(), rig.server().url() + "/app/");
        JsonObject offer = rig.answer("checkVersionPopCallback").getAsJsonObject("data");
        assertEquals("修复了盖章照片上传的问题", offer.get("versionMessage").getAsString());
        String url = offer.get("versionUrl1").getAsString();

        // The callback name is empty, so the test waits on the started activity rather than on a
        // page answer.
        rig.call(request("updateVersion", "", "isUpdate", true, "versionUrl1", url));
        Intent install = null;
        // Every 10 ms for up to 10 s, idles the looper and checks the activity's started intents,
        // stopping at the first one found.
        for (long end = System.currentTimeMillis() + 10_000; install == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            rig.idle();
            install = shadowOf(rig.activity()).getNextStartedActivity();
        }
        assertNotNull("the installer was not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read-URI grant the installer could not open the content URI. The block below
        // reads that URI back through the content resolver and compares it byte for byte.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            assertArrayEquals(apk, out.toByteArray());
        }

        // the update server answers an error: the page gets its message as the server wrote it
        rig.server().dropProduct("30007");
        rig.call(request("checkVersion", "versionCallback"));
        JsonObject error = rig.answer("versionCallback");
        assertEquals("-1", error.get("code").getAsString());
        assertEquals("产品不存在", error.get("msg").getAsString());
    }
}
