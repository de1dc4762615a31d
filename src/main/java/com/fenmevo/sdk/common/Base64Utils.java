/*
 * Static helpers that Base64-encode bytes or UTF-8 text and decode Base64 back to bytes, UTF-8
 * text or GBK text, all through android.util.Base64. The encoders use NO_WRAP, so their output has
 * no line breaks. The String-taking methods return null for null input, and every method returns
 * null when the codec or charset throws inside its try.
 */
package com.fenmevo.sdk.common;

import android.util.Base64;

public class Base64Utils {

    /**
     * 将二进制数据Base64编码为字符串（不换行）
     */
    public static String getFromBASE64StringEncode(byte[] in) {
        String s = null;
        // The array must be non-null: its length is read before the try, so a null array throws
        // here.
        if (in.length < 0) {
            return s;
        }
        try {
            byte[] b = Base64.encode(in, Base64.NO_WRAP);
            // new String(b) uses the platform default charset, which is enough because Base64
            // output is ASCII.
            return new String(b);
        } catch (Exception e) {
            return s;
        }

    }

    /**
     * 将字符串按utf-8进行Base64编码，返回字节数组（不换行）
     */
    public static byte[] getFromBASE64ByteEncodeByte(String in) {
        if (in == null) {
            return null;
        } else {
            try {
                return Base64.encode(in.getBytes("utf-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                return null;
            }

        }
    }

    /**
     * 将字符串按utf-8进行Base64编码，返回字符串（不换行）
     */
    public static String getFromBASE64EncodeStr(String in) {
        String s = null;
        if (in == null) {
            return s;
        }

        try {
            byte[] b = Base64.encode(in.getBytes("utf-8"), Base64.NO_WRAP);
            return new String(b);
        } catch (Exception e) {
            return s;
        }

    }

    /**
     * Base64解码为字节数组
     */
    public static byte[] getFromBASE64Byte(String in) {
        if (in == null) {
            return null;
        }
        try {
            // in.getBytes() uses the default charset, and since Base64 text is ASCII the bytes
            // match the characters. Malformed input makes decode throw IllegalArgumentException,
            // which becomes null.
            return Base64.decode(in.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64解码为字节数组（NO_WRAP）
     */
    public static byte[] getFromBASE64Byte1(String in) {
        if (in == null) {
            return null;
        }
        try {
            return Base64.decode(in.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64解码为gbk字符串
     */
    public static String getFromBASE64gbkString(String in) {
        String s = null;
        if (in == null) {
            return s;
        }
        try {
            byte[] b = Base64.decode(in.getBytes(), Base64.DEFAULT);
            // The decoded bytes are read as GBK, so content that was encoded from UTF-8 text comes
            // out garbled.
            return new String(b, "gbk");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Base64解码为utf-8字符串
     */
    public static String getFromBASE64StringUtf(String in) {
        String s = null;
        if (in == null) {
            return s;
        }
        try {
            byte[] b = Base64.decode(in.getBytes(), Base64.NO_WRAP);
            return new String(b, "utf-8");
        } catch (Exception e) {
            return s;
        }
    }
}
