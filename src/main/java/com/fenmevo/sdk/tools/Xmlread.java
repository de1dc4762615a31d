package com.fenmevo.sdk.tools;

import com.fenmevo.sdk.common.Base64Utils;

/**
 * Base64 helpers of the SDK's requests (null where the input does not convert).
 */
public class Xmlread {

    public static byte[] getFromBASE64Byte(String base64) {
        return Base64Utils.getFromBASE64Byte(base64);
    }

    /** text (UTF-8) as Base64 without line breaks. */
    public static String getFromBASE64ByteEncode(String text) {
        return Base64Utils.getFromBASE64EncodeStr(text);
    }

    /** Base64 decoded to UTF-8 text. */
    public static String getFromBASE64StringUtf(String base64) {
        return Base64Utils.getFromBASE64StringUtf(base64);
    }
}
