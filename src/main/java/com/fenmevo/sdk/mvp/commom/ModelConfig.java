/*
 * Integer constants naming four build modes: native, test, develop and release.
 */
package com.fenmevo.sdk.mvp.commom;

public final class ModelConfig {
    public static final int DEVELOP = 3;
    public static final int NATIVE = 1;
    public static final int RELEASE = 4;
    public static final int TEST = 2;
}
