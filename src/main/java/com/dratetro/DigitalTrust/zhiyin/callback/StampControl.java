package com.dratetro.DigitalTrust.zhiyin.callback;

import com.dratetro.DigitalTrust.zhiyin.api.ResponseAlarmData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseUploadStampData;

/**
 * A stamping session: whether the seal opened it, then each stamp and each refused press.
 */
public interface StampControl {
    void startSealCallback(boolean isStart);

    void stampCallback(ResponseUploadStampData data);

    void stampWarningCallback(ResponseAlarmData data);
}
