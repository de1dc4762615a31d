package com.dratetro.DigitalTrust.zhiyin.callback;

import com.dratetro.DigitalTrust.zhiyin.api.ResponseCheckData;

/**
 * Whether the seal accepted the app's key.
 */
public interface CheckSealSecret {
    void checkSecret(boolean isPass, ResponseCheckData data);
}
