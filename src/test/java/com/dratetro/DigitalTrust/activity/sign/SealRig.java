package com.dratetro.DigitalTrust.activity.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.dratetro.DigitalTrust.PageRig;
import com.dratetro.DigitalTrust.camera.ShadowPictureCamera;
import com.dratetro.DigitalTrust.camera.ShadowRecordingMediaRecorder;
import com.dratetro.DigitalTrust.constant.PortableHelper;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.google.gson.JsonObject;
import com.shjysoft.zgj.TTCBLEManage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.device.SealDevice;
import standin.device.SealDevices;
import standin.server.StandInServer;

/**
 * The page, the server and the seal devices for tests of the seal jobs, on top of
 * {@link PageRig}: grants the permissions the seal screens ask for, gives the server an account
 * and a seal, builds the paramObj the page sends for a stamping session, opens the screen the app
 * started for a result and hands that screen's result back to the main screen.
 * Test classes add {@code @Config(shadows = {PageRig.PageWebView.class, ShadowPictureCamera.class})}
 * (plus {@code @GraphicsMode(NATIVE)} when photos are saved, which needs
 * {@code --add-opens java.base/java.io=ALL-UNNAMED}) and call {@link #close()} in @After.
 * <pre>
 * rig = SealRig.start();
 * ZgjSealDevice machine = rig.device(new ZgjSealDevice("ZGJ-MS", SealRig.MAC));
 * rig.seal(3);                                                   // seal SEAL_ID of APPLY_CODE, 3 uses left
 * rig.deviceType("ZGJ-MS");
 * rig.call("stamp", "cb", rig.params("ifCross", "1"));           // paramObj: defaults + overrides
 * ActivityController&lt;CameraZgjActivity&gt; screen = rig.screen(CameraZgjActivity.class);
 * ... screen.get().findViewById(R.id.to_sign_button).performClick(); rig.until(() -&gt; ...);
 * rig.back(screen);                                              // its result to onActivityResult
 * JsonObject answer = rig.page().answer("getStampPhotoCallback");
 * </pre>
 */
public class SealRig implements AutoCloseable {

    public static final String LOGIN = "keeper";
    public static final String APPLY_CODE = "AP-0001";
    public static final String SEAL_ID = "SEAL-01";
    public static final String SEAL_NAME = "合同专用章";
    public static final String SEAL_CODE = "SC-01";
    public static final String MAC = "A1:B2:C3:D4:E5:F6";
    /** The use id of the session (paramObj.id), the key of a remote approval. */
    public static final String USE_ID = "USE-0001";

    private final PageRig page;
    private final String token;
    private Integer surplusTimes;
    private int requestCode = -1;
    private String deviceType;
    /** Static: the screens' guard against fast taps (ClickTimeUtils) spans tests. */
    private static long lastTap;

    private SealRig(PageRig page) {
        this.page = page;
        this.token = page.server().addAccount(LOGIN, "1236", false);
    }

