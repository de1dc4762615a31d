/*
 * AES helpers that turn strings into Base64 ciphertext and back, using CBC mode with one fixed IV
 * on every call. jiami and updateJiami Base64-encode the input, pad it through coverBase64To32 to
 * a multiple of 32 bytes and encrypt it. jiami uses the class's constant key and updateJiami uses
 * a caller-supplied key. jiemi and updateJiemi decrypt with the matching key and strip that
 * padding. The string-level methods print failures and return an empty string or null instead of
 * throwing.
 */
package com.fenmevo.sdk.tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    /**
     * PKCS5 padding lets this accept any input length. Base64 flag 0 makes the returned text wrap
     * lines and end with a newline.
     */
    public static String Encrypt(byte[] content) throws Exception {
        SecretKeySpec key = new SecretKeySpec("PLACEHOLDER_KEY1".getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));
        byte[] result = cipher.doFinal(content);
        return new String(Base64.encode(result, 0));
    }

    /**
     * Uses no padding removal and decodes the plaintext as GBK. The decoded ciphertext must be a
     * whole number of 16-byte blocks; malformed Base64 or any cipher failure returns null.
     */
    public static String Decrypt(String content) {
        try {
            SecretKeySpec key = new SecretKeySpec("PLACEHOLDER_KEY1".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));
            byte[] byte_content = getFromBASE64Byte(content);
            try {
                byte[] result = cipher.doFinal(byte_content);
                return new String(result, "GBK");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    // Base64-encodes the data, appends ";" and pads with "i" to a multiple of 32 bytes
    private static byte[] coverBase64To32(byte[] jiamisrc) {
        byte[] base264src = Base64.encode(jiamisrc, 0);
        String jiamistr = new String(base264src);
        String jiamistr2 = jiamistr + ";";
        // The length check counts characters, which equals the byte count because Base64 output is
        // ASCII. For example, a 20-character encoding plus ";" is 21 long, so m is 21 and 11 "i"
        // characters bring it to 32. A length already divisible by 32 gets no padding.
        int m = jiamistr2.length() % 32;
        if (m > 0) {
            for (int j = 0; j < 32 - m; j++) {
                jiamistr2 = jiamistr2 + "i";
            }
        }
        return jiamistr2.getBytes();
    }

    /**
     * An empty result means encryption failed: even empty input produces ciphertext, because of
     * the ";" marker.
     */
    public static String jiami(String src) {
        String jiamistr = "";
        try {
            byte[] jiamisrc = transInputstreamToBytes(new ByteArrayInputStream(src.getBytes()));
            jiamistr = Encrypt(coverBase64To32(jiamisrc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jiamistr;
    }

    /**
     * Returns Decrypt's text with the trailing padding removed, still in the Base64 form that
     * jiami encrypted. If Decrypt returns null, endsWith throws inside this try and the result is
     * null.
     */
    public static String jiemi(String src) {
        try {
            byte[] jiamibyte = transInputstreamToBytes(new ByteArrayInputStream(src.getBytes()));
            String tempstr = Decrypt(new String(jiamibyte));
            // Text that already ends in ";" had no "i" padding, so only the marker is dropped.
            if (tempstr.endsWith(";")) {
                return tempstr.substring(0, tempstr.length() - 1);
            }
            // Drop the padding after the last ";" and rejoin the remaining parts
            String[] strs = tempstr.split(";");
            int count = strs.length;
            if (count == 1) {
                return tempstr;
            }
            String returnstr = "";
            int i = 0;
            // With count 3, i runs through 0 and 1: part 0 is followed by ";" and part 1 (count -
            // 2) is not, so "ab;cd;iii" becomes "ab;cd". Text with no ";" was already returned
            // whole above.
            while (((long) i) < ((long) count) - 1) {
                if (((long) i) == ((long) count) - 2) {
                    returnstr = returnstr + strs[i];
                } else {
                    returnstr = returnstr + strs[i] + ";";
                }
                i++;
            }
            return returnstr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes with Android Base64 flag 0; null input or malformed text gives null instead of
     * throwing.
     */
    public static byte[] getFromBASE64Byte(String paramString) {
        if (paramString == null) {
            return null;
        }
        try {
            return Base64.decode(paramString.getBytes(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes Base64 and reads the bytes as GBK; null input or any decoding failure gives null.
     */
    public static String getFromBASE64String(String paramString) {
        String result = "";
        if (paramString == null) {
            return null;
        }
        try {
            byte[] temp = Base64.decode(paramString.getBytes(), 0);
            result = new String(temp, "gbk");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the stream in 4096-byte reads and stops at the first read that returns zero or -1. An
     * IOException prints its trace and returns null. Any other throwable is rethrown after the
     * buffer is closed. The input stream itself is never closed here.
     */
    public static byte[] transInputstreamToBytes(InputStream input) {
        ByteArrayOutputStream output = null;
        byte[] bytesReturn = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (true) {
                int bytesReadThistime = input.read(buf, 0, 4096);
                if (bytesReadThistime > 0) {
                    output.write(buf, 0, bytesReadThistime);
                    output.flush();
                } else {
                    bytesReturn = output.toByteArray();

                    try {
                        output.close();
                        return bytesReturn;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return bytesReturn;
                    }
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return bytesReturn;
        } catch (Throwable th) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Works like jiami but uses the bytes of cer_sn as the AES key. The cipher only initialises if
     * that key is 16, 24 or 32 bytes long; otherwise the empty string is returned.
     */
    public static String updateJiami(String src, String cer_sn) {
        String jiamistr = "";
        try {
            byte[] jiamisrc = transInputstreamToBytes(new ByteArrayInputStream(src.getBytes()));
            jiamistr = Encrypt(coverBase64To32(jiamisrc), cer_sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jiamistr;
    }

    /**
     * Uses no padding, so content must be a multiple of the 16-byte block; the callers get this
     * from coverBase64To32, which pads to a multiple of 32.
     */
    public static String Encrypt(byte[] content, String key) throws Exception {
        SecretKeySpec keya = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NOPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keya, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));
        byte[] result = cipher.doFinal(content);
        return new String(Base64.encode(result, 0));
    }

    /**
     * If Decrypt returns null, indexOf throws inside this try and the method returns null.
     */
    public static String updateJiemi(String src, String cer_sn) {
        try {
            // After the cut, the Base64 text is decoded as GBK, undoing the encoding updateJiami
            // applied before encrypting. A ";" at index 0 does not count as a marker, so the whole
            // text is decoded.
            String decrypted = Decrypt(new String(transInputstreamToBytes(new ByteArrayInputStream(src.getBytes()))), cer_sn);
            // Keep only the part before the ";" padding marker
            return BaseTool.getFromBASE64gbkString(decrypted.indexOf(";") > 0 ? decrypted.substring(0, decrypted.indexOf(";")) : decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the plaintext with the platform default charset. It returns null on any failure
     * instead of throwing, even though it declares Exception.
     */
    public static String Decrypt(String content, String cer_sn) throws Exception {
        try {
            byte[] raw = cer_sn.getBytes();
            SecretKeySpec keya = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keya, new IvParameterSpec("Aze@tmf09~SdfdsL".getBytes()));
            return new String(cipher.doFinal(BaseTool.getFromBASE64Byte(content)));
        } catch (Exception e) {
            return null;
        }
    }
}
