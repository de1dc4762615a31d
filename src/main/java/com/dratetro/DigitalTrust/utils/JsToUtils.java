/*
 * The androidToJs and androidToJsBean overloads all hand their three values to JSONCallback, which
 * wraps them in an Answer and serializes that with GsonHelper. The answer's fields are named code,
 * msg and data, matching the {code, msg, data} replies the page gets. loadJSWithParam is the way
 * back into the page: it builds a javascript: call from a function name and string parameters,
 * escapes each parameter, and evaluates it on the main thread. getFileType stands apart and only
 * reduces a file name to its extension.
 */
package com.dratetro.DigitalTrust.utils;

import android.os.Looper;
import android.webkit.WebView;

import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;

import java.util.List;

/**
 * Builds the app's answers to the web page, {code, msg, data}, and calls the page's JavaScript
 * functions with them.
 */
public class JsToUtils {

    /**
     * The field names code, msg and data are the keys the page reads, so renaming a field changes
     * the reply's shape.
     */
    private static class Answer<T> {
        private final String code;
        private final String msg;
        private final T data;

        Answer(String code, String msg, T data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    public static <T> String JSONCallback(String code, String msg, T data) {
        return GsonHelper.getInstance().toJson(new Answer<>(code, msg, data));
    }

    /**
     * These overloads differ only in the static type of data and all end in JSONCallback, so a
     * String data is written as a JSON string, a bean as an object and a list as an array.
     */
    public static String androidToJs(String code, String msg, String data) {
        return JSONCallback(code, msg, data);
    }

    public static String androidToJs(String code, String msg, AndroidToJsListBean.DataBean data) {
        return JSONCallback(code, msg, data);
    }

    public static String androidToJsBean(String code, String msg, AndroidToJsListBean.DataBean data) {
        return JSONCallback(code, msg, data);
    }

    public static String androidToJsBean(String code, String msg, List<AndroidToJsListBean.DataBean> data) {
        return JSONCallback(code, msg, data);
    }

    /**
     * Runs javascript:fn('p1','p2',...) in the page, each parameter as a quoted JS string.
     */
    public static void loadJSWithParam(WebView webView, String functionName, String... params) {
        // For example, params "a" and "it's" with function cb build javascript:cb('a','it\'s').
        StringBuilder js = new StringBuilder("javascript:").append(functionName).append("(");
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                js.append(",");
            }
            // Each parameter sits inside single quotes, so escape must neutralize quotes and
            // backslashes; a null parameter becomes ''.
            js.append("'").append(escape(params[i])).append("'");
        }
        js.append(")");
        MyLog.e("loadJS: " + functionName);
        // the page's bridge calls run on their own thread; WebView calls belong on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js.toString(), null);
        } else {
            // post queues the call on the WebView's UI thread when a bridge thread called in.
            webView.post(() -> webView.evaluateJavascript(js.toString(), null));
        }
    }

    /**
     * Works per character, so a backslash is doubled before any quote gets its own backslash. Raw
     * line breaks and U+2028/U+2029 would end a JS string literal early, so they become escape
     * sequences.
     */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The file's type for the page: its extension in lower case ("" when it has none).
     */
    public static String getFileType(String fileName) {
        // lastIndexOf takes the last dot, so "a.tar.GZ" gives "gz" and "name." gives "". A null
        // name throws.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }
}
