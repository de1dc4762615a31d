package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.CamcorderProfile;
import android.os.Looper;
import android.widget.TextView;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.dratetro.DigitalTrust.camera.ShadowRecordingMediaRecorder;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.time.Duration;

import standin.device.SealDevices;
import standin.device.ZgjSealDevice;

/**
 * The desk platform (印控台): the page links the ZGJ machine (linkLefty) and stamps on
 * CameraAutoPlatformActivity: "platform" with a clip and photos, "autoPlatform" with a batch, its
 * snapshot and the page's stopBatchSigning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class, ShadowRecordingMediaRecorder.class}, qualifiers = "w640dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAutoPlatformActivityTest {

    private SealRig rig;
    private ZgjSealDevice machine;

    @Before
    public void setUp() throws Exception {
        BaseSetting.widsomSeal_App_platform = 2;
        rig = SealRig.start();
        machine = rig.device(new ZgjSealDevice("ZGJ", SealRig.MAC));
        rig.seal(6);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 30, 1280, 720, 2, 2, 2, 44100, 2));
    }

    @After
    public void tearDown() throws Exception {
        BaseSetting.widsomSeal_App_platform = 1;
        RequestConfiger.isStopBatch = false;
        rig.close();
    }

    /**
     * Waits until the screen has set the end of its clip (3 s after recording started, on the main
     * looper). The recording starts on a worker thread while the main looper's frames move the
     * clock on, so the 3 s count from the recorder's start, not from the time of this call.
     */
    private void clipScheduled() {
        rig.until(() -> {
            long started = ShadowRecordingMediaRecorder.startedAt();
            return started >= 0 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= started + 3000;
        });
    }

    @Test
    public void platformStampsWithClipAndPhotoThenAutoPlatformStampsABatchWithSnapshots() throws Exception {
        // the machine is not switched on yet: linking fails
        SealDevices.takeOutOfReach(machine);
        rig.call("linkLefty", "linkCallback", rig.params("deviceType", "ZGJ"));
        assertEquals(ZgjSealDevice.NOT_FOUND, rig.answer("linkCallback", 1).get("code").getAsString());
        rig.device(machine);
        rig.call("linkLefty", "linkCallback", rig.params("deviceType", "ZGJ"));
        assertEquals("0", rig.answer("linkCallback", 2).get("code").getAsString());
        assertTrue(machine.isConnected());
        machine.setLocked(false);

        rig.call("platform", "", rig.params("deviceType", "ZGJ", "photoGraph", "1", "defaultCamera", "2",
                "uploadVideo", rig.server().pageUrls().get("uploadVideo")));
        ActivityController<CameraAutoPlatformActivity> screen = rig.screen(CameraAutoPlatformActivity.class);
        assertEquals(RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom, rig.requestCode());
        CameraAutoPlatformActivity desk = screen.get();
        ShadowPictureCamera.surfaceCreated(desk);

        // the document first, then the stamp: counted on the server, made by the machine, told to the page
        rig.tap(desk.findViewById(R.id.take_photo_button));
        rig.tap(desk.findViewById(R.id.btn_take_photo_ok));
        rig.answer("thumbnailCallBack", 1);
        rig.tap(desk.findViewById(R.id.to_sign_button));
        JsonObject stamp = rig.answer("platformCallback", 1);
        assertEquals("0", stamp.get("code").getAsString());
        assertEquals("盖章成功", stamp.get("msg").getAsString());
        assertEquals(1, machine.getStampsDone());
        assertEquals(5, rig.server().surplusTimes(SealRig.SEAL_ID));

        // a 3 s clip of the stamping is uploaded; the stamped page is photographed once the machine is moved away
        clipScheduled();
        rig.page().idleFor(Duration.ofSeconds(3));
        JsonObject clip = rig.answer("thumbnailCallBack", 2);
        assertEquals("1", clip.getAsJsonObject("data").get("isVideo").getAsString());
        machine.setInArea(false);
        rig.page().idleFor(Duration.ofSeconds(3));
        JsonObject photo = rig.answer("thumbnailCallBack", 3);
        assertFalse(photo.getAsJsonObject("data").get("fileNameType").getAsBoolean());
        assertEquals(3, rig.server().uploads().size());
        assertEquals(ShadowRecordingMediaRecorder.CLIP_BYTES,
                rig.server().file(rig.server().uploads().get(1).getAsJsonObject("reply").get("fileId").getAsString()).length);

        rig.tap(desk.findViewById(R.id.complete_button));
        rig.tapDialog("确定");
        rig.until(desk::isFinishing);
        assertFalse(machine.isConnected());
        rig.back(screen);
        assertEquals("0", rig.page().answer("getStampPlatformPhotoCallback").get("code").getAsString());

        // autoPlatform: a batch with an unlimited seal (-99) on the self-locking machine, with a
        // snapshot, until the page stops it
        String autoMac = "A1:B2:C3:D4:E5:F7";
        ZgjSealDevice auto = rig.device(new ZgjSealDevice("ZGJ-MS", autoMac));
        rig.call("linkLefty", "linkCallback", rig.params("deviceType", "ZGJ-MS", "macAddress", autoMac));
        assertEquals("0", rig.answer("linkCallback", 3).get("code").getAsString());
        assertTrue(auto.isConnected());
        rig.call("autoPlatform", "", rig.params("deviceType", "ZGJ-MS", "macAddress", autoMac, "photoGraph", "1",
                "longRangeSign", "1", "ifPause", "1", "useTimes", -99));
        screen = rig.screen(CameraAutoPlatformActivity.class);
        desk = screen.get();
        assertEquals("无限制", ((TextView) desk.findViewById(R.id.tv_plat_remain_number)).getText().toString());
        rig.tap(desk.findViewById(R.id.take_photo_button));
        rig.tap(desk.findViewById(R.id.btn_take_photo_ok));
        rig.answer("thumbnailCallBack", 4);
        rig.tap(desk.findViewById(R.id.to_batch_sign_button));
        rig.until(() -> !auto.isLocked());
        for (int i = 1; i <= 3; i++) {
            if (i == 3) {
                rig.call("stopBatchSigning", "", "isStopBatch", true);
            }
            Thread.sleep(900); // the screen takes one handle event per 800 ms
            assertTrue(auto.press());
            rig.answer("platformCallback", 1 + i);
        }
        rig.until(auto::isLocked);
        rig.until(() -> rig.server().useReports().size() == 3);
        JsonObject sync = rig.server().useReports().get(2);
        assertEquals("2", sync.get("type").getAsString());
        assertEquals(3, sync.get("batchUsedTimes").getAsInt());
        assertEquals(1 + 3, sync.get("allUsedTimes").getAsInt()); // 1 use before the session
        // the server takes the batch's three uses; the report that opened the batch carried none
        assertEquals(5 - 3, rig.server().surplusTimes(SealRig.SEAL_ID));
        rig.until(() -> rig.server().uploads().stream().anyMatch(u -> u.has("fileState") && "3".equals(u.get("fileState").getAsString())));

        rig.tap(desk.findViewById(R.id.btn_sign_back));
        rig.tapDialog("保存并返回");
        rig.until(desk::isFinishing);
        rig.back(screen);
        assertEquals("0", rig.page().answer("pauseCallBack").get("code").getAsString());
    }
}
