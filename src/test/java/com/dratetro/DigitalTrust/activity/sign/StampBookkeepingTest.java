/*
 * Checks the app's bookkeeping with the server across a page-driven stamp, the auto-platform desk
 * screen's seal list, and uses that need a remote approval. setUp sets the platform setting to 2,
 * turns Bluetooth on with a fixed address and puts a ZGJ machine in reach. It gives the
 * application two seals: SEAL_ID with 3 uses, and SEAL_2 with 2 uses, a red PNG image and the
 * machine and desk bound to it. tearDown sets the static platform setting back to 1 before closing
 * the rig. The single test runs in order, and each step relies on the counts the step before left.
 */
package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import standin.device.ZgjSealDevice;

/**
 * The stamp bookkeeping with the server: a stamp the page asks for (linkLefty, onSeal,
 * disconnectLefty), the seal list with its images and the seal permission of BaseActivity, and a
 * use that needs a remote approval, once granted and once refused (the page's remoteResult).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class}, qualifiers = "w640dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampBookkeepingTest {

    // The Bluetooth address set in setUp without its colons, given to the server as the desk
    // SEAL_2's machine belongs to.
    private static final String DESK = "001122AABBCC";
    private static final String SEAL_2 = "SEAL-02";

    private SealRig rig;
    private ZgjSealDevice machine;

    @Before
    public void setUp() throws Exception {
        BaseSetting.widsomSeal_App_platform = 2;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
        rig = SealRig.start();
        machine = rig.device(new ZgjSealDevice("ZGJ", SealRig.MAC));
        rig.seal(3);
        // A plain red 24x12 PNG, so the seal list's image can be checked by one pixel.
        Bitmap image = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        rig.server().addSeal(SealRig.APPLY_CODE, SEAL_2, "财务专用章", 2, png.toByteArray());
        // Binds SEAL_2 to the machine's MAC without colons, as device type ZGJ on DESK.
        rig.server().setSealMachine(SEAL_2, SealRig.MAC.replace(":", ""), "ZGJ", DESK);
    }

    @After
    public void tearDown() throws Exception {
        BaseSetting.widsomSeal_App_platform = 1;
        rig.close();
    }

    // Takes and confirms a photo, then waits for the uploads-th thumbnailCallBack; uploads counts
    // this test's photos so far.
    private void photograph(CameraAutoPlatformActivity desk, int uploads) {
        rig.tap(desk.findViewById(R.id.take_photo_button));
        rig.tap(desk.findViewById(R.id.btn_take_photo_ok));
        rig.answer("thumbnailCallBack", uploads);
    }

    @Test
    public void pageStampsThenTheDeskSwitchesSealAndAsksForApprovalOfEachUse() {
        rig.call("linkLefty", "linkCallback", rig.params("deviceType", "ZGJ"));
        rig.answer("linkCallback", 1);
        machine.setLocked(false);
        // onSeal is sent with an empty callback; its result comes back on stampCallback.
        rig.call("onSeal", "", rig.params("deviceType", "ZGJ", "onSealType", 1));
        JsonObject stamped = rig.answer("stampCallback", 1);
        assertEquals("0", stamped.get("code").getAsString());
        assertEquals("盖章成功", stamped.get("msg").getAsString());
        // This stamp is counted by the machine but leaves SEAL_ID at 3 uses, as checked further
        // down.
        assertEquals(1, machine.getStampsDone());
        rig.call("disconnectLefty", "unlinkCallback", rig.params("deviceType", "ZGJ"));
        assertEquals("0", rig.answer("unlinkCallback", 1).get("code").getAsString());
        assertFalse(machine.isConnected());

        rig.call("linkLefty", "linkCallback", rig.params("deviceType", "ZGJ"));
        // The second link answers on linkCallback again, so the wait is for its second call.
        rig.answer("linkCallback", 2);
        // platform with photoGraph and remotePush "1" and sealCount 2 opens
        // CameraAutoPlatformActivity.
        rig.call("platform", "", rig.params("deviceType", "ZGJ", "photoGraph", "1", "remotePush", "1", "sealCount", 2));
        ActivityController<CameraAutoPlatformActivity> screen = rig.screen(CameraAutoPlatformActivity.class);
        CameraAutoPlatformActivity desk = screen.get();

        // the seal list: both seals of the application, with their counts and images; the other one is chosen
        rig.tap(desk.findViewById(R.id.to_switch));
        // Waits for a dialog that holds mRadioGroup, so an earlier or unrelated dialog is not
        // taken for the seal list.
        rig.until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.mRadioGroup) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        // The text view showing the seal's name sits on its card; its parent gives access to that
        // card's count and image.
        View card = (View) SealRig.find(list.getWindow().getDecorView(), "财务专用章").getParent();
        assertEquals("2", ((TextView) card.findViewById(R.id.tv_plat_remain_number)).getText().toString());
        ImageView sealImage = card.findViewById(R.id.iv_image);
        // The image arrives later than the list, so the test waits for it before reading its
        // pixel.
        rig.until(() -> sealImage.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) sealImage.getDrawable()).getBitmap().getPixel(0, 0));
        RadioGroup pages = list.findViewById(R.id.mRadioGroup);
        // Two pages in the list; iv_right moves to the next one before submit chooses the seal.
        assertEquals(2, pages.getChildCount());
        rig.tap(list.findViewById(R.id.iv_right));
        rig.tap(list.findViewById(R.id.btn_submit));
        // contentEquals because getText() returns a CharSequence.
        rig.until(() -> "财务专用章".contentEquals(((TextView) desk.findViewById(R.id.tv_sealName)).getText()));
        assertEquals("2", ((TextView) desk.findViewById(R.id.tv_plat_remain_number)).getText().toString());

        // a use that needs approval: notice sent, the approver grants it, then it is counted and stamped
        rig.server().requireApproval(SealRig.USE_ID);
        // The first photo of the test, so one upload is expected.
        photograph(desk, 1);
        rig.tap(desk.findViewById(R.id.to_sign_button));
        // The server listening on USE_ID shows the approval request was sent; no stamp happens
        // while the state is "waiting".
        rig.until(() -> rig.server().isListening(SealRig.USE_ID));
        assertEquals("waiting", rig.server().approvalState(SealRig.USE_ID));
        assertEquals(1, machine.getStampsDone());
        rig.server().approve(SealRig.USE_ID);
        // Once approved, the stamp is made and SEAL_2 falls from 2 to 1 use, while SEAL_ID stays
        // at 3.
        assertEquals("盖章成功", rig.answer("platformCallback", 1).get("msg").getAsString());
        assertEquals(2, machine.getStampsDone());
        assertEquals(1, rig.server().surplusTimes(SEAL_2));
        assertEquals(3, rig.server().surplusTimes(SealRig.SEAL_ID));

        // the next use is refused: the page passes the refusal on, nothing is counted or stamped
        rig.server().requireApproval(SealRig.USE_ID);
        photograph(desk, 2);
        rig.tap(desk.findViewById(R.id.to_sign_button));
        // Waits for the new approval request before the server refuses it.
        rig.until(() -> "waiting".equals(rig.server().approvalState(SealRig.USE_ID)));
        rig.server().refuse(SealRig.USE_ID);
        // remoteResult with result "2" hands the refusal to the app, which answers
        // platformCallback with code "1".
        rig.call("remoteResult", "", "result", "2");
        JsonObject refused = rig.answer("platformCallback", 2);
        assertEquals("1", refused.get("code").getAsString());
        assertEquals("用印被拒绝", refused.get("msg").getAsString());
        // The refusal closes the screen and drops the machine's link, with no new stamp and no
        // change to SEAL_2's uses.
        rig.until(desk::isFinishing);
        assertFalse(machine.isConnected());
        assertEquals(2, machine.getStampsDone());
        assertEquals(1, rig.server().surplusTimes(SEAL_2));
        // Every upload carries SEAL_2, because the seal was switched before the first photo.
        assertTrue(rig.server().uploads().stream().allMatch(u -> SEAL_2.equals(u.get("sealId").getAsString())));
    }
}
