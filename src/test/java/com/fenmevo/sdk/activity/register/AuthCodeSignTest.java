/*
 * Drives the SDK's authCodeSign flow through its Robolectric screens against the rig's server, in
 * three rounds that share one logged-in user and one seal. The first round signs a single hash: it
 * is confirmed on QRSealDetailActivity and routed once through the bank-card check. A wrong
 * password is rejected before the right one signs, and the pushed PKCS#7 is checked with verifies
 * against the certificate returned in HashData. The second round leaves the seal unset so the
 * phone picks it from a list, and the third revokes with a type 2 code. Each later round calls
 * renewSdk first so it starts from a fresh SDK instance.
 */
package com.fenmevo.sdk.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.SdkRig;
import com.fenmevo.sdk.bean.HashData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;

/**
 * authCodeSign with a PC QR code: type 1 signs what the PC side waits for (a single hash, then a
 * batch from a request whose seal is picked on the phone), type 2 revokes. The first signing on the
 * device goes through the bank-card check, which makes the device's key.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeSignTest {
    /**
     * Created in setUp and stopped in tearDown, so each test starts from what SdkRig.start
     * provides.
     */
    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = SdkRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void pcQrSignsHashAndBatchAndRevokes() throws Exception {
        rig.logIn();
        // The password is set on the server before any signing, so the 654321 attempt below fails
        // on the password alone.
        rig.server.setSignPwd(rig.token, "123456");
        // The seal starts with an available count of 5, which the first round's single signing
        // brings down to the 4 asserted after it.
        String signId = rig.server.addSignSeal(rig.token, "张三印", "1", 5, png());
        byte[] hash = sha256("contract");
        // The request carries the Base64 of SHA-256("contract"); the pushed signature must cover
        // exactly these 32 bytes, which verifies checks.
        String code = rig.server.addSignRequest(rig.token, signId, "3", b64(hash));

        rig.sdk().authCodeSign(rig.host, SdkRig.pcQr("1", code), rig.callback);
        QRSealDetailActivity detail = rig.started(QRSealDetailActivity.class);
        assertEquals("张三印", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
        // tcAvailable shows the seal's remaining count, still 5 before anything is signed.
        assertEquals("5", ((TextView) detail.findViewById(R.id.tcAvailable)).getText().toString());
        confirm(detail);
        // no key on this device yet: willingness check by bank card, then a key pair and certificate
        AuthTypeActivity auth = rig.started(AuthTypeActivity.class);
        auth.findViewById(R.id.layoutCard).performClick();
        ((CheckBox) auth.findViewById(R.id.mCheckBox)).setChecked(true);
        auth.findViewById(R.id.btnOK).performClick();
        rig.passCardCheck(rig.started(UnionPaycardActivity.class), "13900000001");

        // With the wrong password a toast appears and the detail screen stays, so it is confirmed
        // again before the right password is typed.
        rig.typePassword("654321");
        rig.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签章密码错误"));
        confirm(detail);
        rig.typePassword("123456");
        JSONObject signed = rig.answer();
        assertEquals(signed.toString(), "签章成功", signed.getString("message"));
        HashData result = (HashData) rig.data();
        // The pushes for this code are read by position: index 0 is a type "1" message and index 1
        // holds the signature under data.signedData.
        JsonArray pushed = rig.server.pushed(code);
        assertEquals("1", pushed.get(0).getAsJsonObject().get("type").getAsString());
        JsonObject signature = pushed.get(1).getAsJsonObject().getAsJsonObject("data");
        // The certificate comes back in HashData, so this checks that the key made during the
        // bank-card check is the one that signed.
        assertTrue(verifies(signature.get("signedData").getAsString(), hash, result.getCertData()));
        assertEquals(4, rig.server.availableNum(signId));

        // a batch whose seal the phone picks from the user's list; the key is on the device now
        byte[] h1 = sha256("a.pdf"), h2 = sha256("b.pdf");
        // No signId is given, so the phone must choose the seal; the trailing arguments pair file
        // keys "a" and "b" with the hashes of a.pdf and b.pdf, which the loop below matches by
        // fileKey.
        String batch = rig.server.addSignRequest(rig.token, null, "3", b64(h1), "a", b64(h1), "b", b64(h2));
        rig.renewSdk();
        rig.sdk().authCodeSign(rig.host, SdkRig.pcQr("1", batch), rig.callback);
        YxdMobileDeviceSealActivity list = rig.started(YxdMobileDeviceSealActivity.class);
        RecyclerView seals = (RecyclerView) list.findViewById(R.id.lv_device_mobile_list);
        // The list loads asynchronously; this user has exactly one seal, so one row is expected.
        rig.waitUntil(() -> seals.getChildCount() == 1);
        seals.getChildAt(0).findViewById(R.id.layoutClick).performClick();
        QRSealDetailActivity picked = rig.started(QRSealDetailActivity.class);
        confirm(picked);
        rig.typePassword("123456");
        assertEquals("批量签章成功", rig.answer().getString("message"));
        String certData = ((HashData) rig.data()).getCertData();
        assertEquals(222, shadowOf(picked).getResultCode());
        // The pushes are looked up by the signAuthCode extra the picked screen was started with.
        JsonArray batchPushed = rig.server.pushed(picked.getIntent().getStringExtra("signAuthCode"));
        JsonArray signedList = batchPushed.get(1).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("signedDataList");
        assertEquals(2, signedList.size());
        // The order in signedDataList is not assumed; each item chooses its expected hash from its
        // fileKey.
        for (int i = 0; i < 2; i++) {
            JsonObject item = signedList.get(i).getAsJsonObject();
            byte[] want = item.get("fileKey").getAsString().equals("a") ? h1 : h2;
            assertTrue(verifies(item.get("signedData").getAsString(), want, certData));
        }

        // revoke
        String session = rig.server.addSignRequest(rig.token, signId, "3", b64(hash));
        rig.renewSdk();
        rig.sdk().authCodeSign(rig.host, SdkRig.pcQr("2", session), rig.callback);
        rig.started(QRSealDetailActivity.class);
        // Revoking asks for confirmation in a dialog, and dialog_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("已撤销签章", rig.answer().getString("message"));
        JsonObject revoke = rig.server.pushed(session).get(0).getAsJsonObject();
        assertEquals("1", revoke.get("type").getAsString());
        // The revoke push names the user by the rig's ID card number.
        assertEquals(SdkRig.ID_CARD, revoke.getAsJsonObject("data").get("idCard").getAsString());
    }

    private void confirm(Activity detail) {
        ((CheckBox) detail.findViewById(R.id.mCheckBox)).setChecked(true);
        detail.findViewById(R.id.btnOK).performClick();
    }

    /** The detached PKCS#7 signature of a SHA-256 hash verifies with the certificate the cloud issued. */
    static boolean verifies(String p7, byte[] hash, String certData) throws Exception {
        // The signature is detached, so the content is given as a map from the SHA-256 digest OID
        // to the precomputed hash, and CMS checks the signed digest against that hash without the
        // original text; the MIME decoder accepts Base64 that is split into lines.
        CMSSignedData signed = new CMSSignedData(
                Collections.singletonMap(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"), hash), Base64.getMimeDecoder().decode(p7));
        X509CertificateHolder cert = new X509CertificateHolder(Base64.getMimeDecoder().decode(certData));
        // Only the first signer is checked, because a single-signer PKCS#7 is expected.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert));
    }

    static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * An 8x8 ARGB bitmap encoded as PNG serves as the seal image; its pixels are never checked.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
