/*
 * Covers the QUNJIE seal. The page first drives it directly over Bluetooth: search, link, battery,
 * unlock, take-out, lock and disconnect. It then opens a sealAndPhoto session on
 * CameraAutoQunActivity with a cross-page stamp, a photo and a batch of stamps. call clears the
 * page's scripts before each request, so the answer read afterwards belongs to that request. ask
 * adds the naming rule "<method>Callback". unlocked polls while advancing the page looper, because
 * the screen unlocks the seal only after a delay.
 */
package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.google.gson.JsonArray;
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

import standin.device.QunjieSealDevice;

/** The page drives the QUNJIE seal over Bluetooth and its stamping screen (CameraAutoQunActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAutoQunActivityTest {

    private SealRig rig;
    private QunjieSealDevice seal;

    @Before
    public void setUp() throws Exception {
        rig = SealRig.start();
        seal = rig.device(new QunjieSealDevice("QJ-01", SealRig.MAC));
        // The calls below name no deviceType of their own.
        rig.deviceType("QUNJIE");
        // Ten uses on the server; the session's four counted stamps leave six.
        rig.seal(10);
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    private void call(String methods, String callback, Object... paramObj) {
        // Without this, answer could return an older reply under the same callback name.
        rig.page().clearScripts();
        rig.call(methods, callback, rig.params(paramObj));
    }

    private JsonObject ask(String methods, Object... paramObj) {
        // For example, ask("unlockPrint") sends unlockPrint and reads unlockPrintCallback.
        call(methods, methods + "Callback", paramObj);
        return rig.page().answer(methods + "Callback");
    }

    @Test
    public void pageFindsLinksUnlocksAndStampsWithPhotos() throws Exception {
        // not linked yet: the unlock cannot be written
        assertEquals("解锁印章失败", ask("unlockPrint").get("msg").getAsString());

        call("bluetoothSearch", "searchCallback");
        // The search reports only after 3.3 s of page-looper time have passed.
        rig.page().idleFor(Duration.ofMillis(3300));
        JsonArray found = rig.page().answer("searchCallback").getAsJsonArray("data");
        assertEquals("A1B2C3D4E5F6", found.get(0).getAsJsonObject().get("name").getAsString());
        call("bluetoothStopSearch", "stopCallback");

        assertEquals("连接成功", ask("bluetoothLink").get("msg").getAsString());
        assertTrue(seal.isConnected());

        seal.setBattery(57);
        call("getElectricity", "electricityCallback");
        // The battery level comes back as the string "57" inside data.electricity.
        assertEquals("57", rig.page().answer("getElectricityCallback").getAsJsonObject("data").get("electricity").getAsString());

        // a stamp after unlocking from the page; the seal relocks after it
        assertEquals("解锁成功", ask("unlockPrint").get("msg").getAsString());
        rig.until(() -> !seal.isLocked());
        assertTrue(seal.press());
        JsonObject stamped = rig.answer("stampCallback", 1);
        // msg starts with a timestamp and may carry more text after it.
        assertTrue(stamped.get("msg").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        // The relock after the stamp is reported separately, as lockSealCallback.
        assertEquals("锁章成功", rig.answer("lockSealCallback", 1).get("msg").getAsString());
        assertTrue(seal.isLocked());

        assertEquals("取章成功", ask("uninstallSeal").get("msg").getAsString());
        assertTrue(seal.isSealOut());
        assertEquals("锁章成功", ask("lockSeal").get("msg").getAsString());
        // Putting the seal back in happens asynchronously, so the test polls.
        rig.until(() -> !seal.isSealOut());

        call("disconnectBluetooth", "disconnectCallback");
        rig.until(() -> !seal.isConnected());
        // Disconnecting also clears the static linkBlueConnection flag, which is why the page
        // links again before the session.
        assertFalse(RequestConfiger.linkBlueConnection);
        ask("bluetoothLink");

        // "sealAndPhoto": a cross-page stamp with its photo, then a batch of three stamps
        call("sealAndPhoto", "sealAndPhotoCallback", "ifCross", "1", "crossTime", 1, "longRangeSign", "1",
                "uploadUrl", rig.server().pageUrls().get("uploadUrlQunjie"));
        ActivityController<CameraAutoQunActivity> screen = rig.screen(CameraAutoQunActivity.class);
        // The stamping screen is started for result with request code 11.
        assertEquals(11, rig.requestCode());
        CameraAutoQunActivity camera = screen.get();

        rig.tap(camera.findViewById(R.id.to_paging_sign_button));
        unlocked();
        // The cross-page button puts the seal into cross mode before the press.
        assertTrue(seal.isCrossMode());
        assertTrue(seal.press());
        rig.answer("stampCallback", 1);
        // The photo button appears only after a second of page time following the stamp.
        rig.page().idleFor(Duration.ofSeconds(1));
        rig.until(() -> camera.findViewById(R.id.take_photo_button).isShown());
        rig.tap(camera.findViewById(R.id.take_photo_button));
        rig.tap(camera.findViewById(R.id.btn_take_photo_ok));
        JsonObject photo = rig.answer("thumbnailCallBack", 1).getAsJsonObject("data");
        assertEquals(rig.server().uploads().get(0).getAsJsonObject("reply").get("filePath").getAsString(),
                photo.get("imgUrl").getAsString());

        // Each batch stamp waits for its own unlock; the last unlock is still open when the batch
        // is ended.
        rig.tap(camera.findViewById(R.id.to_batch_sign_button));
        unlocked();
        assertTrue(seal.press());
        unlocked();
        assertTrue(seal.press());
        unlocked();
        // ending the batch while unlocked waits for that last stamp
        rig.tap(camera.findViewById(R.id.to_batch_sign_over_button));
        // Ending the batch while unlocked still lets that pending press count.
        assertTrue(seal.press());
        rig.until(() -> camera.findViewById(R.id.complete_button).isShown());
        // Four stampCallback replies since the scripts were cleared at sealAndPhoto: the one
        // cross-page stamp plus three batch stamps.
        assertEquals(4, rig.calls("stampCallback"));
        // Five stamps in all: the earlier stamp unlocked from the page, the cross-page stamp, and
        // three batch stamps.
        assertEquals(5, seal.getStampsDone());
        assertEquals(6, rig.server().surplusTimes(SealRig.SEAL_ID));
        assertEquals("1", rig.server().useReports().get(0).get("type").getAsString());
        // Four use reports: the first of type "1" and the fourth of type "2".
        assertEquals("2", rig.server().useReports().get(3).get("type").getAsString());

        rig.tap(camera.findViewById(R.id.complete_button));
        rig.tapDialog("确定");
        rig.back(screen);
        assertEquals("0", rig.page().answer("getStampPhotoCallback").get("code").getAsString());
    }

    /** Waits for the seal to be unlocked by the screen (after the count on the server and a second's delay). */
    private void unlocked() {
        // Each poll moves the page clock on by 200 ms, so the screen's delayed unlock comes due
        // between checks.
        rig.until(() -> {
            rig.page().idleFor(Duration.ofMillis(200));
            return !seal.isLocked();
        });
    }
}
