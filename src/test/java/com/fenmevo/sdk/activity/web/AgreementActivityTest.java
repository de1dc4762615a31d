/*
 * Opens QRSealDetailActivity through authCodeSign and follows its two agreement links, each of
 * which starts AgreementActivity. The personal-information link shows the bundled agreementInfo
 * string with the web view hidden. The privacy link loads the intent's url in a web view that has
 * JavaScript on and caching off. Its WebViewClient keeps link clicks inside the view and cancels
 * on an SSL error without closing the screen. withText finds a link by searching the decor view
 * for its text.
 */
package com.fenmevo.sdk.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.SdkRig;
import com.fenmevo.sdk.activity.register.QRSealDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The agreements linked from the seal screen: the personal-information one as bundled text, the
 * privacy policy as a web page kept inside the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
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
    public void sealScreenLinksShowTextAndPage() throws Exception {
        rig.logIn();
        // The seal image and the request's hash are never checked here; they only serve to reach
        // the detail screen.
        String signId = rig.server.addSignSeal(rig.token, "张三印", "1", 5, new byte[]{1});
        String code = rig.server.addSignRequest(rig.token, signId, "3", "AAAA");
        rig.sdk().authCodeSign(rig.host, SdkRig.pcQr("1", code), rig.callback);
        QRSealDetailActivity detail = rig.started(QRSealDetailActivity.class);

        // The links have no ids in view, so each one is found by its exact text.
        withText(detail.getWindow().getDecorView(), "《个人信息处理授权协议》").performClick();
        AgreementActivity text = rig.started(AgreementActivity.class);
        assertEquals("个人信息处理授权协议", ((TextView) text.findViewById(R.id.yxd_title_name)).getText().toString());
        assertEquals(text.getString(R.string.agreementInfo), ((TextView) text.findViewById(R.id.tvInfo)).getText().toString());
        // In text mode the web view is hidden.
        assertEquals(View.GONE, text.findViewById(R.id.yqt_webview).getVisibility());

        withText(detail.getWindow().getDecorView(), "《用户隐私协议》").performClick();
        AgreementActivity page = rig.started(AgreementActivity.class);
        WebView web = (WebView) page.findViewById(R.id.yqt_webview);
        ShadowWebView shadow = shadowOf(web);
        // The page loads the url it was started with.
        assertEquals(page.getIntent().getStringExtra("url"), shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        WebViewClient client = shadow.getWebViewClient();
        // Returning true means the client handled the link itself, and it did so by loading the
        // link in the same view.
        assertTrue(client.shouldOverrideUrlLoading(web, rig.server.url() + "/terms"));
        assertEquals(rig.server.url() + "/terms", shadow.getLastLoadedUrl());
        boolean[] cancelled = new boolean[1];
        // An anonymous handler records cancel; the SslError is null, because only the handler's
        // call is checked.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // An SSL error cancels the load but leaves the screen open.
        assertFalse(page.isFinishing());
    }

    private static View withText(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Depth-first through the children; the first match wins, and null means no view in
            // the tree has the text.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
