/*
 * Shows a PDF by loading the bundled indexpdf.html asset in a WebView, with the file path from the
 * "filepath" extra appended as the query string. initView configures the WebView to allow
 * JavaScript and file access before preView loads the page. onDestroy turns off JavaScript, clears
 * history and form data, detaches and destroys the WebView. On API 15 and lower it also uses
 * reflection to clear a WindowManager held by a static WebView callback.
 */
package com.dratetro.DigitalTrust.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.utils.MyLog;

import java.lang.reflect.Field;

public class PdfActivity extends BaseActivity implements View.OnClickListener{

    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        initView();
        // The extra is passed unchanged. A null value makes the page URL end in "?null".
        preView(getIntent().getStringExtra("filepath"));
    }

    private void initView() {
        findViewById(R.id.app_back_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(R.id.bridge_webview);

        WebSettings mWebSettings = mWebView.getSettings();

        /** 设置web缓存模式 */
        // 默认的缓存使用模式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebSettings.setJavaScriptEnabled(true);      //支持js
        mWebSettings.setBlockNetworkImage(false);     //允许加载网络图片
        mWebSettings.setUseWideViewPort(true);      //支持viewport

        //设置可以访问文件
        mWebSettings.setAllowFileAccess(true);
        // Replaces the LOAD_DEFAULT mode set above. The later call wins, so no cache is used.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // Set only on API 21+, where this setting exists; it lets HTTPS pages load HTTP
            // content.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The asset page is itself a file URL, so it can read other file URLs. Universal access
        // from file URLs stays off.
        mWebSettings.setAllowFileAccessFromFileURLs(true);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JavaScript打开窗口
    }



    @Override
    protected void onDestroy() {
        // Order matters: JavaScript off and data cleared first, then the view is detached, and
        // destroy comes last before the field is nulled.
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearFormData();// 清理表单内容
            mWebView.clearHistory();//清理历史记录
            mWebView.removeAllViews();//移除子视图
            if (mWebView.getParent() != null) {//从父控件中移除WebView
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                parent.removeView(mWebView);
                // The reflective cleanup runs only when the WebView still had a parent.
                setConfigCallback(null);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }


    /**
     * 通过反射替换旧版WebView配置回调中持有的WindowManager，消除WebView引起的内存泄漏
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            // Above API 15 it returns at once. Below that it follows mWebViewCore, then
            // mBrowserFrame, then sConfigCallback by their field types.
            if(android.os.Build.VERSION.SDK_INT > 15){
                return;
            }

            Field field_0 = WebView.class.getDeclaredField("mWebViewCore");
            field_0 = field_0.getType().getDeclaredField("mBrowserFrame");
            field_0 = field_0.getType().getDeclaredField("sConfigCallback");
            field_0.setAccessible(true);
            // sConfigCallback is static, so it is read with a null receiver. A null value means
            // there is nothing to clear.
            Object configCallback = field_0.get(null);

            if (null == configCallback) {
                return;
            }
            Field field = field_0.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initData() {
    }
    private void preView(String pdfUrl) {
        mWebView.loadUrl("file:///android_asset/indexpdf.html?" + pdfUrl);
        MyLog.d("pdfUrl:" + pdfUrl);
    }

    @Override
    public void onClick(View v) {}

}
