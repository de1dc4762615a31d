/*
 * Single-method callback that receives a type string and an arbitrary data object.
 */
package com.fenmevo.sdk;

/**
 * 自定义回调接口
 */
public interface AZTCallback {
    void onCallback(String type, Object data);
}
