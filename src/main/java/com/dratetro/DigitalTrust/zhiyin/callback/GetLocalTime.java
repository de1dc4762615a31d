package com.dratetro.DigitalTrust.zhiyin.callback;

import java.util.Date;

/**
 * The seal's clock after setting (or reading) it.
 */
public interface GetLocalTime {
    void getLocalTime(boolean isOk, Date time);
}
