/*
 * Runs one page-driven session with a Zhiyin seal on CameraAutoBaiheActivity through SealRig:
 * license, search, link, then stamping opened by sealAndPhoto. setUp gives the seal a secret
 * matching the page's appKey and the server one use, so the second stamp must be refused.
 * Callbacks are read by name and occurrence with rig.answer, and server state is read through
 * rig.server().
 */
package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import standin.device.ZhiyinSealDevice;

/**
 * The page finds and links a Zhiyin seal (bluetoothSearch, bluetoothLink) and stamps with it
 * on CameraAutoBaiheActivity (sealAndPhoto).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAutoBaiheActivityTest {

    private SealRig rig;
    private ZhiyinSealDevice seal;

    @Before
    public void setUp() throws Exception {
        rig = SealRig.start();
        // rig.device places the device at SealRig.MAC and returns it for direct checks.
        seal = rig.device(new ZhiyinSealDevice("BLE-ZYKJ", SealRig.MAC));
        // Must match the appKey the test later sends with SDKLicense.
        seal.setSecret("zy-key");
        // One use on the server: after the first stamp, surplusTimes drops from 1 to 0.
        rig.seal(1);
    }

    @After
    public void tearDown() throws Exception {
        // RequestConfiger.zhiyin is static, so it is reset here to keep this test's state out of
        // later tests.
        RequestConfiger.zhiyin = null;
        rig.close();
    }

    @Test
    public void pageLinksTheSealStampsPhotographsIsToldWhenTheCountIsSpentAndWithdrawsASession() {
        rig.call("SDKLicense", "", "zhiyin", Map.of("appKey", "zy-key"));
        rig.call("bluetoothSearch", "searchCallback", "deviceType", "ZY");
        JsonObject found = rig.answer("searchCallback", 1);
        // Links with the MAC taken from the first search result, so the link uses exactly what the
        // search reported.
        String mac = found.getAsJsonArray("data").get(0).getAsJsonObject().get("value").getAsString();
        rig.call("bluetoothLink", "linkCallback", "deviceType", "ZY", "macAddress", mac);
        assertEquals("连接成功", rig.answer("linkCallback", 1).get("msg").getAsString());
        assertTrue(seal.isConnected());

        rig.call("sealAndPhoto", "", rig.params("deviceType", "ZY", "macAddress", mac, "defaultCamera", "2"));
        ActivityController<CameraAutoBaiheActivity> screen = rig.screen(CameraAutoBaiheActivity.class);
        // The request code is what tells this flow apart when the result comes back.
        assertEquals(RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe, rig.requestCode());
        CameraAutoBaiheActivity stamping = screen.get();

        // the use is counted on the server, then the seal opens for one stamp
        rig.tap(stamping.findViewById(R.id.to_sign_button));
        // The server counts the use before the seal opens, so the test polls instead of checking
        // at once.
        rig.until(() -> !seal.isLocked());
        assertEquals(0, rig.server().surplusTimes(SealRig.SEAL_ID));
        assertEquals("ZY", rig.server().useReports().get(0).get("deviceCode").getAsString());
        assertTrue(seal.press());
        JsonObject stamp = rig.answer("stampCallback", 1);
        assertEquals("0", stamp.get("code").getAsString());
        // On success, msg holds a timestamp in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(stamp.get("msg").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(seal.isLocked());

        // 6 s later the stamped page is photographed and uploaded
        rig.page().idleFor(Duration.ofSeconds(6));
        JsonObject thumb = rig.answer("thumbnailCallBack", 1);
        assertEquals(1, rig.server().uploads().size());
        JsonObject upload = rig.server().uploads().get(0);
        assertEquals(SealRig.SEAL_ID, upload.get("sealId").getAsString());
        assertEquals(upload.getAsJsonObject("reply").get("filePath").getAsString(),
                thumb.getAsJsonObject("data").get("imgUrl").getAsString());

        // no use is left: the server refuses the next one; the seal stays locked and reports the press
        rig.tap(stamping.findViewById(R.id.to_sign_button));
        // String.valueOf keeps the comparison working while no toast has been shown yet.
        rig.until(() -> "印章剩余次数不足".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(seal.press());
        assertEquals("非法盖章", rig.answer("stampCallback", 2).get("msg").getAsString());
        // The refused press does not add a stamp, so the count stays at one.
        assertEquals(1, seal.getStampsDone());

        rig.tap(stamping.findViewById(R.id.complete_button));
        rig.tapDialog("确定");
        assertTrue(stamping.isFinishing());
        // rig.back returns the finished screen's result to the page, which then answers
        // getStampPhotoCallback.
        rig.back(screen);
        assertEquals("0", rig.page().answer("getStampPhotoCallback").get("code").getAsString());

        // a new session that the page withdraws (updateSealCount -100) before any stamp
        rig.call("sealAndPhoto", "", rig.params("deviceType", "ZY", "macAddress", mac));
        CameraAutoBaiheActivity withdrawn = rig.screen(CameraAutoBaiheActivity.class).get();
        // A success value of "-100" withdraws the open session before any stamp, giving code "1"
        // and closing the screen.
        rig.call("updateSealCount", "", "success", "-100");
        JsonObject exit = rig.answer("stampCallback", 3);
        assertEquals("1", exit.get("code").getAsString());
        assertEquals("退出用印", exit.get("msg").getAsString());
        assertTrue(withdrawn.isFinishing());
    }
}
