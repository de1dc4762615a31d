/*
 * Walks AuthTypeActivity's willingness check for an encryption certificate application that has no
 * certificate yet. The face check is tried first and fails with a toast: the screen stays open and
 * no result is broadcast. The bank-card check then runs on UnionPaycardActivity with the SMS code
 * the server records for PHONE. Passing it sends one broadcast with status 1 and result true; the
 * server issues the certificate, which is returned in the callback and pushed as type "5". The
 * card screen's result is handed back by hand, after which AuthTypeActivity finishes too.
 */
package com.fenmevo.sdk.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.SdkRig;
import com.fenmevo.sdk.common.AztTag;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The willingness check AuthTypeActivity offers before an encryption certificate is made: the face
 * check (no face-check service here, so it declines and the screen stays) and the bank-card check
 * with the SMS code the server sends, whose success lets the certificate be made and pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class WillingnessCheckTest {
    /**
     * The number typed on the card screen; the server's SMS code is read back by this number.
     */
    private static final String PHONE = "13900000002";
    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = SdkRig.start();
        // Grants the phone-state, camera and storage permissions up front so no permission request
        // stops the checks.
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard"); // a phone's shared storage, which the all-files check looks at
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void faceCheckDeclinesAndBankCardCheckLetsTheCertificateBeMade() throws Exception {
        // An SM2 application with no certificate issued, so selecting its row leads to
        // AuthTypeActivity rather than a password prompt.
        String apply = rig.server.addEncryptApply(rig.token, "2");
        String request = rig.server.addSignRequest(rig.token, null, "3", "");
        rig.sdk().certEncryption(rig.host, request, SdkRig.NAME, SdkRig.ID_CARD, rig.token, SdkRig.MOBILE, rig.callback);
        YxdMobileDeviceSealNewActivity list = rig.started(YxdMobileDeviceSealNewActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.lv_device_mobile_list);
        rig.waitUntil(() -> rows.getChildCount() == 1);
        // no certificate yet for this application: the user is checked first
        rows.getChildAt(0).findViewById(R.id.tvSelect).performClick();

        AuthTypeActivity auth = rig.started(AuthTypeActivity.class);
        // Status 1 marks this path, and the same status is expected later on the card screen and
        // in the broadcast.
        assertEquals(1, auth.getIntent().getIntExtra("status", 0));
        assertEquals("认证信息：" + SdkRig.NAME + "（" + SdkRig.ID_CARD + "）",
                ((TextView) auth.findViewById(R.id.tvName)).getText().toString());
        auth.findViewById(R.id.btnOK).performClick();
        // With the agreement box unticked, OK only shows this toast.
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) auth.findViewById(R.id.mCheckBox)).setChecked(true);
        auth.findViewById(R.id.btnOK).performClick();
        // The default option is the face check, which fails here. The screen must stay open, and
        // no check result may be broadcast.
        rig.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("认证失败"));
        assertFalse(auth.isFinishing());
        assertEquals(0, checks().size());

        // Switches to the bank-card option; the box is still ticked from before.
        auth.findViewById(R.id.layoutCard).performClick();
        auth.findViewById(R.id.btnOK).performClick();
        UnionPaycardActivity card = rig.started(UnionPaycardActivity.class);
        assertEquals(1, card.getIntent().getIntExtra("status", 0));
        assertEquals(SdkRig.NAME, ((TextView) card.findViewById(R.id.unionpaycard_name_ev)).getText().toString());
        // The ID number is shown masked: the first six and the last four characters are kept, with
        // eight asterisks between them.
        assertEquals("110101********0011", ((TextView) card.findViewById(R.id.unionpaycard_code_ev)).getText().toString());
        ((EditText) card.findViewById(R.id.unionpaycard_card_ev)).setText("6222020000000000002");
        ((EditText) card.findViewById(R.id.unionpaycard_phone_ev)).setText(PHONE);
        card.findViewById(R.id.register_code_text_btn).performClick();
        // Waits both for the server to record a code for PHONE and for the success toast before
        // the code is typed.
        rig.waitUntil(() -> rig.server.smsCode(PHONE) != null && "短信验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) card.findViewById(R.id.register_code_edittext)).setText(rig.server.smsCode(PHONE));
        Thread.sleep(1000); // the submit button takes one tap a second
        card.findViewById(R.id.unionpaycard_btn).performClick();

        // the check passed: the certificate is made, downloaded and pushed to the business
        JSONObject answer = rig.answer();
        assertTrue(answer.toString(), answer.getBoolean("result"));
        assertEquals("SM2", answer.getJSONObject("data").getString("algorithm"));
        // Exactly one check result is broadcast, and it carries status 1 and result true.
        List<Intent> passed = checks();
        assertEquals(1, passed.size());
        assertEquals(1, passed.get(0).getIntExtra("status", 0));
        assertTrue(passed.get(0).getBooleanExtra("result", false));
        // The certificate the server issued for the application once the check passed; it must
        // match the callback and the push.
        String certCode = rig.server.encryptCertCode(apply);
        assertNotNull(certCode);
        assertEquals(certCode, answer.getJSONObject("data").getString("certNumber"));
        JsonObject push = rig.server.pushed(request).get(0).getAsJsonObject();
        assertEquals("5", push.get("type").getAsString());
        assertEquals(certCode, push.getAsJsonObject("data").get("certCode").getAsString());

        assertTrue(card.isFinishing());
        // The card screen finishes with result code 1. Robolectric does not pass this result back
        // on its own, so receiveResult delivers it, and AuthTypeActivity then finishes.
        assertEquals(1, shadowOf(card).getResultCode());
        shadowOf(auth).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);
        assertTrue(auth.isFinishing());
    }

    /** The willingness-check results broadcast to the SDK's screens. */
    private List<Intent> checks() {
        // Only broadcasts with AztTag.aeceiverAction are kept; any other broadcast the app sends
        // is ignored.
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
            if (AztTag.aeceiverAction.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }
}
