package com.fenmevo.sdk.data;

/**
 * Text shown for a failed face check.
 */
public class FaceMessageParse {

    public static String getFaceMessage(String errorMessage, int code) {
        if (errorMessage == null || errorMessage.length() == 0) {
            return "人脸认证失败(" + code + ")";
        }
        return "人脸认证失败：" + errorMessage;
    }
}
