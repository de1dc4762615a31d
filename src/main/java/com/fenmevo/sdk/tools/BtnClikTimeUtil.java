package com.fenmevo.sdk.tools;

public class BtnClikTimeUtil {
    private static final long MIN_INTERVAL = 1000;
    private static long lastClick;

    /** True when this click may go ahead: the last accepted one is at least a second ago. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            return true;
        }
        return false;
    }
}
