/*
 * Thin wrappers that pass Base64 decoding and encoding through to the SDK's Base64Utils, with
 * nothing added.
 */
package azt.com.tools;

import com.fenmevo.sdk.common.Base64Utils;

public class Base64Tool {

    /** null when the text is not Base64. */
    public static byte[] getFromBASE64Byte(String base64) {
        return Base64Utils.getFromBASE64Byte(base64);
    }

    public static String getFromBASE64ByteEncode(byte[] data) {
        return Base64Utils.getFromBASE64StringEncode(data);
    }
}
