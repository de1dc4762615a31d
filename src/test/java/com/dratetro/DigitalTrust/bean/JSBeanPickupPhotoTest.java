/*
 * Tests the page's pickupPhotography call, which opens a camera screen for extra photos of an
 * application, uploads each saved photo to the rig's server and sends the page a thumbnail answer.
 * The screen depends on the static BaseSetting.widsomSeal_App_platform: at 1 it is
 * CameraAddPhotoActivity, at 2 CameraAutoPlatformAddActivity, both started for a result under code
 * 82. setUp only adds the camera and grants permissions; each test sets the platform and only then
 * starts the rig, and tearDown puts the platform back to 1. Uploads are awaited by polling the
 * server, then compared with the thumbnail the page received.
 */
package com.dratetro.DigitalTrust.bean;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.view.View;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.sign.CameraAddPhotoActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraAutoPlatformAddActivity;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.dratetro.DigitalTrust.data.Constants;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

/** PickupPhotography: the extra photos of a use application, uploaded and shown to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})
// Native graphics so that the photos are real JPEGs; BitmapFactory then needs --add-opens java.base/java.io.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JSBeanPickupPhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @Before
    public void setUp() {
        ShadowPictureCamera.addBackCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
        // The field is static and outlives the test, so it is reset for tests that start the rig
        // without setting it.
        BaseSetting.widsomSeal_App_platform = 1;
    }

    /** The page asks for extra photos of application A-100: three allowed, one taken already. */
    private String pickup() {
        // The token belongs to an account the rig's server has just added, with an empty second
        // argument and false as passed.
        String token = rig.server().addAccount("zhangsan", "", false);
        // pickupPhotoNum 3 with usedTimes 1 leaves 3 - 1 = 2 photos, which is why the phone test
        // takes two and gets no third.
        return request("pickupPhotography", "", "uploadPhotoUrl", rig.server().pageUrls().get("uploadPhotoUrl"),
                "token", token, "applyCode", "A-100", "sealId", "S-1", "replenishState", "1", "replenishCode", "R-7",
                "pickupPhotoNum", 3, "usedTimes", 1);
    }

    private <T extends Activity> T opened(Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(rig.activity()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(82, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private void closed(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(rig.activity()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The camera screens take one tap a second (ClickTimeUtils); this taps as a person would. */
    private static void tap(View button) throws InterruptedException {
        Thread.sleep(1000);
        button.performClick();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds plus idle time, twice the wait of the other
        // photo tests.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            rig.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A thumbnail the page was sent: the uploaded photo as the server keeps it. */
    private void assertUploaded(int count) {
        // count is 1-based, so the newest upload sits at count - 1; the thumbnail's imgUrl must be
        // the filePath the server replied with for it.
        JsonObject shown = rig.answer("thumbnailCallBack");
        assertEquals("0", shown.get("code").getAsString());
        assertEquals(count, rig.server().uploads().size());
        JsonObject upload = rig.server().uploads().get(count - 1);
        assertEquals("A-100", upload.get("applyCode").getAsString());
        assertEquals("5", upload.get("fileState").getAsString());
        assertEquals(upload.getAsJsonObject("reply").get("filePath").getAsString(),
                shown.getAsJsonObject("data").get("imgUrl").getAsString());
    }

    @Test
    public void onThePhoneThePhotosAreUploadedUpToTheLimit() throws Exception {
        rig = PageRig.start();
        rig.call(pickup());
        CameraAddPhotoActivity camera = opened(CameraAddPhotoActivity.class);
        for (int i = 1; i <= 2; i++) {
            // Earlier thumbnail answers are cleared so assertUploaded reads the one for this
            // photo.
            rig.clearScripts();
            tap(camera.findViewById(R.id.take_photo_button));
            tap(camera.findViewById(R.id.save_button));
            // The loop variable is copied into an effectively final local for the lambda.
            int n = i;
            waitFor(() -> rig.server().uploads().size() == n);
            assertUploaded(n);
        }
        // the limit of three is reached: no third shot
        tap(camera.findViewById(R.id.take_photo_button));
        // The confirm bar stays hidden after the tap, so no third photo can be saved.
        assertEquals(View.GONE, camera.findViewById(R.id.ll_confirm_layout).getVisibility());
        tap(camera.findViewById(R.id.btn_sign_back));
        closed(camera);
        JsonObject done = rig.answer("pickupPhotographyCallback");
        assertEquals("0", done.get("code").getAsString());
    }

    @Test
    public void onTheDeskPlatformThePhotoIsUploadedAndLeavingWithoutOneCancels() throws Exception {
        // The platform must be set before PageRig.start so the call opens the desk screen.
        BaseSetting.widsomSeal_App_platform = 2;
        rig = PageRig.start();
        rig.call(pickup());
        CameraAutoPlatformAddActivity camera = opened(CameraAutoPlatformAddActivity.class);
        tap(camera.findViewById(R.id.lin_add_take_photo_btn));
        tap(camera.findViewById(R.id.btn_take_photo_ok));
        waitFor(() -> rig.server().uploads().size() == 1);
        assertUploaded(1);
        tap(camera.findViewById(R.id.btn_sign_back));
        closed(camera);
        assertEquals("0", rig.answer("pickupPhotographyCallback").get("code").getAsString());

        rig.clearScripts();
        rig.call(pickup());
        CameraAutoPlatformAddActivity again = opened(CameraAutoPlatformAddActivity.class);
        tap(again.findViewById(R.id.btn_sign_back));
        closed(again);
        JsonObject cancelled = rig.answer("pickupPhotographyCallback");
        // Leaving the desk screen without a photo answers code "100" rather than "0".
        assertEquals("100", cancelled.get("code").getAsString());
        assertEquals("取消补拍", cancelled.get("msg").getAsString());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void onATallScreenTheDeskPreviewRuns() throws Exception {
        BaseSetting.widsomSeal_App_platform = 2;
        rig = PageRig.start();
        rig.call(pickup());
        CameraAutoPlatformAddActivity camera = opened(CameraAutoPlatformAddActivity.class);
        // no preview size of the camera has the screen's 20:9
        ShadowPictureCamera.surfaceCreated(camera);
        Camera device = ReflectionHelpers.getField(camera, "mCamera");
        assertTrue(shadowOf(device).isPreviewing());
    }

    @Test
    public void aDeskPhotoThatCannotBeSavedCanBeRetaken() throws Exception {
        BaseSetting.widsomSeal_App_platform = 2;
        rig = PageRig.start();
        rig.call(pickup());
        CameraAutoPlatformAddActivity camera = opened(CameraAutoPlatformAddActivity.class);
        // Constants.cameraPath is static, so it is saved here and restored in finally even if a
        // wait fails.
        String cameraPath = Constants.cameraPath;
        // a file where the camera folder's parent should be: nothing can be written there
        File blocked = new File(app.getFilesDir(), "blocked");
        assertTrue(blocked.createNewFile());
        Constants.cameraPath = new File(blocked, "Camera").getPath();
        try {
            tap(camera.findViewById(R.id.lin_add_take_photo_btn));
            tap(camera.findViewById(R.id.btn_take_photo_ok));
            // After the failed save the function bar returns so the user can shoot again; the
            // confirm bar must be gone and nothing may reach the server.
            waitFor(() -> camera.findViewById(R.id.ll_function_layout).getVisibility() == View.VISIBLE);
        } finally {
            Constants.cameraPath = cameraPath;
        }
        assertEquals(View.GONE, camera.findViewById(R.id.photo_confirm_layout).getVisibility());
        assertEquals(0, rig.server().uploads().size());
    }
}
