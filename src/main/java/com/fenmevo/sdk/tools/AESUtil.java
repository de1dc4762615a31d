/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS7 padding under the class's
 * constant key. The ciphertext travels as commons-codec Base64, which adds no line breaks. encrypt
 * returns an empty string on failure and decrypts returns null. The other helpers decode Base64
 * with Android's decoder and generate a key from a password.
 */
package com.fenmevo.sdk.tools;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESUtil {
    private static final String AES = "AES";
    private static final String AES_KEY = "PLACEHOLDER_KEY2";
    /**
     * ECB takes no IV, so each cipher.init call passes only the key.
     */
    public static final String AES_TYPE = "AES/ECB/PKCS7Padding";
    public static final String CODE_TYPE = "UTF-8";
    public static final String VIPARA = "Aze@tmf09~SdfdsL";

    public static String encrypt(String content) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(AES_KEY.getBytes(), AES);
            Cipher cipher = Cipher.getInstance(AES_TYPE);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            return new String(Base64.encodeBase64(cipher.doFinal(content.getBytes(CODE_TYPE))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decrypts(String cipherText) {
        try {
            // Decodes with commons-codec to match encrypt's output. Malformed input or a wrong key
            // raises an exception, which is logged and becomes null.
            byte[] cipherByte = Base64.decodeBase64(cipherText.getBytes());
            Cipher cipher = Cipher.getInstance(AES_TYPE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(), AES));
            byte[] decryptedByte = cipher.doFinal(cipherByte);
            return new String(decryptedByte, CODE_TYPE);
        } catch (Exception e) {
            MyLog.d("=============decrypts Exception=========:"+e.getMessage());
            e.printStackTrace();

        }
        return null;
    }


    public static byte[] getFromBASE64Byte(String paramString) {
        if (paramString == null) {
            return null;
        }
        try {
            return android.util.Base64.decode(paramString.getBytes(), android.util.Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a 128-bit key from a KeyGenerator seeded with a SecureRandom over the password bytes;
     * any failure is logged and null is returned.
     */
    private static SecretKeySpec getSecretKey(final String password) {
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance(AES);
            kg.init(128, new SecureRandom(password.getBytes()));
            SecretKey secretKey = kg.generateKey();
            return new SecretKeySpec(secretKey.getEncoded(), AES);
        } catch (Exception e) {
            Logger.getLogger(AESUtil.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }

}
