/*
 * Sends the page's requests about the app and its settings through PageRig and checks the answers
 * and the state they leave behind. Each test starts its own PageRig. tearDown closes it and puts
 * the RequestConfiger statics that setFallback and SDKLicense change back to true and null, so
 * later tests start from those values. Answers are read as {code, msg, data} from the callback's
 * latest call, so clearScripts() before a repeated request makes sure the new answer is the one
 * read.
 */
package com.dratetro.DigitalTrust.bean;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.app.WisdomApplication;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** What the page asks the app about itself and the settings it hands over, through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class JSBeanAppInfoTest {
    /**
     * The Robolectric application, used to grant permissions, reach system services and compute
     * the device id.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @Before
    public void setUp() throws Exception {
        rig = PageRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
        RequestConfiger.setFallback = true;
        RequestConfiger.whiteCrane = null;
        RequestConfiger.lefty = null;
        RequestConfiger.zhiyin = null;
    }

    /**
     * Reads one string field of the answer's data object.
     */
    private static String data(JsonObject answer, String field) {
        return answer.getAsJsonObject("data").get(field).getAsString();
    }

    @Test
    public void appInitInfoAndDetectionDeviceDescribeAppAndDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rig.call(request("appInitInfo", "appInitInfoCallBack"));
        JsonObject info = rig.answer("appInitInfoCallBack");
        assertEquals("0", info.get("code").getAsString());
        assertEquals("1.0.0", data(info, "version_number"));
        assertEquals("DigitalTrust", data(info, "appName"));
        assertEquals("com.dratetro.DigitalTrust", data(info, "appBundId"));
        assertEquals("1", data(info, "deviceType"));
        // The serial number is the app's own device id from DeviceIdUtils.
        assertEquals(DeviceIdUtils.getDeviceID(app), data(info, "device_serialNumber"));

        rig.call(request("detectionDevice", "detectionDeviceCallback"));
        assertEquals("1", rig.answer("detectionDeviceCallback").get("data").getAsString());
    }

    @Test
    public void getDeviceInformationGivesTheBluetoothIdOnceBluetoothIsOn() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        rig.call(request("getDeviceInformation", "deviceCallback"));
        // With Bluetooth off the request fails with code "1" and starts the system's request to
        // enable Bluetooth.
        JsonObject off = rig.answer("deviceCallback");
        assertEquals("1", off.get("code").getAsString());
        assertEquals("获取设备唯一标识失败,请开启蓝牙", off.get("msg").getAsString());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(rig.activity()).getNextStartedActivity().getAction());

        // With Bluetooth on and an address set, the answer is that address without colons, also
        // kept on WisdomApplication.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
        // Cleared so the failed answer from the first request cannot be read as the second one.
        rig.clearScripts();
        rig.call(request("getDeviceInformation", "deviceCallback"));
        JsonObject on = rig.answer("deviceCallback");
        assertEquals("0", on.get("code").getAsString());
        assertEquals("001122AABBCC", data(on, "device_serialNumber"));
        assertEquals("001122AABBCC", WisdomApplication.context.getDeviceId_2());
    }

    @Test
    public void isNetworkConnectedAnswersOneOnlineAndTwoOffline() {
        rig.call(request("isNetworkConnected", "netCallback"));
        assertEquals("1", rig.answer("netCallback").get("data").getAsString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the answer "2"; with the default network it is "1".
        shadowOf(cm).setActiveNetworkInfo(null);
        rig.clearScripts();
        rig.call(request("isNetworkConnected", "netCallback"));
        assertEquals("2", rig.answer("netCallback").get("data").getAsString());
    }

    @Test
    public void storageKeepsWhatThePageSavesAndGetIpConfigGivesTheStoredAddress() {
        // Type "1" saves the key and value, and type "2" reads the key back.
        rig.call(request("storage", "storageCallback", "type", "1", "key", "account", "value", "zhangsan"));
        assertEquals("zhangsan", data(rig.answer("storageCallback"), "value"));
        rig.clearScripts();
        rig.call(request("storage", "storageCallback", "type", "2", "key", "account"));
        assertEquals("zhangsan", data(rig.answer("storageCallback"), "value"));

        // the page asks on its bridge thread; the answer must reach the WebView on the main thread
        rig.onBridge(() -> rig.bridge().getIpConfig());
        // Before anything is stored under ipConfig, the answer is the server's URL plus the login
        // page path; afterwards it is the stored value.
        assertEquals(rig.server().url() + "/app/#/pages/login/login", rig.argument("ipConfigCallback"));
        rig.call(request("storage", "storageCallback", "type", "1", "key", "ipConfig", "value", "http://127.0.0.1:1/app/"));
        rig.onBridge(() -> rig.bridge().getIpConfig());
        assertEquals("http://127.0.0.1:1/app/", rig.argument("ipConfigCallback"));

        // a message that is not JSON is dropped without an answer
        rig.clearScripts();
        // A cut-off JSON message; after the looper runs, no script has been sent to the page.
        rig.call("{\"methods\":\"storage\",");
        rig.idle();
        assertTrue(rig.scripts().isEmpty());
    }

    @Test
    public void setStatusBarColorColoursTheStatusBarAndIgnoresAMissingColour() {
        rig.call(request("setStatusBarColor", "", "color", "#1E5AA8"));
        assertEquals(Color.parseColor("#1E5AA8"), rig.activity().getWindow().getStatusBarColor());
        // A request without a color leaves the status bar as the previous request set it.
        rig.call(request("setStatusBarColor", "", "alpha", "0"));
        assertEquals(Color.parseColor("#1E5AA8"), rig.activity().getWindow().getStatusBarColor());
    }

    @Test
    public void setFallbackAndSDKLicenseKeepWhatThePageHandsOver() {
        // isFallback false is kept in RequestConfiger.setFallback.
        rig.call(request("setFallback", "", "isFallback", false));
        assertFalse(RequestConfiger.setFallback);

        // The three licence objects land in RequestConfiger.whiteCrane, lefty and zhiyin.
        rig.call(request("SDKLicense", "", "whiteCrane", Map.of("appKey", "wc-key", "secret", "wc-secret"),
                "lefty", Map.of("appKey", "lefty-key"), "zhiyin", Map.of("appKey", "zy-key")));
        assertEquals("wc-secret", RequestConfiger.whiteCrane.getSecret());
        assertEquals("lefty-key", RequestConfiger.lefty.getAppKey());
        assertEquals("zy-key", RequestConfiger.zhiyin.getAppKey());
    }

    @Test
    public void goBackSettingClosesTheScreen() {
        // goBackSetting finishes the main screen.
        rig.call(request("goBackSetting", ""));
        assertTrue(rig.activity().isFinishing());
    }

    @Test
    public void checkVersionSaysCurrentThenOffersTheNewerVersion() {
        rig.call(request("checkVersion", "versionCallback"));
        JsonObject current = rig.answer("versionCallback");
        assertEquals("0", current.get("code").getAsString());
        assertEquals("当前已是最新版本", current.get("msg").getAsString());

        // With a newer version on the server, the offer arrives on checkVersionPopCallback rather
        // than versionCallback, and its download URL points at that server.
        rig.server().setLatestVersion("2.1.0", "修复了盖章照片上传的问题", new byte[]{1, 2, 3});
        rig.call(request("checkVersion", "versionCallback"));
        JsonObject offer = rig.answer("checkVersionPopCallback");
        assertEquals("修复了盖章照片上传的问题", data(offer, "versionMessage"));
        assertTrue(data(offer, "versionUrl1").startsWith(rig.server().url()));
    }
}
