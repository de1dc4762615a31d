package com.fenmevo.sdk.bridge.callback;

/**
 * Base of the payloads parsed from page callbacks.
 */
public class BaseParamObj {
}
