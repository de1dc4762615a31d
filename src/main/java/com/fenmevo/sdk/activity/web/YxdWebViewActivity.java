package com.fenmevo.sdk.activity.web;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.common.JSToNative;
import com.fenmevo.sdk.common.YxdSDKManager;

/**
 * Hosts the SDK's H5 page (YxdSDKManager.getUrl()), which drives the SDK through the JSToNative
 * bridge registered as "android" (android.JSToNative(json)).
 */
public class YxdWebViewActivity extends YXDBaseActivity implements JSToNative.WebViewCallBack {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JSToNative(this, webView, this), "android");
        webView.loadUrl(YxdSDKManager.getInstance().getUrl());
    }

    /**
     * Called from the page's thread: "refresh" reloads the page, "goBack" goes back a page or
     * closes the screen.
     */
    @Override
    public void callBack(final String method) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("refresh".equals(method)) {
                    webView.reload();
                } else if ("goBack".equals(method)) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
