/*
 * Encrypts and decrypts text with AES in CBC mode, carrying the ciphertext as Base64 text. jiami
 * turns the input into Base64, adds a ";" marker, pads it with "i" to a multiple of 32 characters,
 * and passes it to Encrypt, which uses PKCS5 padding. jiemi sends Base64 ciphertext through
 * Decrypt, which uses no padding and reads the plaintext as GBK, then cuts the text at the last
 * ";". Encrypt and Decrypt each build the same key and IV inline, so a change to one must be made
 * in both.
 */
package com.example.scanlibrary.tools;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description: AES加解密算法，128位IV,CBC,其它参数默认
 */

public class ScanAES {


    /**
     * 加密
     *
     * @param content
     * @return Base64编码的密文
     * @throws Exception
     */
    public static String Encrypt(byte[] content) throws Exception {
        byte[] _輸入KEY = "YOUR_AES_KEY_16B".getBytes();
        SecretKeySpec skey = new SecretKeySpec(_輸入KEY, "AES");
        Cipher cipher = null;
        String _IV = "YOUR_AES_IV_16BY";
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(_IV.getBytes());
        // The IV is fixed, so equal inputs always give equal ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, skey, iv);
        byte[] result = cipher.doFinal(content);
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, so the returned
        // text contains line breaks.
        byte[] _加密結果 = Base64.encode(result, Base64.DEFAULT);
        String output = new String(_加密結果);
        return output;
    }

    // 解密

    public static String Decrypt(String content) throws Exception {
        try {

            byte[] _輸入KEY = "YOUR_AES_KEY_16B".getBytes();
            SecretKeySpec skey = new SecretKeySpec(_輸入KEY, "AES");
            String _IV = "YOUR_AES_IV_16BY";
            Cipher cipher = null;
            // With NoPadding, nothing is removed from the end of the plaintext, so any padding
            // bytes stay in the returned string; jiemi keeps only what comes before the last ";".
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(_IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skey, iv);

            // getFromBASE64Byte returns null on bad Base64, which makes doFinal throw; the inner
            // catch then falls through to the null return.
            byte[] _密文位元組 = getFromBASE64Byte(content);
            try {
                byte[] result = cipher.doFinal(_密文位元組);
                return new String(result, "GBK");

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in key setup, decoding or decryption ends here with null.
        return null;
    }



    /**
     * 补全金标base64的字节，补齐32的倍数
     */

    private static byte[] coverBase64To32(byte[] content) {

        byte[] base64 = Base64.encode(content, Base64.DEFAULT);
        // The ";" marks where the real data ends, so jiemi can find it after decryption.
        String base64Resust = new String(base64) + ";";
        // Example: 5 input bytes give 8 Base64 characters plus a newline, 10 with ";", so 10 % 32
        // = 10 and 22 "i" characters bring it to 32.
        int num = base64Resust.length() % 32;
        if (num > 0) {
            int _quyu = 32 - num;
            for (int i = 0; i < _quyu; i++) {
                base64Resust += "i";
            }
        }
        return base64Resust.getBytes();
    }


    /**
     * 加密
     */

    public static String jiami(String input) {
        String content_ = "";
        try {
            // input.getBytes() uses the platform default charset, and the stream copy returns
            // those same bytes.
            InputStream sbs = new ByteArrayInputStream(input.getBytes());
            byte[] read_S = transInputstreamToBytes(sbs);
            byte _填充0xFF[] = coverBase64To32(read_S);
            content_ = Encrypt(_填充0xFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" on failure, while jiemi returns null.
        return content_;
    }

    /**
     * 解密
     */
    public static String jiemi(String input) {
        try {
            InputStream isscm = new ByteArrayInputStream(input.getBytes());
            byte[] scmtobytle = transInputstreamToBytes(isscm);

            // If Decrypt returns null, endsWith throws a NullPointerException, which the catch
            // below turns into a null result.
            String _DeAES结果 = ScanAES.Decrypt(new String(scmtobytle));

            String _最终字串 = "";
            if (_DeAES结果.endsWith(";")) {
                _最终字串 = _DeAES结果.substring(0, _DeAES结果.length() - 1);
            } else {
                // split drops trailing empty strings, so only a non-empty tail after the last ";"
                // is removed. For example "a;b;iii" gives three parts and keeps "a;b", and text
                // with no ";" is returned whole.
                String[] _第一次解码后字串 = _DeAES结果.split(";");
                long _长度 = _第一次解码后字串.length;
                if (_长度 == 1) {
                    _最终字串 = _DeAES结果;
                } else {
                    _最终字串 = "";
                    for (int i = 0; i < _长度 - 1; i++) {
                        if (i == _长度 - 2) {
                            _最终字串 += _第一次解码后字串[i];
                        } else {
                            _最终字串 += _第一次解码后字串[i] + ";";
                        }
                    }
                }
            }

            return _最终字串;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * base64字符转byte
     */

    public static byte[] getFromBASE64Byte(String base64) {
        // Returns null for null input or for text that Base64.decode rejects.
        if (base64 == null)
            return null;
        try {
            byte[] b = base64.getBytes();
            return Base64.decode(b, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * base64字符解码为GBK字符串
     */
    public static String getFromBASE64String(String base64) {
        if (base64 == null)
            return null;
        try {
            byte[] b = base64.getBytes();
            b = Base64.decode(b, Base64.DEFAULT);
            // Decoded bytes are read as GBK, and any failure returns null.
            return new String(b, "gbk");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Copies the stream in 4 KB chunks until read returns 0 or -1. On an IOException it returns
     * null, and it never closes inputStream.
     */
    public static byte[] transInputstreamToBytes(InputStream inputStream) {
        int len = 0;
        ByteArrayOutputStream baos = null;
        byte[] result = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] by = new byte[1024 * 4];

            while ((len = inputStream.read(by, 0, by.length)) > 0) {
                baos.write(by, 0, len);
                baos.flush();
            }
            result = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }



}
