/*
 * Network request callback following the xUtils stages: success text, error with a callback flag,
 * cancellation, and completion with the URL.
 */
package com.fenmevo.sdk.yxd_interface;

import org.xutils.common.Callback;

/**
 * 类功能：网络请求监听
 */

public interface OnHttpResListener {
    public void onSuccess(String result);

    public void onError(Throwable ex, boolean isOnCallback);

    public void onCancelled(Callback.CancelledException cex);

    public void onFinished(String url);
}
