package com.dratetro.DigitalTrust.zhiyin.callback;

/**
 * The seal took the press-alarm setting; seconds as the seal now holds it.
 */
public interface GetPressAlarm {
    void getPressAlarm(boolean isOk, int seconds);
}
