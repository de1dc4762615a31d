// Stand-in for the MegLive face-check SDK's MegLiveManager. No face-check service here: every
// call finishes with NOT_AVAILABLE and says so.
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {

    /** Not the SDK's success code: the check cannot run on this device. */
    public static final int NOT_AVAILABLE = 4200;
    public static final String NOT_AVAILABLE_MESSAGE = "此设备不支持人脸检测";

    private static final MegLiveManager INSTANCE = new MegLiveManager();
    private String bizToken;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, String bizToken, String language, String host, PreCallback callback) {
        this.bizToken = bizToken;
        callback.onPreStart();
        callback.onPreFinish(bizToken, NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE);
    }

    public void setVerticalDetectionType(int type) {
    }

    public void startDetect(DetectCallback callback) {
        callback.onDetectFinish(bizToken, NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE, null);
    }
}
