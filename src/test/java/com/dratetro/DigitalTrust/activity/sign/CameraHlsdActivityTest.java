/*
 * Covers the HLSD seal against a server that needs remote approval for SealRig.USE_ID. The page
 * links, runs a test stamp before and after unlocking, renames the seal, and opens a sealAndPhoto
 * session on CameraHlsdActivity. In that session the cross-page stamp is first refused and then
 * approved on a second request. ask also checks that each request produced exactly one callback.
 * photograph waits for the stamp, then photographs and uploads the page.
 */
package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.time.Duration;

import standin.device.HlsdSealDevice;

/** The page drives the HLSD portable seal and its stamping screen (CameraHlsdActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraHlsdActivityTest {

    private SealRig rig;
    private HlsdSealDevice seal;

    @Before
    public void setUp() throws Exception {
        rig = SealRig.start();
        seal = rig.device(new HlsdSealDevice("HLSD-01", SealRig.MAC));
        rig.deviceType("HLSD");
        rig.seal(5);
        // From here on, a use of SealRig.USE_ID stays pending until the server approves or refuses
        // it.
        rig.server().requireApproval(SealRig.USE_ID);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    private JsonObject ask(String methods, Object... paramObj) {
        rig.page().clearScripts();
        rig.call(methods, methods + "Callback", rig.params(paramObj));
        // After reading the reply, ask idles a further 100 ms and checks the count again, so a
        // late second reply would fail the test.
        JsonObject answer = rig.page().answer(methods + "Callback");
        rig.page().idleFor(Duration.ofMillis(100));
        assertEquals("one answer to " + methods, 1, rig.calls(methods + "Callback"));
        return answer;
    }

    @Test
    public void pageUnlocksTestsRenamesAndStampsAfterARemoteApproval() throws Exception {
        assertEquals("连接成功", ask("bluetoothLink").get("msg").getAsString());
        // Linking turns on the seal's vibration detection, which the next test stamp runs into.
        rig.until(seal::isVibrationDetection);

        // a test stamp while the seal is still in its guard is refused by the seal
        assertEquals("-1", ask("testStamp").get("code").getAsString());
        // Unlocking from the page lifts the guard, so the next test stamp goes through and counts
        // as the seal's first stamp.
        assertEquals("0", ask("unlockPrint").get("code").getAsString());
        assertFalse(seal.isLocked());
        assertEquals("0", ask("testStamp").get("code").getAsString());
        assertEquals(1, seal.getStampsDone());
        assertEquals("0", ask("modifySealName", "sealName", "人事章").get("code").getAsString());
        assertEquals("人事章", seal.getSealName());

        rig.page().clearScripts();
        rig.call("sealAndPhoto", "sealAndPhotoCallback", rig.params("remotePush", "1",
                "ifCross", "1", "crossTime", 3));
        ActivityController<CameraHlsdActivity> screen = rig.screen(CameraHlsdActivity.class);
        // The stamping screen is started for result with request code 100.
        assertEquals(100, rig.requestCode());
        CameraHlsdActivity camera = screen.get();

        // the cross-page stamp waits for the approver, who refuses; asked again, the approver agrees
        rig.tap(camera.findViewById(R.id.to_paging_sign_button));
        // The screen is now waiting on the server for the approver's answer.
        rig.until(() -> rig.server().isListening(SealRig.USE_ID));
        assertEquals("waiting", rig.server().approvalState(SealRig.USE_ID));
        rig.server().refuse(SealRig.USE_ID);
        rig.until(() -> !rig.server().isListening(SealRig.USE_ID));
        rig.page().idleFor(Duration.ofMillis(200));
        // Approval is required again before the retry, so the retried request waits once more.
        rig.server().requireApproval(SealRig.USE_ID);
        rig.tapDialog("重新获取授权");
        rig.until(() -> rig.server().isListening(SealRig.USE_ID));
        // No use is reported to the server while approval is still pending.
        assertEquals(0, rig.server().useReports().size());
        rig.server().approve(SealRig.USE_ID);
        photograph(camera, 1);
        // Two stamps: the earlier test stamp and the approved cross-page stamp.
        assertEquals(2, seal.getStampsDone());
        assertEquals("1", rig.server().useReports().get(0).get("type").getAsString());

        // once approved, the next stamp goes ahead at once
        rig.tap(camera.findViewById(R.id.to_sign_button));
        photograph(camera, 2);
        assertEquals(3, seal.getStampsDone());
        // Five uses minus the session's two stamps leaves three.
        assertEquals(3, rig.server().surplusTimes(SealRig.SEAL_ID));
        // Two stampCallback replies since the scripts were cleared before sealAndPhoto.
        assertEquals(2, rig.calls("stampCallback"));

        rig.tap(camera.findViewById(R.id.complete_button));
        rig.tapDialog("确定");
        rig.back(screen);
        assertEquals("0", rig.page().answer("getStampPhotoCallback").get("code").getAsString());
        // The screen is taken through its remaining lifecycle before the page links to the seal
        // again.
        screen.pause().stop().destroy();

        ask("bluetoothLink");
        assertEquals("0", ask("lockSeal").get("code").getAsString());
        assertTrue(seal.isLocked());
    }

    /** Waits for the stamp, then takes and uploads the photo of the stamped page. */
    private void photograph(CameraHlsdActivity camera, int uploads) {
        // The photo button appears only once the stamp is done.
        rig.until(() -> camera.findViewById(R.id.take_photo_button).isShown());
        rig.tap(camera.findViewById(R.id.take_photo_button));
        rig.tap(camera.findViewById(R.id.btn_take_photo_ok));
        rig.answer("thumbnailCallBack", uploads);
        // Uploads are counted across the whole test, so the second photo expects a total of two.
        assertEquals(uploads, rig.server().uploads().size());
    }
}
