package com.dratetro.DigitalTrust.utils;

public class ClickTimeUtils {
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when the click is allowed; false for a repeat within a second of the last allowed one.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
