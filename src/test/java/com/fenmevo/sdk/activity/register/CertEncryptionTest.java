/*
 * Runs certEncryption and certDecryption against the rig's server with two issued encryption
 * certificates, applied for with algorithm codes "1" and "2", which the asserts show as RSA and
 * SM2. The first half picks the SM2 row. A wrong password pushes nothing; the right one returns
 * the certificate's number, algorithm and subject in the callback JSON and pushes a type "5"
 * message. The loop then seals a random key to each certificate, opens it with certDecryption and
 * expects a type "7" push holding the same bytes. The cached user is cleared before each SDK call
 * so the test can wait until the screen has loaded it again.
 */
package com.fenmevo.sdk.activity.register;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.SdkRig;
import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

/**
 * certEncryption pushes the chosen encryption certificate to the business that asked for it;
 * certDecryption opens the certificate a key was sealed to and pushes that key back decrypted
 * (RSA and SM2). Both are unlocked with the sign password.
 */
@RunWith(RobolectricTestRunner.class)
public class CertEncryptionTest {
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
    public void encryptionCertIsPushedAndDecryptsKeysSealedToIt() throws Exception {
        // The password that unlocks both the push and the decryptions below.
        rig.server.setSignPwd(rig.token, "123456");
        String rsa = rig.server.issueEncryptCert(rig.server.addEncryptApply(rig.token, "1"));
        String sm2 = rig.server.issueEncryptCert(rig.server.addEncryptApply(rig.token, "2"));

        // the business's request for the certificate; the list shows both, the SM2 one is chosen
        String request = rig.server.addSignRequest(rig.token, null, "3", "");
        // The cached user is cleared so the wait below can tell when the list screen has fetched
        // it again.
        YxdSDKManager.setUserInfo(null);
        rig.sdk().certEncryption(rig.host, request, SdkRig.NAME, SdkRig.ID_CARD, rig.token, SdkRig.MOBILE, rig.callback);
        YxdMobileDeviceSealNewActivity list = rig.started(YxdMobileDeviceSealNewActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.lv_device_mobile_list);
        // Two rows and a loaded user must both be in place before any row is touched.
        rig.waitUntil(() -> rows.getChildCount() == 2 && YxdSDKManager.getUserInfo() != null);
        List<EncryptCertBean> shown = YxdSdkMobileSSLData.getEncryptlist();
        // Row order is not fixed, so the SM2 row is found by comparing certCode in the list the
        // adapter shows, on the assumption that rows follow that list's order.
        int row = sm2.equals(shown.get(0).getCertCode()) ? 0 : 1;
        assertEquals(SdkRig.NAME + "证书", ((TextView) rows.getChildAt(row).findViewById(R.id.tvName)).getText().toString());

        rows.getChildAt(row).findViewById(R.id.tvSelect).performClick();
        rig.typePassword("654321");
        rig.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签章密码错误"));
        // A failed password pushes nothing for the request.
        assertEquals(0, rig.server.pushed(request).size());
        rows.getChildAt(row).findViewById(R.id.tvSelect).performClick();
        rig.typePassword("123456");
        JSONObject pushedCert = rig.answer();
        assertTrue(pushedCert.toString(), pushedCert.getBoolean("result"));
        JSONObject info = pushedCert.getJSONObject("data");
        assertEquals(sm2, info.getString("certNumber"));
        assertEquals("SM2", info.getString("algorithm"));
        assertEquals(SdkRig.NAME, info.getString("certSubject"));
        JsonObject push = rig.server.pushed(request).get(0).getAsJsonObject();
        assertEquals("5", push.get("type").getAsString());
        assertEquals(sm2, push.getAsJsonObject("data").get("certCode").getAsString());
        // After a successful push the list screen finishes.
        assertTrue(list.isFinishing());

        // keys sealed to each certificate come back decrypted
        for (String[] cert : new String[][]{{rsa, "RSA"}, {sm2, "SM2"}}) {
            // Each certificate gets 16 fresh random bytes, so a matching result can only come from
            // a real decryption.
            byte[] dataKey = new byte[16];
            new SecureRandom().nextBytes(dataKey);
            // The server seals dataKey to the given certificate and returns the code that
            // certDecryption opens.
            String code = rig.server.addDecryptRequest(rig.token, cert[0], dataKey);
            YxdSDKManager.setUserInfo(null);
            rig.sdk().certDecryption(rig.host, code, SdkRig.NAME, SdkRig.ID_CARD, rig.token, SdkRig.MOBILE, rig.callback);
            CertDetailActivity detail = rig.started(CertDetailActivity.class);
            assertEquals(cert[0], ((TextView) detail.findViewById(R.id.cert_id)).getText().toString());
            assertEquals(cert[1], ((TextView) detail.findViewById(R.id.cert_type)).getText().toString());
            // The action button reads 解密 (decrypt) in this mode.
            assertEquals("解密", ((TextView) detail.findViewById(R.id.btnJiami)).getText().toString());
            // The user must be loaded again before the button is tapped, as in the first half.
            rig.waitUntil(() -> YxdSDKManager.getUserInfo() != null);

            detail.findViewById(R.id.btnJiami).performClick();
            // The positive button of the confirmation alert leads to the password prompt.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            rig.typePassword("123456");
            JSONObject decrypted = rig.answer();
            assertTrue(decrypted.toString(), decrypted.getBoolean("result"));
            assertEquals(cert[0], decrypted.getJSONObject("data").getString("certNumber"));
            JsonObject back = rig.server.pushed(code).get(0).getAsJsonObject();
            assertEquals("7", back.get("type").getAsString());
            // The pushed decryptKey, Base64 decoded, must equal the original bytes exactly.
            assertArrayEquals(dataKey, Base64.getMimeDecoder().decode(back.getAsJsonObject("data").get("decryptKey").getAsString()));
            assertTrue(detail.isFinishing());
        }
    }
}
