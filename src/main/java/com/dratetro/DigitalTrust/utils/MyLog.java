/*
 * Static wrappers that send messages to KLog under the tag ">>"; every text method logs at error
 * level, and all but d turn null into an empty string.
 */
package com.dratetro.DigitalTrust.utils;

import com.socks.library.KLog;

public class MyLog {

    /**
     * 自定义log
     */
    public static void e(String log) {
        if (log == null) log = "";
        KLog.e(">>", log);
    }

    public static void d(String log) {
        KLog.e(">>", log);
    }

    public static void ee(String log) {
        if (log == null) log = "";
        KLog.e(">>", log);
    }

    public static void json(String json){
        if (json == null) json = "";
        KLog.json(">>", json);
    }
}
