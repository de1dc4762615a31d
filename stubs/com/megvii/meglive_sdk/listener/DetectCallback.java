// Stand-in for the MegLive face-check SDK's DetectCallback.
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {

    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
