/*
 * Two-outcome callback for a network request: result text or error message.
 */
package com.fenmevo.sdk.yxd_interface;

/**
 * 类功能：网络请求监听
 */

public interface HttpResListener {
    public void onSuccess(String result);
    public void onError(String msg);
}
