package com.dratetro.DigitalTrust;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

public class BaseTool {
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * Debounce: true when the click is accepted, false for a repeat within a second of the last
     * accepted one.
     */
    public static synchronized boolean isClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Opens this app's page in the system settings (to grant a denied permission).
     */
    public static void goToSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Clears the WebView's cookies, web storage, history and form data.
     */
    public static void clearCache(WebView webView) {
        com.fenmevo.sdk.tools.BaseTool.clearCache(webView);
    }
}
