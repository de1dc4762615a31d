// Stand-in for KLog (com.socks.library): logs through android.util.Log, pretty-prints JSON.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike KLog, this adds no caller location header and no border lines around the output.
 */
public class KLog {

    private static final int CHUNK = 3000;
    private static boolean enabled = true;

    public static void init(boolean isShowLog) {
        enabled = isShowLog;
    }

    public static void e(String tag, Object... msg) {
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (msg == null) {
            sb.append("null");
        } else {
            for (Object o : msg) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(o);
            }
        }
        print(Log.ERROR, tag, sb.toString());
    }

    public static void json(String tag, String json) {
        if (!enabled) {
            return;
        }
        String text = json == null ? "null" : json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (Exception e) {
            // not JSON: logged as it is
        }
        print(Log.DEBUG, tag, text);
    }

    // Logcat cuts long lines, so long messages go out in pieces.
    private static void print(int priority, String tag, String text) {
        for (int i = 0; i < text.length() || i == 0; i += CHUNK) {
            Log.println(priority, tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
    }
}
