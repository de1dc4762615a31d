/*
 * Encrypts and decrypts short text with AES in CBC mode, with Base64 on both sides of the cipher.
 * jiami and updateJiami Base64-encode the input, add ';' and pad with 'i' to a multiple of 32
 * characters, then encrypt and Base64 the ciphertext. jiemi and updateJiemi reverse this: they
 * decrypt, cut at the first ';' and decode the rest as GBK text. Overloads without a key argument
 * use the class's fixed key, the others take the key from the caller, and every path shares the
 * fixed IV.
 */
package com.dratetro.DigitalTrust.utils.update;

import android.util.Base64;

import com.fenmevo.sdk.common.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	// AES key and IV
	private static final String BeforeEncrypt = "PLACEHOLDER_KEY_";
	private static final String zeroIv = "PLACEHOLDER_IV__";

	/**
	 * AES加密
	 *
	 * @param content 明文
	 * @return 密文
	 * @throws Exception 异常
	 */
	public static String Encrypt(byte[] content) throws Exception {
		// Key and IV are the default-charset bytes of the strings; AES accepts only 16, 24 or 32
		// key bytes, otherwise cipher.init throws.
		byte[] raw = BeforeEncrypt.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec(zeroIv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(content);
		// Base64.DEFAULT wraps long output and ends it with a newline, so jiami strips CR and LF
		// from this result.
		byte[] tt = Base64.encode(encrypted, Base64.DEFAULT);
		String str = new String(tt);
		return str;
	}

	/**
	 * AES解密
	 *
	 * @param encrypted 密文
	 * @return 明文
	 */
	public static String Decrypt(String encrypted) throws Exception {
		try{
			byte[] raw = BeforeEncrypt.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// With NoPadding the output keeps any pad bytes the encrypting side added (PKCS5 in
			// jiami), so jiemi cuts the text at ';' instead of trusting its length; input not a
			// multiple of 16 bytes makes doFinal throw.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(zeroIv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] encryptedBytes = Base64Utils.getFromBASE64Byte(encrypted);
			byte[] original = cipher.doFinal(encryptedBytes);
			String originalString = new String(original);
			return originalString;
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Example: "abc" encodes to "YWJj\n", adding ';' gives 6 characters, 6 % 32 = 6, so 26 'i' are
	 * added for 32. All characters are ASCII, so the byte length is a multiple of 16, as NoPadding
	 * encryption requires.
	 */
	private static byte[] coverBase64To32(byte[] content) {
		//Base64编码
		byte[] tt = Base64.encode(content, Base64.DEFAULT);
		//补充字符串
		String str = new String(tt);
		str = str + ";";
		int len = str.length() % 32;
		//正好整除，则无需补充，否则补充
		if (len > 0) {
			int haveLength = 32 - len;
			for (int i = 0; i < haveLength; i++) {
				str += "i";
			}
		}

		byte[] val = str.getBytes();
		return val;
	}

	public static String jiami(String info_str) {
		//加密内容
		String result = "";
		try {
			byte[] val = transInputstreamToBytes(new ByteArrayInputStream(info_str.getBytes()));
			result = AES.Encrypt(AES.coverBase64To32(val));
			// Removing the line breaks yields a single-line result; on any failure the empty
			// string is returned.
			result = result.replaceAll("\r|\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String jiemi(String msgStr) {
		//解密内容
		try {
			byte[] msgByte = transInputstreamToBytes(new ByteArrayInputStream(msgStr.getBytes()));
			msgStr = AES.Decrypt(new String(msgByte));
			// The ';' added before padding marks where the Base64 text ends; end > 0 skips the cut
			// when ';' is missing or first. A null from Decrypt throws here and ends in null.
			int end = msgStr.indexOf(";");
			if (end > 0) {
				msgStr = msgStr.substring(0, end);
			}
			msgStr = Base64Utils.getFromBASE64gbkString(msgStr);
			return msgStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as jiami but with a caller key and the NoPadding Encrypt overload; line breaks are
	 * kept, and failure returns "".
	 */
	public static String updateJiami(String info_str, String key) {
		//加密内容
		String result = "";
		try {
			byte[] val = transInputstreamToBytes(new ByteArrayInputStream(info_str.getBytes()));
			result = AES.Encrypt(AES.coverBase64To32(val), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Mirrors jiemi with a caller key; returns null on any failure.
	 */
	public static String updateJiemi(String msgStr, String key) {
		//解密内容
		try {
			byte[] msgByte = transInputstreamToBytes(new ByteArrayInputStream(msgStr.getBytes()));
			msgStr = AES.Decrypt(new String(msgByte), key);
			int end = msgStr.indexOf(";");
			if (end > 0) {
				msgStr = msgStr.substring(0, end);
			}
			msgStr = Base64Utils.getFromBASE64gbkString(msgStr);
            return msgStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * AES加密
	 *
	 * @param content 明文
	 * @return 密文
	 * @throws Exception 异常
	 */
	public static String Encrypt(byte[] content, String detailRand) throws Exception {
		byte[] raw = detailRand.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// NoPadding needs the input length to be a multiple of 16 bytes, which coverBase64To32
		// provides.
		Cipher cipher = Cipher.getInstance("AES/CBC/NOPadding");
		IvParameterSpec iv = new IvParameterSpec(zeroIv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		byte[] encrypted = cipher.doFinal(content);
		byte[] tt = Base64.encode(encrypted, Base64.DEFAULT);
		String str = new String(tt);
		return str;
	}

	/**
	 * AES解密
	 *
	 * @param encrypted 密文
	 * @return 明文
	 */
	public static String Decrypt(String encrypted, String detailRand) throws Exception {
		try{
			byte[] raw = detailRand.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			IvParameterSpec iv = new IvParameterSpec(zeroIv.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			byte[] encryptedBytes = Base64Utils.getFromBASE64Byte(encrypted);
			byte[] original = cipher.doFinal(encryptedBytes);
			String originalString = new String(original);
			return originalString;
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Copies the stream into memory in 4 KB chunks until read returns 0 or -1; returns null if
	 * reading throws IOException.
	 */
	public static byte[] transInputstreamToBytes(InputStream inputStream) {
		byte[] data = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024 * 4];
			while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
				byteArrayOutputStream.write(buffer, 0, len);
				byteArrayOutputStream.flush();
			}
			data = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

}
