/*
 * Drives a ZGJ-MS seal machine through the page bridge and checks the machine's state, the
 * CameraZgjActivity stamping screen and the server's bookkeeping. setUp starts a SealRig with the
 * machine in reach, a seal with four uses left and ZGJ-MS as the device type of every params().
 * tearDown closes the rig so drivers and statics don't carry into the next test. ask() wraps each
 * bridge call. The long test depends on its own order: link, test stamp, lock, unlock, rename,
 * stretch and retract, then a single and a cross-page stamp session, then a batch session on a
 * fresh link.
 */
package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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

import standin.device.SealDevices;
import standin.device.ZgjSealDevice;

/** The page drives the ZGJ-MS seal machine and its stamping screen (CameraZgjActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraZgjActivityTest {

    // Rebuilt by setUp for each test and closed in tearDown; holds the page, the server and the
    // seal devices.
    private SealRig rig;
    // The same object the rig put in reach, so the test can read its lock, seal-out, cross-mode
    // and stamp counts and press it as a person would.
    private ZgjSealDevice machine;

    @Before
    public void setUp() throws Exception {
        rig = SealRig.start();
        // SealRig.MAC is also what params() sends, with its colons stripped, as macAddress.
        machine = rig.device(new ZgjSealDevice("ZGJ-MS", SealRig.MAC));
        // Four uses left: the server shows 2 after the single and cross-page stamps, and still 2
        // after the batch, whose reports carry batchUsedTimes 0.
        rig.seal(4);
        // Must come before any params() call, because params() adds deviceType only once it is
        // set.
        rig.deviceType("ZGJ-MS");
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    // Sends one request answered on methods + "Callback", with the session defaults plus the given
    // pairs, then returns that callback's latest call as {code, msg, data}. Clearing the scripts
    // first stops an earlier answer with the same name from being read, since the answer is read
    // at once, without SealRig.answer's wait.
    private JsonObject ask(String methods, Object... paramObj) {
        rig.page().clearScripts();
        rig.call(methods, methods + "Callback", rig.params(paramObj));
        return rig.page().answer(methods + "Callback");
    }

    @Test
    public void linkToAMachineOutOfReachIsRefused() {
        // With the machine out of reach, the link attempt finds no device and answers with the
        // machine's NOT_FOUND code.
        SealDevices.takeOutOfReach(machine);
        JsonObject link = ask("bluetoothLink");
        assertEquals(ZgjSealDevice.NOT_FOUND, link.get("code").getAsString());
        assertEquals("未找到设备", link.get("msg").getAsString());
    }

    @Test
    public void pageDrivesTheMachineAndStampsSinglyCrossPageAndInBatch() throws Exception {
        // Code "0" is success in the page's answer format; linking leaves the machine connected.
        assertEquals("0", ask("linkLefty").get("code").getAsString());
        assertTrue(machine.isConnected());

        JsonObject test = ask("testStamp");
        assertEquals("0", test.get("code").getAsString());
        assertFalse(machine.isLocked());

        JsonObject lock = ask("lockSeal");
        assertEquals("锁章成功", lock.get("msg").getAsString());
        assertTrue(machine.isLocked());

        JsonObject unlock = ask("unlockPrint");
        assertEquals("解锁成功", unlock.get("msg").getAsString());
        assertFalse(machine.isLocked());
        // unlocking opens no stamping screen
        assertNull(rig.nextStarted());

        assertEquals("0", ask("modifySealName", "sealName", "财务专用章").get("code").getAsString());
        assertEquals("财务专用章", machine.getSealName());
        assertEquals("0", ask("stretchSealMode").get("code").getAsString());
        assertTrue(machine.isSealOut());
        assertEquals("0", ask("anastoleSealMode").get("code").getAsString());
        assertFalse(machine.isSealOut());
        // Retracting the seal leaves the machine locked again, although unlockPrint had unlocked
        // it.
        assertTrue(machine.isLocked());

        // "stamp": a single stamp, then a cross-page one, each photographed and uploaded
        rig.call("stamp", "stampCallback", rig.params("ifCross", "1", "crossTime", 2));
        // Takes the next started intent that has a component, checks it is CameraZgjActivity and
        // runs create, start and resume on it.
        ActivityController<CameraZgjActivity> screen = rig.screen(CameraZgjActivity.class);
        // The "stamp" session opens the screen with request code 10; "sealAndPhoto" below uses
        // 100.
        assertEquals(10, rig.requestCode());
        CameraZgjActivity camera = screen.get();
        TextView tip = camera.findViewById(R.id.camera_tip_tv);

        // The single-stamp button unlocks the machine; the wait ends once the tip shows the prompt
        // to stamp by hand.
        rig.tap(camera.findViewById(R.id.to_sign_button));
        rig.until(() -> "设备已解锁，请手动完成盖章".equals(tip.getText().toString()));
        stampAndPhotograph(camera, 1);
        JsonObject stamped = rig.page().answer("stampCallback");
        assertEquals("0", stamped.get("code").getAsString());
        // The success message begins with a yyyy-MM-dd HH:mm:ss timestamp.
        assertTrue(stamped.get("msg").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));

        // The cross-page button takes ifCross "1" and crossTime 2 from the session's params, so
        // the machine is put in cross mode with 2 seconds.
        rig.tap(camera.findViewById(R.id.to_paging_sign_button));
        rig.until(() -> "设备已解锁，请手动完成盖章".equals(tip.getText().toString()));
        assertTrue(machine.isCrossMode());
        assertEquals(2, machine.getCrossSeconds());
        stampAndPhotograph(camera, 2);
        assertEquals("成功", rig.page().answer("stampCallback").get("msg").getAsString());
        // Cross mode is switched off again once the cross-page stamp is done.
        assertFalse(machine.isCrossMode());
        // Two presses so far, one per session stamp; the server went from the 4 uses set in setUp
        // to 2, and its second use report has type "1".
        assertEquals(2, machine.getStampsDone());
        assertEquals(2, rig.server().surplusTimes(SealRig.SEAL_ID));
        assertEquals("1", rig.server().useReports().get(1).get("type").getAsString());

        // The complete button asks for confirmation; tapping "确定" finishes the screen.
        rig.tap(camera.findViewById(R.id.complete_button));
        rig.tapDialog("确定");
        assertTrue(camera.isFinishing());
        // Hands the screen's result to the main screen's onActivityResult, which answers
        // getStampPhotoCallback.
        rig.back(screen);
        assertEquals("0", rig.page().answer("getStampPhotoCallback").get("code").getAsString());
        // Destroying the screen ends the session, and the machine is disconnected afterwards.
        screen.pause().stop().destroy();
        assertFalse(machine.isConnected());

        // "sealAndPhoto": a batch of two stamps, ended on the screen; each batch report carries
        // no count (batchUsedTimes 0), so the server's uses stay
        ask("linkLefty");
        // longRangeSign and ifPause are both "1" here.
        rig.call("sealAndPhoto", "sealAndPhotoCallback", rig.params("longRangeSign", "1", "ifPause", "1"));
        screen = rig.screen(CameraZgjActivity.class);
        assertEquals(100, rig.requestCode());
        CameraZgjActivity batch = screen.get();
        TextView batchTip = batch.findViewById(R.id.camera_tip_tv);
        // Cleared so calls("stampCallback") counts only this batch's stamps, starting from 0.
        rig.page().clearScripts();
        rig.tap(batch.findViewById(R.id.to_batch_sign_button));
        for (int i = 1; i <= 2; i++) {
            final int stamps = i;
            rig.until(() -> "设备已解锁，请手动完成批量盖章".equals(batchTip.getText().toString()));
            // Blanking the tip makes the next wait need the screen to set the prompt again,
            // instead of passing on the text left from the round before.
            batchTip.setText("");
            assertTrue(machine.press());
            // Each press must yield exactly one more stampCallback: 1 after the first round, 2
            // after the second.
            rig.until(() -> rig.calls("stampCallback") == stamps);
        }
        // ending the batch while unlocked waits for that last stamp
        rig.until(() -> "设备已解锁，请手动完成批量盖章".equals(batchTip.getText().toString()));
        rig.tap(batch.findViewById(R.id.to_batch_sign_over_button));
        assertTrue(machine.press());
        // The batch button shows again once the batch is over.
        rig.until(() -> batch.findViewById(R.id.to_batch_sign_button).isShown());
        assertEquals(2, rig.server().surplusTimes(SealRig.SEAL_ID));
        // Five presses in all: the two session stamps, the two in the loop and the one after
        // ending the batch; the server also holds five use reports.
        assertEquals(5, machine.getStampsDone());
        assertEquals(5, rig.server().useReports().size());
        assertEquals(0, rig.server().useReports().get(4).get("batchUsedTimes").getAsInt());

        // Leaving the screen asks what to do; "保存并返回" saves and returns, and the result reaches
        // the page as pauseCallBack.
        rig.tap(batch.findViewById(R.id.btn_sign_back));
        rig.tapDialog("保存并返回");
        rig.until(batch::isFinishing);
        rig.back(screen);
        assertEquals("0", rig.page().answer("pauseCallBack").get("code").getAsString());
        assertFalse(machine.isConnected());
    }

    /** A person stamps with the unlocked machine; the app asks for the photo of the stamped page, which is uploaded. */
    private void stampAndPhotograph(CameraZgjActivity camera, int uploads) {
        // Counted first, so the wait below ends on a new thumbnailCallBack rather than an earlier
        // one.
        int before = rig.calls("thumbnailCallBack");
        assertTrue(machine.press());
        // The take-photo button only shows once the machine has reported the stamp.
        rig.until(() -> camera.findViewById(R.id.take_photo_button).isShown());
        rig.tap(camera.findViewById(R.id.take_photo_button));
        rig.tap(camera.findViewById(R.id.btn_take_photo_ok));
        rig.until(() -> rig.calls("thumbnailCallBack") > before);
        // uploads is the running count of photos this test has uploaded, so the server's list must
        // be exactly that long.
        assertEquals(uploads, rig.server().uploads().size());
        JsonObject photo = rig.page().answer("thumbnailCallBack").getAsJsonObject("data");
        // The fileId the page receives must be the server's reply to the latest upload.
        assertEquals(rig.server().uploads().get(uploads - 1).getAsJsonObject("reply").get("fileId").getAsString(),
                photo.get("fileId").getAsString());
    }
}
