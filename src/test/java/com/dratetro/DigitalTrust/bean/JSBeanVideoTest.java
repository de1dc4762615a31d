/*
 * Drives the page's userVideo request through PageRig with camera and audio permissions granted.
 * The bridge must start the system video camera, and the test writes a clip to the Uri the camera
 * intent asks for before returning a result. A cancelled capture must upload nothing, while a
 * recorded one must upload exactly once with the apply code and the clip bytes, and the thumbnail
 * callback gets the uploaded file's path. With an empty apply code the page is told of a refusal.
 */
package com.dratetro.DigitalTrust.bean;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dratetro.DigitalTrust.PageRig;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;

/** UserVideo: the system camera records a clip; it is compressed, uploaded and shown to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class JSBeanVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    private ShadowActivity.IntentForResult capture() {
        // Takes the next activity the page started for result and requires it to be the
        // video-capture intent.
        ShadowActivity.IntentForResult started = shadowOf(rig.activity()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        return started;
    }

    @Test
    public void recordedClipIsUploadedAndACancelledOneIsNot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        rig = PageRig.start();
        // The upload URL comes from the test server's page URLs and the token from a new account
        // there; the same request is sent twice below.
        String json = request("userVideo", "", "uploadVideo", rig.server().pageUrls().get("uploadVideo"),
                "token", rig.server().addAccount("zhangsan", "", false), "applyCode", "A-100");

        rig.call(json);
        // A cancelled capture comes back with no intent.
        shadowOf(rig.activity()).receiveResult(capture().intent, Activity.RESULT_CANCELED, null);

        rig.call(json);
        Intent camera = capture().intent;
        byte[] clip = "a recorded clip".getBytes();
        // The clip is written through the Uri the camera intent names as EXTRA_OUTPUT; the result
        // intent below is empty, so this is where the recording is read from.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(clip);
        }
        shadowOf(rig.activity()).receiveResult(camera, Activity.RESULT_OK, new Intent());

        JsonObject shown = rig.answer("thumbnailCallBack").getAsJsonObject("data");
        assertEquals("1", shown.get("isVideo").getAsString());
        // Exactly one upload shows that the cancelled call uploaded nothing.
        assertEquals(1, rig.server().uploads().size());
        JsonObject upload = rig.server().uploads().get(0);
        assertEquals("A-100", upload.get("applyCode").getAsString());
        // The server stores the file under the fileId it replied with, and its bytes must equal
        // the clip.
        assertArrayEquals(clip, rig.server().file(upload.getAsJsonObject("reply").get("fileId").getAsString()));
        assertEquals(upload.getAsJsonObject("reply").get("filePath").getAsString(), shown.get("imgUrl").getAsString());
    }

    @Test
    public void refusedUploadIsReportedToThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        rig = PageRig.start();
        rig.call(request("userVideo", "", "uploadVideo", rig.server().pageUrls().get("uploadVideo"),
                "token", rig.server().addAccount("zhangsan", "", false), "applyCode", ""));
        Intent camera = capture().intent;
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("a recorded clip".getBytes());
        }
        shadowOf(rig.activity()).receiveResult(camera, Activity.RESULT_OK, new Intent());

        JsonObject refused = rig.answer("thumbnailCallBack");
        assertEquals("1", refused.get("code").getAsString());
        assertEquals("缺少必填参数", refused.get("msg").getAsString());
        // No upload reaches the server.
        assertEquals(0, rig.server().uploads().size());
    }
}
