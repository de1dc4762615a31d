/*
 * Builds a javascript: call from a function name and string arguments and runs it in a WebView,
 * escaping each argument so it stays inside a single-quoted JS string literal.
 */
package com.fenmevo.sdk.common;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fenmevo.sdk.tools.MyLog;

public class JsToUtils {
    /**
     * @param webview Target WebView.
     * @param methodName Method name.
     * @param params Params to send.
     */
    public static void loadJSWithParam(WebView webview, String methodName, String... params) {
        String paramStr = "";

        // Joining with "','" puts each argument in its own quotes: name cb with params a and b'c
        // gives javascript:cb('a','b\'c'); with no params the call is cb('').
        for (int i = 0; i < params.length; i++) {
            if (i == params.length - 1) {
                paramStr = paramStr + escapeJsString(params[i]);
            } else {
                paramStr = paramStr + escapeJsString(params[i]) + "','";
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:").append(methodName).append("('").append(paramStr).append("')");
        MyLog.d("evaluateJavascript:" + paramStr);
        // The value the script returns is ignored.
        webview.evaluateJavascript(sb.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }
    private static String escapeJsString(String s) {
        // A null argument becomes the text null inside quotes, so the page receives a string, not
        // a JS null.
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                // Line and paragraph separators are escaped because before ES2019 they ended a
                // JavaScript string literal.
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }
    public void loadJS(WebView webview, String methodName) {
        // Unlike loadJSWithParam, this is an instance method and passes no arguments.
        webview.loadUrl("javascript:" + methodName + "()");
    }
}
