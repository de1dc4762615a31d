package com.fenmevo.sdk.bridge.param;

/**
 * Base of the parameter objects the page sends.
 */
public class BaseParamObj {
}
