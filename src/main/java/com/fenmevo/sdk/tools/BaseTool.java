/*
 * Static helpers for an Android UI. They wipe a WebView's cookies, web storage, history and form
 * data, convert between bytes and Base64 text, close a dialog, and turn a status code into a label
 * and colour for a TextView. The Base64 decoders differ on failure: the byte and GBK versions
 * return null, while getFromBASE64String returns an empty string.
 */
package com.fenmevo.sdk.tools;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.TextView;

public class BaseTool {
    /**
     * A null WebView returns before anything is cleared, including the cookies and web storage,
     * which are global rather than tied to the view. Any exception silently stops the rest of the
     * clearing.
     */
    public static void clearCache(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Both branches remove cookies the same way. API 21 and later write the change out
            // with flush, and older versions use CookieSyncManager.sync.
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookie();
                cookieManager.flush();
            } else {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            WebStorage.getInstance().deleteAllData();
            webView.clearHistory();
            webView.clearFormData();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Base64.DEFAULT wraps lines and ends the text with a newline. A null array throws before the
     * try instead of returning null.
     */
    public static String getFromBASE64StringEncode(byte[] paramString) {
        if (paramString.length < 0) {
            return null;
        }
        try {
            byte[] bytes = Base64.encode(paramString, Base64.DEFAULT);
            return new String(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getFromBASE64Byte(String paramString) {
        if (paramString == null) {
            return null;
        }
        try {
            return Base64.decode(paramString.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes with the platform default charset; null, empty or malformed input all give "".
     */
    public static String getFromBASE64String(String paramString) {
        if (paramString == null || paramString.equals("")) {
            return "";
        }
        try {
            return new String(Base64.decode(paramString.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFromBASE64gbkString(String paramString) {
        if (paramString == null) {
            return null;
        }
        try {
            return new String(Base64.decode(paramString.getBytes(), Base64.DEFAULT), "gbk");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * dialog must not be null; a dialog that is not showing is left as it is.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Maps codes "0" to "10" to a label. Only codes 1, 2, 3 and 10 also recolour statusText, so
     * other codes keep its current colour and may be passed a null statusText. Unknown codes,
     * including null, give "".
     */
    public static String getstatusString(String status, TextView statusText) {
        String text;
        if ("0".equals(status)) {
            text = "待审核";
        } else if ("1".equals(status)) {
            statusText.setTextColor(Color.parseColor("#5995F5"));
            text = "待签章";
        } else if ("2".equals(status)) {
            statusText.setTextColor(Color.parseColor("#FF6600"));
            text = "签章中";
        } else if ("3".equals(status)) {
            statusText.setTextColor(Color.parseColor("#FF4071"));
            text = "待签收";
        } else if ("4".equals(status)) {
            text = "已归档";
        } else if ("5".equals(status)) {
            text = "待撤销";
        } else if ("6".equals(status)) {
            text = "已撤销";
        } else if ("7".equals(status)) {
            text = "待作废";
        } else if ("8".equals(status)) {
            text = "已作废";
        } else if ("9".equals(status)) {
            text = "审核不通过";
        } else if ("10".equals(status)) {
            statusText.setTextColor(Color.parseColor("#23CD77"));
            text = "已签收";
        } else {
            text = "";
        }
        return text;
    }
}
