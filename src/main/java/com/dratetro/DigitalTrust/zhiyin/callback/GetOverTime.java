package com.dratetro.DigitalTrust.zhiyin.callback;

/**
 * The seal took the over-time setting; minutes as the seal now holds it.
 */
public interface GetOverTime {
    void getOverTime(boolean isOk, int minutes);
}
