package com.fenmevo.sdk.common;

/**
 * Outcome of an SDK request: the parsed result, or the error text.
 */
public interface BaseListener {
    void onSuccess(Object tag);

    void onError(String message);
}
