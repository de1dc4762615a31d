/*
 * Thin logging wrapper over KLog: init enables KLog from isDebugEnabled, which always returns
 * true, and d logs at KLog's error level with tag ">>".
 */
package com.fenmevo.sdk.tools;

import com.socks.library.KLog;

public class MyLog {


    public static void init() {
        KLog.init(isDebugEnabled());
        MyLog.d("日志初始化成功!");
    }

    public static void d(String message) {
        KLog.e(">>", message);
    }

    public static void json(String message) {
        KLog.json(">>", message);
    }

    public static boolean isDebugEnabled() {
        return true;
    }


}
