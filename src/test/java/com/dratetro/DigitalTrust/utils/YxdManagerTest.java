/*
 * Drives a full authCodeSign from the page through PageRig. It first sends an unknown auth code,
 * which must be answered with code "1" and a non-empty message. It then sends a real code and
 * walks the SDK's screens (seal detail, auth type, bank-card check, password dialog) until
 * pushCertCallback arrives. waitUntil and started advance the main looper so that background
 * replies and delayed polls land. started takes the next started intent off the application shadow
 * and builds that activity, so the screens must be requested in the order the SDK starts them. The
 * pushed certificate, the seal's count and the data stored on the server are then checked.
 */
package com.dratetro.DigitalTrust.utils;

import static com.dratetro.DigitalTrust.PageRig.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dratetro.DigitalTrust.PageRig;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.register.AuthTypeActivity;
import com.fenmevo.sdk.activity.register.QRSealDetailActivity;
import com.fenmevo.sdk.activity.register.UnionPaycardActivity;
import com.google.gson.JsonObject;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The page's authCodeSign goes through YxdManager to the SDK, which picks the seal the request
 * names; the user signs on QRSealDetailActivity (the first time after the bank-card check) and the
 * certificate reaches the page as pushCertCallback. An auth code the cloud does not know is answered
 * with the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageRig.PageWebView.class)
public class YxdManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageRig rig;

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /**
     * Each pass checks the condition first. If 10 s of wall time have passed it fails, listing the
     * scripts the page has received so far; otherwise it moves the looper clock 50 ms and sleeps
     * 10 ms.
     */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out; page calls: " + rig.scripts(), System.currentTimeMillis() < end);
            rig.idleFor(Duration.ofMillis(50));
        }
    }

    private <T extends Activity> T started(Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda keeps the intent it fetched, so the one that ended the wait is the one
        // checked and launched. Calling getNextStartedActivity again would take the following
        // intent instead.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup creates, starts and resumes the screen with the intent the SDK sent, so that
        // intent's extras are present.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Ticks the screen's box and presses OK; used on both the seal detail and the auth type
     * screens.
     */
    private static void confirm(Activity screen) {
        ((CheckBox) screen.findViewById(R.id.mCheckBox)).setChecked(true);
        screen.findViewById(R.id.btnOK).performClick();
    }

    /**
     * An 8x8 blank ARGB bitmap compressed at quality 100 gives real PNG bytes for the seal image.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void authCodeSignFromThePageSignsAndHandsTheCertificateToThePage() throws Exception {
        rig = PageRig.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StandInServer server = rig.server();
        String token = server.addUser("张三", "110101199003070011", "13800000000");
        server.setSignPwd(token, "123456");
        String signId = server.addSignSeal(token, "张三印", "1", 5, png());
        // The signed content is the SHA-256 of "contract", sent Base64-encoded in the sign
        // request; code is the auth code the server issues for that request.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("contract".getBytes("UTF-8"));
        String code = server.addSignRequest(token, signId, "3", Base64.getEncoder().encodeToString(hash));

        // an auth code the cloud does not know
        rig.call(request("authCodeSign", "authCodeSignCallback", "signAuthCode", "no-such-code", "permanentToken", token,
                "mobile", "13800000000", "name", "张三", "idCard", "110101199003070011"));
        JsonObject unknown = rig.answer("authCodeSignCallback");
        assertEquals("1", unknown.get("code").getAsString());
        assertTrue(unknown.get("msg").getAsString(), !unknown.get("msg").getAsString().isEmpty());

        rig.call(request("authCodeSign", "authCodeSignCallback", "signAuthCode", code, "permanentToken", token,
                "mobile", "13800000000", "name", "张三", "idCard", "110101199003070011"));
        QRSealDetailActivity detail = started(QRSealDetailActivity.class);
        confirm(detail);
        // no key on this device yet: the bank-card willingness check first
        AuthTypeActivity auth = started(AuthTypeActivity.class);
        // Chooses the bank-card option before confirming the auth type screen.
        auth.findViewById(R.id.layoutCard).performClick();
        confirm(auth);
        UnionPaycardActivity card = started(UnionPaycardActivity.class);
        ((EditText) card.findViewById(R.id.unionpaycard_card_ev)).setText("6222020000000000001");
        ((EditText) card.findViewById(R.id.unionpaycard_phone_ev)).setText("13900000001");
        card.findViewById(R.id.register_code_text_btn).performClick();
        // Waits for the toast the card screen shows once the SMS request has succeeded. Only then
        // does the server hold the code for that phone, which is read and typed in.
        waitUntil(() -> "短信验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) card.findViewById(R.id.register_code_edittext)).setText(server.smsCode("13900000001"));
        card.findViewById(R.id.unionpaycard_btn).performClick();
        Dialog[] dialog = new Dialog[1];
        // Takes the latest dialog only when it is showing and holds the password view, so an
        // earlier dialog without that view is passed over.
        waitUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(R.id.viewer_password_view) != null);
        ((EditText) dialog[0].findViewById(R.id.viewer_password_view)).setText("123456");

        // the SDK asks the cloud for the hash on its 3 s poll
        waitUntil(() -> rig.scripts().stream().anyMatch(js -> js.startsWith("javascript:pushCertCallback(")));
        JsonObject pushed = rig.answer("pushCertCallback");
        assertEquals("0", pushed.get("code").getAsString());
        assertEquals(code, pushed.getAsJsonObject("data").get("signAuthCode").getAsString());
        // certData is MIME Base64, so line breaks are allowed; it is decoded and parsed by Bouncy
        // Castle, and its subject must carry the user's name.
        X509CertificateHolder cert = new X509CertificateHolder(
                Base64.getMimeDecoder().decode(pushed.getAsJsonObject("data").get("certData").getAsString()));
        assertEquals("CN=张三,C=CN", cert.getSubject().toString());
        // The test expects 4, one below the 5 given to addSignSeal, after this single signature.
        assertEquals(4, server.availableNum(signId));
        // Entry 1 of what was pushed for this code must carry signedData.
        assertNotNull(server.pushed(code).get(1).getAsJsonObject().getAsJsonObject("data").get("signedData"));
    }
}
