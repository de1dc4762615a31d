/*
 * Shows an agreement screen titled from the launching Intent. The "state" extra picks the mode:
 * "1" hides the WebView and shows a scrollable text view filled from a string resource. Any other
 * value configures the WebView and loads the "url" extra. Links followed inside the page stay in
 * the same WebView, and a page that raises an SSL error is not loaded.
 */
package com.fenmevo.sdk.activity.web;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;

public class AgreementActivity extends YXDBaseActivity {
    private WebView yqtWeb;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_wb);
        title = getIntent().getStringExtra("title");
        initTitleIcon(title, R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");

        // The view must be looked up before initWeb, which uses it in both branches.
        yqtWeb = findViewById(R.id.yqt_webview);
        initWeb();

    }


    private void initWeb() {

        // The Intent must carry a "state" extra, since a missing one makes equals be called on
        // null and throw; only "1" chooses the local text.
        if (getIntent().getStringExtra("state").equals("1")) {

            TextView tvInfo = (TextView) findBaseViewById(R.id.tvInfo);
            findBaseViewById(R.id.mScrollView).setVisibility(View.VISIBLE);
            yqtWeb.setVisibility(View.GONE);


           tvInfo.setText(getString(R.string.agreementInfo));

        } else {
            yqtWeb.setWebViewClient(new myWebViewClient());
            WebSettings settings = yqtWeb.getSettings();
            settings.setJavaScriptEnabled(true);

            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            // LOAD_NO_CACHE makes each load go to the network instead of the cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSavePassword(false);

            String s = getIntent().getStringExtra("url");
            yqtWeb.loadUrl(s);
        }
    }


    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of the page that raised the error.
            handler.cancel();
        }

    }
}