    /** The permissions granted, the page started (PageRig.start) and an account on the server. */
    public static SealRig start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ShadowPictureCamera.addBackCamera();
        ShadowRecordingMediaRecorder.resetStartedAt();
        return new SealRig(PageRig.start());
    }

    public PageRig page() {
        return page;
    }

    public StandInServer server() {
        return page.server();
    }

    /** The session token of the account (paramObj.token). */
    public String token() {
        return token;
    }

    /** Switches a stand-in seal device on within reach. */
    public <T extends SealDevice> T device(T device) {
        return SealDevices.putInReach(device);
    }

    /** The paramObj.deviceType of every params() from now on (ZGJ-MS, QUNJIE, HLSD, ...). */
    public void deviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /** Seal SEAL_ID of APPLY_CODE on the server with the given uses left. */
    public void seal(int surplusTimes) {
        server().addSeal(APPLY_CODE, SEAL_ID, SEAL_NAME, surplusTimes, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        this.surplusTimes = surplusTimes;
    }

    /**
     * The paramObj of a stamping session (key, value, ...): session token, use application, seal,
     * device type and MAC, the server's URLs (count update, upload, approval socket), the seal's
     * uses left on the server; then the given pairs, which replace or add keys.
     */
    public Object[] params(Object... overrides) {
        Map<String, Object> p = new LinkedHashMap<>();
        Map<String, String> urls = server().pageUrls();
        p.put("token", token);
        p.put("applyCode", APPLY_CODE);
        p.put("sealId", SEAL_ID);
        p.put("sealName", SEAL_NAME);
        p.put("sealCode", SEAL_CODE);
        p.put("sealCount", 1);
        if (deviceType != null) {
            p.put("deviceType", deviceType);
        }
        p.put("macAddress", MAC.replace(":", ""));
        p.put("id", USE_ID);
        p.put("url", urls.get("url"));
        p.put("uploadUrl", urls.get("uploadUrl"));
        p.put("webSocketUrl", urls.get("webSocketUrl"));
        p.put("remoteUserName", "审批人");
        p.put("useSealType", "1");
        if (surplusTimes != null) {
            p.put("useTimes", server().surplusTimes(SEAL_ID));
            p.put("usedTimes", surplusTimes - server().surplusTimes(SEAL_ID));
        }
        for (int i = 0; i < overrides.length; i += 2) {
            p.put((String) overrides[i], overrides[i + 1]);
        }
        Object[] pairs = new Object[p.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> e : p.entrySet()) {
            pairs[i++] = e.getKey();
            pairs[i++] = e.getValue();
        }
        return pairs;
    }

    /** android.JSToNative as the page calls it (PageRig.call). */
    public void call(String methods, String callback, Object... paramObj) {
        page.call(PageRig.request(methods, callback, paramObj));
    }

    /**
     * The next screen the main screen started for a result (skipping intents without a component,
     * such as the Bluetooth-enable request); null when there is none.
     */
    public Intent nextStarted() {
        ShadowActivity main = shadowOf(page.activity());
        ShadowActivity.IntentForResult next;
        while ((next = main.getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null) {
                requestCode = next.requestCode;
                return next.intent;
            }
        }
        return null;
    }

    /** Starts (create, start, resume) nextStarted(), which must be of this class. */
    public <A extends Activity> ActivityController<A> screen(Class<A> type) {
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("the app started no " + type.getSimpleName());
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        page.idle();
        return controller;
    }

    /** The request code the main screen started the last screen() with. */
    public int requestCode() {
        return requestCode;
    }

    /** Hands the finished screen's result to the main screen (onActivityResult) as Android does. */
    public void back(ActivityController<? extends Activity> screen) {
        ShadowActivity shadow = shadowOf(screen.get());
        Intent result = shadow.getResultIntent();
        shadowOf(page.activity()).receiveResult(screen.getIntent(), shadow.getResultCode(), result);
        page.idle();
    }

    /**
     * Taps a view as a person does: at least a second after the last tap (the screens ignore
     * faster taps, ClickTimeUtils), then runs the main looper.
     */
    public void tap(View view) {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        }
        page.idle();
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        lastTap = System.currentTimeMillis();
        page.idle();
    }

    /** Taps the button with this text on the dialog shown last. */
    public void tapDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog open", dialog != null && dialog.isShowing());
        View button = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        tap(button);
    }

    /** The first text view under view (itself included) showing this text; null when none. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (up to 10 s, running the main looper) until the condition holds. */
    public void until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met; page calls: " + page.scripts());
            }
            page.idle();
            sleep(10);
        }
    }

    /** How many times the app called the page's function fn so far. */
    public int calls(String fn) {
        int n = 0;
        for (String s : page.scripts()) {
            if (s.startsWith("javascript:" + fn + "(")) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the n-th call (1-based) of fn, then returns the latest one as {code, msg, data}. */
    public JsonObject answer(String fn, int n) {
        until(() -> calls(fn) >= n);
        return page.answer(fn);
    }

    /** Takes the devices out of reach, drops the drivers' links and the statics a session sets, stops the page. */
    @Override
    public void close() throws Exception {
        SealDevices.clear();
        BleManager.getInstance().onDestroy();
        BleManager.getInstance().setBleDevice(null);
        TTCBLEManage.getInstance().disConnectDevice();
        PortableHelper.getInstance().close();
        RequestConfiger.linkBlueConnection = false;
        RequestConfiger.isQunjie = false;
        RequestConfiger.macAddress = null;
        RequestConfiger.isBatval = false;
        RequestConfiger.GZ_PT = false;
        RequestConfiger.GZ_QF = false;
        RequestConfiger.GZ_PL = false;
        RequestConfiger.photoOneMore = null;
        page.close();
    }
}
