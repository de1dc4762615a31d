/*
 * Exercises YxdSDKManager's entry calls as a host app makes them, against the rig's server. It
 * covers: a missing register or a wrong secret; the H5 login page reached through
 * getPermanentToken and its JSToNative bridge; verifyPermanentToken for good and bad tokens; the
 * seal list, which needs a login; and certSign with a device key applied for after a bank-card
 * check. The tests reset the SDK between calls, either with renewSdk or by clearing the static
 * instance after destoryAll, because each instance lets only one call through every 3 s. Replies
 * are JSON with result, code, message and data.
 */
package com.fenmevo.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.fenmevo.sdk.AZTCallback;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.SdkRig;
import com.fenmevo.sdk.activity.register.UnionPaycardActivity;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.activity.web.YxdWebViewActivity;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.yxd_interface.HttpResListener;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;

/**
 * The SDK's entry calls as a host app makes them: initSDK and registerWithAppKey, getPermanentToken
 * through the SDK's H5 login page, and verifyPermanentToken against the e-signature cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class YxdSDKManagerTest {
    /**
     * Passed to getPermanentToken and expected back in the page's getInitParam answer.
     */
    private static final String CALLBACK_URL = "https://host.example/callback";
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
    public void registeredHostIsServedOthersAreRefused() throws Exception {
        // initSDK without registerWithAppKey: refused before any request
        initOnly().getPermanentToken(rig.host, CALLBACK_URL, rig.server.url() + "/sdk/", "S1", rig.callback);
        assertEquals("失败：appId不能为空", rig.answer().getString("message"));
        // a key the server does not know
        initOnly().registerWithAppKey(SdkRig.APP_ID, "not-the-secret", rig.server.url() + "/yxd");
        rig.sdk().verifyPermanentToken(rig.host, rig.token, rig.callback);
        assertFalse(rig.answer().getBoolean("result"));

        // as a host app does it (the README example)
        rig.sdk().destoryAll();
        YxdSDKManager.instance = null;
        Application application = rig.app;
        Activity activity = rig.host;
        String permanentToken = rig.token;
        String[] shown = new String[1];
        YxdSDKManager sdk = YxdSDKManager.getInstance();
        sdk.initSDK(application);
        sdk.registerWithAppKey(SdkRig.APP_ID, SdkRig.APP_SECRET, rig.server.url() + "/yxd");
        sdk.verifyPermanentToken(activity, permanentToken, new AZTCallback() {
            @Override
            public void onCallback(String json, Object data) {
                try {
                    JSONObject reply = new JSONObject(json);   // {result, code, message, data}
                    // A valid token shows as "valid"; otherwise the server's message is shown, and
                    // a parse failure shows the exception text.
                    shown[0] = reply.getBoolean("result") ? "valid" : reply.getString("message");
                } catch (JSONException e) {
                    shown[0] = e.toString();
                }
            }
        });
        rig.waitUntil(() -> shown[0] != null);
        assertEquals("valid", shown[0]);
        // the SDK's event bus, registered by initSDK, reaches the screens' listeners
        boolean[] heard = new boolean[1];
        // Listeners get status, message and result; a successful login broadcast carries the
        // message 登录成功 ("login succeeded").
        sdk.addAction("test", (status, msg, result) -> heard[0] = result && msg.equals("登录成功"));
        sdk.sendReceiverLogin(application, true);
        rig.waitUntil(() -> heard[0]);
    }

    @Test
    public void loginPageHandsOverPermanentTokenWhichVerifies() throws Exception {
        // An empty callbackUrl is refused right away, before any screen opens.
        rig.sdk().getPermanentToken(rig.host, "", rig.server.url() + "/sdk/", "S1", rig.callback);
        assertEquals("失败：callbackUrl不能为空", rig.answer().getString("message"));

        // A new instance is needed because of the per-instance call limit.
        rig.renewSdk();
        String page = rig.server.url() + "/sdk/#/pages/sdk/authLogin";
        rig.sdk().getPermanentToken(rig.host, CALLBACK_URL, page, "S1", rig.callback);
        YxdWebViewActivity screen = rig.started(YxdWebViewActivity.class);
        ShadowWebView shadow = shadowOf(findWebView(screen));
        assertEquals(page, shadow.getLastLoadedUrl());
        // The page calls the app through the interface registered under the name "android".
        JSToNative bridge = (JSToNative) shadow.getJavascriptInterface("android");

        // getInitParam answers by evaluating javascript:initCb('...') with the appId and the
        // callback URL.
        bridge.JSToNative("{\"methods\":\"getInitParam\",\"callback\":\"initCb\"}");
        rig.idle();
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:initCb('") && js.contains(SdkRig.APP_ID) && js.contains(CALLBACK_URL));

        boolean[] loggedIn = new boolean[1];
        rig.sdk().addAction("test", (status, msg, result) -> loggedIn[0] = result);
        // permanentTokenAuth with type "1" completes the login. The callback gets the token,
        // getTokenAuth holds the user, listeners hear success, loginCb is evaluated and the screen
        // finishes.
        bridge.JSToNative("{\"methods\":\"permanentTokenAuth\",\"callback\":\"loginCb\",\"paramObj\":{\"type\":\"1\",\"permanentToken\":\""
                + rig.token + "\",\"name\":\"" + SdkRig.NAME + "\",\"idCard\":\"" + SdkRig.ID_CARD + "\",\"mobile\":\"" + SdkRig.MOBILE + "\"}}");
        JSONObject login = rig.answer();
        assertTrue(login.getBoolean("result"));
        assertEquals(rig.token, login.getJSONObject("data").getString("permanentToken"));
        UserPermanentData user = YxdSDKManager.getTokenAuth();
        assertEquals(SdkRig.ID_CARD, user.getIdCard());
        rig.waitUntil(() -> loggedIn[0]);
        assertTrue(shadow.getLastEvaluatedJavascript().startsWith("javascript:loginCb('"));
        assertTrue(screen.isFinishing());

        rig.renewSdk();
        // The no-argument getPermanentToken returns the token stored by the login above.
        rig.sdk().verifyPermanentToken(rig.host, rig.sdk().getPermanentToken(), rig.callback);
        assertTrue(rig.answer().getBoolean("result"));
        rig.renewSdk();
        rig.sdk().verifyPermanentToken(rig.host, "not-" + rig.token, rig.callback);
        JSONObject refused = rig.answer();
        assertFalse(refused.getBoolean("result"));
        // A refused token comes back with code "-1".
        assertEquals("-1", refused.getString("code"));
    }

    @Test
    public void sealListComesForLoggedInUserOnly() throws Exception {
        // Without a login, the seal list is refused.
        rig.sdk().sealListDownloadCert(rig.host, "0", rig.callback);
        assertEquals("失败：请先登录!", rig.answer().getString("message"));

        rig.logIn();
        byte[] image = {1, 2, 3};
        rig.server.addSignSeal(rig.token, "张三印", "1", 5, image);
        rig.server.addSignSeal(rig.token, "张三合同章", "2", 3, image);
        // The overload that takes the user's details refuses an empty ID card number as a missing
        // required parameter.
        rig.sdk().sealListDownloadCert(rig.host, rig.token, SdkRig.NAME, "", SdkRig.MOBILE, rig.callback);
        assertEquals("失败：缺少必填参数", rig.answer().getString("message"));
        rig.sdk().sealListDownloadCert(rig.host, "0", rig.callback);
        JSONObject listed = rig.answer();
        assertTrue(listed.getBoolean("result"));
        // The seals arrive as a JSON array string in message, and the same list is cached in
        // getSealBeans.
        JSONArray seals = new JSONArray(listed.getString("message"));
        assertEquals(2, seals.length());
        assertEquals(2, YxdSdkMobileSSLData.getSealBeans().size());

        // the silent refresh picks up a seal added since
        rig.server.addSignSeal(rig.token, "张三财务章", "1", 1, image);
        // getSealList has no callback, so the test waits on the cache to grow from 2 to 3 seals.
        rig.sdk().getSealList(rig.app);
        rig.waitUntil(() -> YxdSdkMobileSSLData.getSealBeans().size() == 3);
    }

    @Test
    public void certSignSignsWithTheDeviceKeyOfTheSeal() throws Exception {
        rig.logIn();
        String signId = rig.server.addSignSeal(rig.token, "张三印", "1", 5, new byte[]{1});
        rig.sdk().sealListDownloadCert(rig.host, "0", rig.callback);
        rig.answer();
        YXDSealData seal = YxdSdkMobileSSLData.getSealBeans().get(0);
        // the willingness check (bank card, token mode) gives a userToken and a bizId
        String[] userToken = new String[1];
        // On success the listener's message is the userToken; a failed check clears it.
        rig.sdk().addAction("test", (status, msg, ok) -> userToken[0] = ok ? msg : null);
        // The card screen is built directly with status 2, the token mode, instead of being
        // started from another screen.
        rig.passCardCheck(Robolectric.buildActivity(UnionPaycardActivity.class,
                new Intent(rig.app, UnionPaycardActivity.class).putExtra("status", 2)).setup().get(), "13900000001");
        rig.waitUntil(() -> userToken[0] != null);
        // The check also caches a bizId, which certSign needs below.
        String bizId = YxdSdkMobileSSLData.getBizId();
        // the device key of the seal, applied for and kept as the seal screen does after the check
        String[] applied = new String[1];
        // Applies for the seal's device certificate with the check's userToken and bizId; the body
        // or the error message is kept so a failed saveCert can show it.
        HttpManager.certApply(rig.host, 1, userToken[0], bizId, signId, 1, 1, new HttpResListener() {
            @Override
            public void onSuccess(String body) {
                applied[0] = body;
            }

            @Override
            public void onError(String message) {
                applied[0] = message;
            }
        });
        rig.waitUntil(() -> applied[0] != null);
        // The certificate is stored for this seal the way the seal screen does it; the assert
        // message is the apply reply.
        assertTrue(applied[0], DataCache.saveCert(rig.host, seal));

        byte[] hash = MessageDigest.getInstance("SHA-256").digest("contract".getBytes(StandardCharsets.UTF_8));
        // Mode 0 signs the given Base64 hash, and the detached signature is verified against it
        // through the SHA-256 digest map.
        rig.sdk().certSign(rig.host, userToken[0], "1", bizId, signId, "", seal.getApplyId(), seal.getProjectNo(), 0,
                Base64.getEncoder().encodeToString(hash), 3, rig.callback);
        JSONObject signed = rig.answer();
        CMSSignedData p7 = new CMSSignedData(Collections.singletonMap(NISTObjectIdentifiers.id_sha256, hash),
                Base64.getMimeDecoder().decode(signed.getJSONObject("data").getString("signData")));
        assertTrue(verifiesAsUser(p7));
        // EasySign: proves the key by signing the fixed check text
        rig.sdk().certSign(rig.host, userToken[0], "1", bizId, signId, "", seal.getApplyId(), seal.getProjectNo(), 1,
                null, null, rig.callback);
        // Mode 1 takes no hash; its signature is verified over the ASCII bytes of the fixed check
        // text.
        p7 = new CMSSignedData(new CMSProcessableByteArray("123456".getBytes(StandardCharsets.US_ASCII)),
                Base64.getMimeDecoder().decode(rig.answer().getJSONObject("data").getString("signData")));
        assertTrue(verifiesAsUser(p7));

        // An unknown bizId is refused with 业务编号无效 ("invalid business number").
        rig.sdk().certSign(rig.host, userToken[0], "1", "no-such-biz", signId, "", seal.getApplyId(), seal.getProjectNo(), 0,
                Base64.getEncoder().encodeToString(hash), 3, rig.callback);
        assertEquals("业务编号无效", rig.answer().getString("message"));
    }

    /** The signature verifies with the certificate it carries, which the cloud issued to the user. */
    private static boolean verifiesAsUser(CMSSignedData p7) throws Exception {
        // The certificate is taken from the PKCS#7 itself by the signer's id; issuer and subject
        // are pinned so that a certificate from elsewhere fails.
        SignerInformation signer = p7.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) p7.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertEquals("CN=Stand-in CA,C=CN", cert.getIssuer().toString());
        assertEquals("CN=" + SdkRig.NAME + ",C=CN", cert.getSubject().toString());
        return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert));
    }

    /** A new SDK instance after initSDK only (each instance lets one call through per 3 s). */
    private YxdSDKManager initOnly() {
        // destoryAll and a cleared instance make getInstance build a new manager, which is given
        // only initSDK, so appId is never registered.
        rig.sdk().destoryAll();
        YxdSDKManager.instance = null;
        YxdSDKManager.getInstance().initSDK(rig.app);
        return YxdSDKManager.getInstance();
    }

    private static WebView findWebView(YxdWebViewActivity screen) {
        // The screen's web view is the first child of the content view.
        return (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
