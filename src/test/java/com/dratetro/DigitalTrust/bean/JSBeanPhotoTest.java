/*
 * Tests the page's photo calls end to end on Robolectric: getCamera and takePhoto through
 * MyCameraActivity, documentPhoto through CameraPhotoActivity, getMutilCamera through
 * CameraActivity, getAlbum through the PictureSelector picker and UCrop, and the WebView's file
 * input through the system picker. ShadowPictureCamera provides a back camera whose pictures are
 * real JPEGs. Each screen the main activity starts is built by hand from its intent and tapped,
 * and its result is handed back. Answers are read by callback name from the rig, and photos are
 * checked by decoding their Base64 JPEG and measuring it.
 */
package com.dratetro.DigitalTrust.bean;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.LoadAppActivity;
import com.dratetro.DigitalTrust.activity.MyCameraActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraPhotoActivity;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Photos for the page, from the page's call through the camera screens or the pickers to its callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})
// Native graphics so that the photos are real JPEGs; BitmapFactory then needs --add-opens java.base/java.io.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JSBeanPhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @Before
    public void setUp() throws Exception {
        // The back camera is registered before the rig starts, so the camera screens find one when
        // they open.
        ShadowPictureCamera.addBackCamera();
        // READ_MEDIA_IMAGES is granted alongside the older storage permissions for the album
        // picker's image reads.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_MEDIA_IMAGES);
        rig = PageRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /** The screen the page's call opened for a result, started as Android would. */
    private <T extends Activity> ActivityController<T> opened(Class<T> screen, int requestCode) {
        // Takes the next activity started for a result, checks its class and request code, and
        // runs it through create, start and resume with that same intent.
        ShadowActivity.IntentForResult started = shadowOf(rig.activity()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup();
    }

    /** Hands what a closed screen returned back to the main screen (as Android does). */
    private void returnResult(ActivityController<? extends Activity> screen) {
        Activity closed = screen.get();
        assertTrue(closed.isFinishing());
        // receiveResult finds the request code by the intent it is given, so the closed screen's
        // own starting intent is passed back with its result.
        shadowOf(rig.activity()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    /** The camera screens take one tap a second (ClickTimeUtils); this taps as a person would. */
    private static void tap(View button) throws InterruptedException {
        // The wait is real time, so each tap adds a full second to the test.
        Thread.sleep(1000);
        button.performClick();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart with the rig's looper idled each time; if the
        // condition is still false after that, the assertion fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            rig.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap picture(JsonObject file) {
        // The pic field holds the photo as a Base64 JPEG; it is decoded into a Bitmap so its sides
        // can be checked.
        byte[] jpeg = Base64.decode(file.get("pic").getAsString(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static File image(int width, int height) throws Exception {
        // Always card.jpg under Pictures, replaced on each call; a blank bitmap of the given size
        // compressed to JPEG at quality 90.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void getCameraAndTakePhotoSendThePhotoThenTheEndOfTheCamera() {
        rig.call(request("getCamera", "cameraCallback"));
        ActivityController<MyCameraActivity> camera = opened(MyCameraActivity.class, 1011);
        // Shoot, confirm, then end the session, in the order a user taps them.
        camera.get().findViewById(R.id.take_photo_button).performClick();
        camera.get().findViewById(R.id.tvOkPhoto).performClick();
        camera.get().findViewById(R.id.tvOverPhoto).performClick();
        // The screen's lifecycle is run to its end before reading, and the test expects the photo
        // and the end of the camera on their own callback names, not on cameraCallback.
        camera.pause().stop().destroy();
        JsonObject photo = rig.answer("takePhotoCallback");
        assertEquals("0", photo.get("code").getAsString());
        assertEquals("jpg", photo.getAsJsonObject("data").get("suffixName").getAsString());
        // the sensor is turned 90 degrees: the photo comes upright
        assertEquals(ShadowPictureCamera.PICTURE_HEIGHT, picture(photo.getAsJsonObject("data")).getWidth());
        assertEquals("0", rig.answer("endTakePhotoCallback").get("code").getAsString());

        // automatic mode: the screen shoots when the page's countdown ends
        rig.clearScripts();
        // countdownTime 1 is passed as a number; advancing the looper clock by 1500 ms below is
        // expected to let the countdown end and the shot fire.
        rig.call(request("takePhoto", "", "title", "拍摄合同", "photoType", "2", "countdownTime", 1));
        ActivityController<MyCameraActivity> auto = opened(MyCameraActivity.class, 1011);
        assertEquals("拍摄合同", ((TextView) auto.get().findViewById(R.id.tvTitle)).getText().toString());
        rig.idleFor(Duration.ofMillis(1500));
        assertTrue(auto.get().isFinishing());
        assertEquals("0", rig.answer("takePhotoCallback").get("code").getAsString());
    }

    @Test
    public void documentPhotoSendsTheDocumentPhoto() throws Exception {
        rig.call(request("documentPhoto", "documentCallback"));
        // documentPhoto starts its screen without asking for a result, so nothing is handed back;
        // the answer arrives while the screen is still open.
        Intent started = shadowOf(rig.activity()).getNextStartedActivity();
        assertEquals(CameraPhotoActivity.class.getName(), started.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CameraPhotoActivity.class, started).setup().get();
        tap(camera.findViewById(R.id.take_photo_button));
        tap(camera.findViewById(R.id.save_button));
        JsonObject photo = rig.answer("documentPhotoCallback");
        assertEquals("0", photo.get("code").getAsString());
        assertEquals(ShadowPictureCamera.PICTURE_HEIGHT, picture(photo.getAsJsonObject("data")).getWidth());
    }

    @Test
    public void getMutilCameraSendsEveryPhotoTakenAndLeavingWithoutOneSaysSo() throws Exception {
        rig.call(request("getMutilCamera", "multiCallback"));
        // The multi-photo screen is expected under request code 9.
        ActivityController<CameraActivity> camera = opened(CameraActivity.class, 9);
        TextView count = camera.get().findViewById(R.id.add_photo_number);
        for (int i = 1; i <= 2; i++) {
            tap(camera.get().findViewById(R.id.take_photo_button));
            tap(camera.get().findViewById(R.id.save_button));
            String taken = "已拍" + i + "张";
            // The counter shows how many photos were saved; waiting for it makes sure each save is
            // done before the next shot.
            waitFor(() -> taken.equals(count.getText().toString()));
        }
        tap(camera.get().findViewById(R.id.btn_sign_back));
        // Finishing is awaited rather than asserted at once, since it does not happen within the
        // tap.
        waitFor(() -> camera.get().isFinishing());
        returnResult(camera);
        JsonObject photos = rig.answer("multiCallback");
        assertEquals("0", photos.get("code").getAsString());
        JsonArray list = photos.getAsJsonArray("data");
        // Both photos are sent in one array, in order; the second is checked the same way as a
        // single photo.
        assertEquals(2, list.size());
        assertEquals(ShadowPictureCamera.PICTURE_HEIGHT, picture(list.get(1).getAsJsonObject()).getWidth());

        rig.clearScripts();
        rig.call(request("getMutilCamera", "multiCallback"));
        ActivityController<CameraActivity> empty = opened(CameraActivity.class, 9);
        tap(empty.get().findViewById(R.id.btn_sign_back));
        returnResult(empty);
        JsonObject none = rig.answer("multiCallback");
        // Leaving with no photo answers code "1" instead of an empty list.
        assertEquals("1", none.get("code").getAsString());
        assertEquals("退出拍照/相册", none.get("msg").getAsString());
    }

    @Test
    public void getAlbumSendsThePickedImageCroppedToTheAspectRatio() throws Exception {
        File card = image(160, 160);
        // Advancing the clock by a second also keeps the picker's own 600 ms guard from dropping
        // this open.
        rig.idleFor(Duration.ofSeconds(1));   // the picker ignores a second open within 600 ms of the clock's start
        // aspectRatio is sent as a string; a 160-pixel-wide image then comes back 160 by 90, since
        // 160 * 9 / 16 = 90.
        rig.call(request("getAlbum", "albumCallback", "aspectRatio", "1.75"));
        Intent started = shadowOf(rig.activity()).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity picker = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, started).setup().get();
        // the user taps the image in the gallery, then "complete"; the picker has it cropped
        PictureCommonFragment gallery = (PictureCommonFragment) picker.getSupportFragmentManager().getFragments().get(0);
        gallery.confirmSelect(LocalMedia.generateLocalMedia(picker, card.getPath()), false);
        picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        // The cropper is started by the picker, not by the main activity, so its result goes back
        // to the picker, which then answers the page.
        Intent crop = shadowOf(picker).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        JsonObject answer = rig.answer("albumCallback");
        assertEquals("0", answer.get("code").getAsString());
        Bitmap sent = picture(answer.getAsJsonObject("data"));
        // "1.75" asks for 16:9
        assertEquals(160, sent.getWidth());
        assertEquals(90, sent.getHeight());
    }

    @Test
    public void thePageFileInputGetsTheImagePickedInTheSystemPicker() throws Exception {
        File card = image(40, 40);
        // A one-slot array lets the lambda store what the page's input receives.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = value -> chosen[0] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // onShowFileChooser returns true when the app takes the callback; the picker it opens must
        // then deliver the value.
        assertTrue(shadowOf(rig.webView()).getWebChromeClient().onShowFileChooser(rig.webView(), input, params));

        ShadowActivity.IntentForResult picker = shadowOf(rig.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(LoadAppActivity.REQUEST_CODE_ALBUM, picker.requestCode);
        // The picked file comes back as the result's data URI, and the input must receive exactly
        // that one URI.
        shadowOf(rig.activity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        assertArrayEquals(new Uri[]{Uri.fromFile(card)}, chosen[0]);
    }
}
