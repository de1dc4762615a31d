package com.fenmevo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenmevo.sdk.activity.register.UnionPaycardActivity;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.tools.AES;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.StandInSettings;

/**
 * The e-signature SDK as a host app uses it, against the server stand-in.
 * <pre>
 * SdkRig rig = SdkRig.start();   // server up, settings pointed at it, initSDK + registerWithAppKey,
 *                                // one user seeded on the server (rig.token, NAME, ID_CARD, MOBILE)
 * rig.logIn();                   // hands that user to the SDK (YxdSDKManager.setTokenAuth, as the host does)
 * rig.sdk().authCodeSign(rig.host, SdkRig.pcQr("1", signAuthCode), rig.callback);
 * QRSealDetailActivity s = rig.started(QRSealDetailActivity.class); // the screen the SDK started, set up
 * JSONObject answer = rig.answer(); // next AZTCallback json ({result, code, message, data}); rig.data(): its data
 * rig.waitUntil(() -> ...);      // runs the main looper (clock moving on) while background work finishes
 * rig.renewSdk();                // a new SDK instance, registered, same user (a call is ignored within 3 s of the last)
 * rig.typePassword("123456");    // into the sign-password dialog once it shows
 * rig.passCardCheck(card, phone); // the bank-card willingness check on an open UnionPaycardActivity
 * rig.stop();                    // in @After: SDK torn down, server stopped
 * </pre>
 */
public class SdkRig {
    public static final String APP_ID = "host-app";
    public static final String APP_SECRET = "host-secret";
    public static final String NAME = "张三";
    public static final String ID_CARD = "110101199003070011";
    public static final String MOBILE = "13800000000";

    public final StandInServer server;
    public final Application app;
    /** A running host activity to call the SDK from. */
    public final Activity host;
    /** The seeded user's permanent token. */
    public final String token;
    /** Records every AZTCallback answer. */
    public final AZTCallback callback;
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final List<Object> data = new CopyOnWriteArrayList<>();
    private int read;

    private SdkRig() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        StandInSettings.pointAt(app, server);
        server.addApp(APP_ID, APP_SECRET);
        YxdSDKManager.instance = null;
        // as in a new process: no click remembered from an earlier test (whose looper clock ran ahead)
        java.lang.reflect.Field lastClick = com.fenmevo.sdk.tools.BtnClikTimeUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        register();
        token = server.addUser(NAME, ID_CARD, MOBILE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        callback = (json, d) -> {
            data.add(d == null ? "" : d);
            answers.add(json);
        };
    }

    public static SdkRig start() throws Exception {
        return new SdkRig();
    }

    private void register() {
        YxdSDKManager sdk = YxdSDKManager.getInstance();
        sdk.initSDK(app);
        sdk.registerWithAppKey(APP_ID, APP_SECRET, server.url() + "/yxd");
    }

    public YxdSDKManager sdk() {
        return YxdSDKManager.getInstance();
    }

    /** The seeded user as the SDK's logged-in user. */
    public UserPermanentData logIn() {
        UserPermanentData u = new UserPermanentData();
        u.setType("2");
        u.setPermanentToken(token);
        u.setName(NAME);
        u.setIdCard(ID_CARD);
        u.setMobile(MOBILE);
        u.setAccount(MOBILE);
        sdk().setTokenAuth(u);
        return u;
    }

    /** Drops the SDK instance and makes a registered one, keeping the logged-in user. */
    public void renewSdk() {
        UserPermanentData user = YxdSDKManager.getTokenAuth();
        sdk().destoryAll();
        YxdSDKManager.instance = null;
        register();
        sdk().setTokenAuth(user);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (fails after 10 s), moving its clock on 50 ms
     * a step so delayed work (the SDK's 3 s polls) comes due.
     */
    public void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out; SDK answers so far: " + answers);
    }

    /** The next AZTCallback answer not read yet. */
    public JSONObject answer() throws Exception {
        waitUntil(() -> answers.size() > read);
        return new JSONObject(answers.get(read++));
    }

    /** The data (second argument) of the answer answer() returned last ("" when it was null). */
    public Object data() {
        return data.get(read - 1);
    }

    /** Waits for the next activity started, checks its class and creates, starts and resumes it. */
    public <T extends Activity> T started(Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Types the six digits into the sign-password dialog once it shows. */
    public void typePassword(String digits) {
        android.app.Dialog[] dialog = new android.app.Dialog[1];
        waitUntil(() -> (dialog[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(R.id.viewer_password_view) != null);
        ((android.widget.EditText) dialog[0].findViewById(R.id.viewer_password_view)).setText(digits);
    }

    /** Passes the bank-card check on an open UnionPaycardActivity: card and phone, the SMS code the server sent, submit. */
    public void passCardCheck(UnionPaycardActivity card, String phone) {
        ((EditText) card.findViewById(R.id.unionpaycard_card_ev)).setText("6222020000000000001");
        ((EditText) card.findViewById(R.id.unionpaycard_phone_ev)).setText(phone);
        card.findViewById(R.id.register_code_text_btn).performClick();
        // the screen takes the code only once it has read the server's answer
        waitUntil(() -> server.smsCode(phone) != null && (boolean) ReflectionHelpers.getField(card, "isSendPwd"));
        ((EditText) card.findViewById(R.id.register_code_edittext)).setText(server.smsCode(phone));
        card.findViewById(R.id.unionpaycard_btn).performClick();
    }

    /**
     * The QR the PC side shows for a signAuthCode (type "1" sign, "2" revoke): the project key in the
     * SDK's AES wrapping (text, ";", "i" up to 32 bytes).
     */
    public static String pcQr(String type, String authCode) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("prjAccount", AES.Encrypt(padded(APP_ID)));
        o.addProperty("prjPwd", AES.Encrypt(padded(APP_SECRET)));
        o.addProperty("type", type);
        o.addProperty("authCode", authCode);
        return "<aztYXDPCQrSign>" + o;
    }

    private static byte[] padded(String text) {
        StringBuilder s = new StringBuilder(text).append(';');
        while (s.length() % 32 != 0) s.append('i');
        return s.toString().getBytes(StandardCharsets.US_ASCII);
    }

    public void stop() throws Exception {
        sdk().destoryAll();
        YxdSDKManager.instance = null;
        server.stop();
    }
}
