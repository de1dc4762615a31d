/*
 * Opens MyCameraActivity against ShadowPictureCamera's back camera, with a ParamObjBean passed in
 * the "bean" extra through start(). Results come from the broadcasts recorded on the application:
 * zgjBroadcasts filters them by the ZGJ action and an extra, and assertPhotoSent checks that there
 * is exactly one photo broadcast and that its path is a real, upright JPEG. The tests cover a
 * manual shot with confirm, an automatic shot when the countdown ends, leaving during the
 * countdown, and a save that cannot be written.
 */
package com.dratetro.DigitalTrust.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.dratetro.DigitalTrust.data.RequestConfiger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * JS takePhoto starts MyCameraActivity with the page's parameters as "bean"; the photo goes back
 * by the ZGJ broadcast as "imagePath" (JSBean.sendPhoto), and closing sends "cameraExit".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPictureCamera.class)
// Native graphics so the saved JPEG is real; BitmapFactory then needs --add-opens java.base/java.io.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCameraActivityTest {

    /**
     * The broadcasts are recorded on this application's shadow, so every send is read from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The back camera must be registered before start() builds the activity that opens it.
     */
    @Before
    public void backCamera() {
        ShadowPictureCamera.addBackCamera();
    }

    /**
     * The countdown is in seconds, as the idle times below show: a value of 2 gives no photo after
     * 1 s but one after 2.5 s.
     */
    private ActivityController<MyCameraActivity> start(String photoType, int countdown) {
        JsToBean.ParamObjBean bean = new JsToBean.ParamObjBean();
        bean.setTitle("拍摄合同");
        bean.setPromptMsg("请对准文件");
        bean.setPhotoType(photoType);
        bean.setCountdownTime(countdown);
        Intent intent = new Intent(app, MyCameraActivity.class);
        intent.putExtra("bean", bean);
        // setup() drives the activity to resumed, so its views are ready for clicks.
        return Robolectric.buildActivity(MyCameraActivity.class, intent).setup();
    }

    /**
     * Keeps the order of sending; an intent counts if the extra is present, whatever its value.
     */
    private List<Intent> zgjBroadcasts(String extra) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (RequestConfiger.ZGJ_BroadcastReceiver.equals(intent.getAction()) && intent.hasExtra(extra)) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The one photo broadcast: an upright JPEG saved in the camera folder. */
    private void assertPhotoSent() {
        // Exactly one is required, so a second send for the same shot fails here.
        List<Intent> photos = zgjBroadcasts(MyCameraActivity.KEY_IMAGE_PATH);
        assertEquals(1, photos.size());
        File photo = new File(photos.get(0).getStringExtra(MyCameraActivity.KEY_IMAGE_PATH));
        // The file must sit in DCIM/Camera on external storage and be named IMG_ followed by 8
        // digits, an underscore, 6 digits and .jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), photo.getParentFile());
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight from the header without allocating
        // pixels, but the file must still be a valid JPEG.
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        // Width and height are swapped relative to the shadow camera's picture size, so the saved
        // image was turned a quarter turn.
        assertEquals(ShadowPictureCamera.PICTURE_HEIGHT, bounds.outWidth);
        assertEquals(ShadowPictureCamera.PICTURE_WIDTH, bounds.outHeight);
    }

    @Test
    public void photoTakenAndConfirmedIsSavedAndSentToThePage() {
        ActivityController<MyCameraActivity> controller = start("1", 0);
        MyCameraActivity activity = controller.get();
        assertEquals("拍摄合同", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        // The shot is taken, confirmed with tvOkPhoto and ended with tvOverPhoto; the broadcast is
        // checked only after all three clicks.
        activity.findViewById(R.id.take_photo_button).performClick();
        activity.findViewById(R.id.tvOkPhoto).performClick();
        activity.findViewById(R.id.tvOverPhoto).performClick();

        assertTrue(activity.isFinishing());
        assertPhotoSent();
        // "cameraExit" is sent once, with the value "2", as the activity is torn down.
        controller.pause().stop().destroy();
        List<Intent> exits = zgjBroadcasts("cameraExit");
        assertEquals(1, exits.size());
        assertEquals("2", exits.get(0).getStringExtra("cameraExit"));
    }

    @Test
    public void autoModeShootsWhenTheCountdownEnds() {
        MyCameraActivity activity = start("2", 2).get();
        // After 1 s of a 2 s countdown, nothing has been sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, zgjBroadcasts(MyCameraActivity.KEY_IMAGE_PATH).size());

        // At 2.5 s in total the countdown is over, so the shot is taken and sent and the screen
        // finishes, all without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
        assertPhotoSent();
    }

    @Test
    public void backDuringTheCountdownTakesNoPhoto() {
        ActivityController<MyCameraActivity> controller = start("2", 2);
        // Back is pressed and the activity is destroyed before the clock moves; 3 s later, the
        // countdown must not have fired.
        controller.get().findViewById(R.id.ivBack).performClick();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, zgjBroadcasts(MyCameraActivity.KEY_IMAGE_PATH).size());
    }

    @Test
    public void photoThatCannotBeSavedIsNotSent() throws Exception {
        // a file where the camera folder's parent should be: nothing can be written there
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile());
        // With a 1 s countdown, 1.5 s is enough to shoot; the screen still finishes, but no image
        // path goes out.
        MyCameraActivity activity = start("2", 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
        assertEquals(0, zgjBroadcasts(MyCameraActivity.KEY_IMAGE_PATH).size());
    }
}
