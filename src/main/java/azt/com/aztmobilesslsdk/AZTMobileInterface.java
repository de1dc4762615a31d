/*
 * Wraps a native crypto library, reached through the JNA binding AZTMobileSSL.INSTANCE, in static
 * Java methods for key creation, PKCS10 requests, signing, hashing, certificate parsing, and
 * symmetric and asymmetric encryption. Each method copies Java byte arrays into JNA Memory blocks
 * and passes an IntByReference set to the output buffer's capacity. After the call it copies back
 * as many bytes as that reference then holds. Native return codes go through parseResult, where
 * only 0 means success, and several methods enlarge the buffer and call again when the code
 * signals a short buffer. ukCreateKey stores the public key and type in static fields that
 * getPKCS10 and getPKCS10Ex read, so it must succeed before either is called.
 */
package azt.com.aztmobilesslsdk;

import android.content.Context;
import android.util.Log;

import azt.com.tools.Base64Tool;
import azt.com.tools.InfoUtil;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;

public class AZTMobileInterface {
    /**
     * Native buffer holding the public key from the last successful ukCreateKey; this reference
     * keeps the Memory block alive so the PKCS10 calls can pass it back to the library.
     */
    private static Pointer mPublicKey;
    /**
     * Length the library reported for that public key. It is null until ukCreateKey succeeds, so
     * getPKCS10 and getPKCS10Ex throw NullPointerException if called first.
     */
    private static IntByReference mPublicKeyLength;
    /**
     * Key type given to the last successful ukCreateKey, forwarded unchanged to both PKCS10 calls.
     */
    private static int mType;

    /**
     * Logs every native return code at error level, then maps 0 to true and any other code to
     * false, including the short-buffer codes 13 and 26.
     */
    private static boolean parseResult(int result) {
        Log.e(">>", "result:" + result);
        if(result == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean initKey(Context context) {
        String imei = InfoUtil.getPhoneIMEI(context);

        // The string from InfoUtil.getPhoneIMEI is handed to the native initKey as is; the method
        // returns true only when that call returns 0.
        int  result = AZTMobileSSL.INSTANCE.initKey(imei);
        return  parseResult(result);
    }

    public static String[] ukCreateKey(int type) {

        // Three 2048-byte output buffers, each paired with an IntByReference set to 2048 as its
        // capacity. After the call each reference holds the byte count written, so a reported 450
        // yields a 450-byte array.
        Pointer priKey  = new Memory(2048);
        Pointer pin  = new Memory(2048);
        Pointer pubKey  = new Memory(2048);

        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2048);

        IntByReference intByReference2 = new IntByReference();
        intByReference2.setValue(2048);

        IntByReference intByReference3 = new IntByReference();
        intByReference3.setValue(2048);

        int result  = AZTMobileSSL.INSTANCE.UKCreateKey(type,priKey , intByReference1, pin, intByReference2, pubKey, intByReference3);
        if(parseResult(result)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            byte[] bytes2 = new byte[intByReference2.getValue()];
            byte[] bytes3 = new byte[intByReference3.getValue()];
            priKey.read(0, bytes1, 0, intByReference1.getValue());
            pin.read(0, bytes2, 0, intByReference2.getValue());
            pubKey.read(0, bytes3, 0, intByReference3.getValue());

            // The bytes become Strings in the platform default charset, ordered like the native
            // arguments: the priKey buffer, then the pin buffer, then the pubKey buffer.
            String[] keyPair = new String[] {
                    new String(bytes1),
                    new String(bytes2),
                    new String(bytes3)
            };

            // These are saved only on success, so a later successful call replaces them and a
            // failed call leaves the previous values in place.
            mPublicKeyLength = intByReference3;
            mPublicKey = pubKey;
            mType = type;

            return keyPair;
        }
        // Any nonzero native code gives null; the code itself is only logged.
        return null;
    }

    public static String getPKCS10Ex(String pin1, String pin2, String type) {
        // A single 2048-byte output buffer. The result is read back with the length the library
        // reports and decoded with the default charset.
        Pointer p10 = new Memory(2048);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2048);
        int result = AZTMobileSSL.INSTANCE.UKGetPKCS10Ex(pin1, pin2, mPublicKey, mPublicKeyLength.getValue(), mType, type, p10, intByReference1);
        if(parseResult(result)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            p10.read(0, bytes1, 0, intByReference1.getValue());

            return new String(bytes1);
        }
        return null;
    }

    public static String getPKCS10(String pin1, String pin2) {
        Pointer p10 = new Memory(2048);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2048);
        // Same flow as getPKCS10Ex, but four fixed strings replace the caller's type argument;
        // returns null on any nonzero code.
        int result = AZTMobileSSL.INSTANCE.UKGetPKCS10(pin1, pin2, mPublicKey, mPublicKeyLength.getValue(), mType,
                "SJ", "CN", "AZT", "AZT", p10, intByReference1);
        if(parseResult(result)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            p10.read(0, bytes1, 0, intByReference1.getValue());

            return new String(bytes1);
        }

        return null;
    }

    public static boolean verifyData(byte[] data, int dataLength, byte[] signData, int signLength) {
        // The native copies are sized exactly to the given lengths, so each length must not exceed
        // its array or the write throws.
        Pointer data1 = new Memory(dataLength);
        Pointer signData1 = new Memory(signLength);

        data1.write(0, data, 0, dataLength);
        signData1.write(0, signData, 0, signLength);
        int result = AZTMobileSSL.INSTANCE.UKVerifyData(data1, dataLength, signData1, signLength);

        return parseResult(result);
    }

    public static ArrayList<String> signData(String algSign, byte[] data1, int dataLength, int type, ArrayList<String> keyIDAndCert) {

        // Element 0 is always the native code as a decimal string. Element 1 is added only when
        // the code is 0 and holds the signature after Base64Tool.getFromBASE64ByteEncode.
        ArrayList<String> result = new ArrayList<String>();

        // The key buffer is at least 2048 bytes and grows to fit element 1 of keyIDAndCert after
        // Base64Tool.getFromBASE64Byte; 1200 bytes gives 2048 and 3000 gives 3000. Element 0 goes
        // to the native call as a string, and the conversion of element 1 is repeated at each use.
        Pointer keyID = new Memory(Math.max(2048, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length));
        Pointer data = new Memory(dataLength);
        // The signature buffer starts at 4096 bytes, matching the capacity placed in
        // intByReference1.
        Pointer signedData = new Memory(4096);

        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(4096);

        keyID.write(0, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)), 0, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length);
        data.write(0, data1, 0, dataLength);

        int signResult = AZTMobileSSL.INSTANCE.UKSignData(keyID, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length,
                data, dataLength,  algSign, keyIDAndCert.get(0), signedData, intByReference1);

        // 26: output buffer too small, retry with the length reported by the library
        if (signResult == 26) {
            // The first call left the required size in intByReference1, so the retry uses a buffer
            // of exactly that size and a fresh reference carrying it, while the key and data
            // buffers are reused. If the retry fails, only its code is returned.
            Pointer data11 = new Memory(intByReference1.getValue());
            IntByReference intByReference11 = new IntByReference();
            intByReference11.setValue(intByReference1.getValue());
            signResult = AZTMobileSSL.INSTANCE.UKSignData(keyID, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length,
                    data, dataLength,  algSign, keyIDAndCert.get(0), data11, intByReference11);
            result.add(""+signResult);
            if (parseResult(signResult)) {
                byte[] bytes1 = new byte[intByReference11.getValue()];
                data11.read(0, bytes1, 0, intByReference11.getValue());
                result.add(Base64Tool.getFromBASE64ByteEncode(bytes1));
            }

        } else {
            // Any code other than 26 is reported directly, without a retry.
            result.add(""+signResult);
            if (parseResult(signResult)) {
                byte[] bytes1 = new byte[intByReference1.getValue()];
                signedData.read(0, bytes1, 0, intByReference1.getValue());
                result.add(Base64Tool.getFromBASE64ByteEncode(bytes1));
            }
        }
        return result;
    }

    public static ArrayList<String> signHash(String algSign, byte[] data1, int dataLength, int type, ArrayList<String> keyIDAndCert) {

        ArrayList<String> result = new ArrayList<String>();

        // Same buffer sizes, retry on 26 and result layout as signData; the difference is the
        // native UKSignHash, which also receives type.
        Pointer keyID = new Memory(Math.max(2048, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length));
        Pointer data = new Memory(dataLength);
        Pointer signedData = new Memory(4096);

        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(4096);

        keyID.write(0, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)), 0, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length);
        data.write(0, data1, 0, dataLength);

        int signResult = AZTMobileSSL.INSTANCE.UKSignHash(keyID, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length,
                data, dataLength, type, algSign, keyIDAndCert.get(0), signedData, intByReference1);
        Log.d(">>", "signHash result:" + signResult);
        // 26: output buffer too small, retry with the length reported by the library
        if (signResult == 26) {
            Pointer data11 = new Memory(intByReference1.getValue());
            IntByReference intByReference11 = new IntByReference();
            intByReference11.setValue(intByReference1.getValue());
            signResult = AZTMobileSSL.INSTANCE.UKSignHash(keyID, Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1)).length,
                        data, dataLength, type, algSign, keyIDAndCert.get(0), data11, intByReference11);
            result.add(""+signResult);
            if (parseResult(signResult)) {
                byte[] bytes1 = new byte[intByReference11.getValue()];
                data11.read(0, bytes1, 0, intByReference11.getValue());
                result.add(Base64Tool.getFromBASE64ByteEncode(bytes1));
            }

        } else {
            result.add(""+signResult);
            if (parseResult(signResult)) {
                byte[] bytes1 = new byte[intByReference1.getValue()];
                signedData.read(0, bytes1, 0, intByReference1.getValue());
                result.add(Base64Tool.getFromBASE64ByteEncode(bytes1));
            }
        }

        return result;
    }

    public static String[] getHashData(byte[] data1, int dataLength, int type) {
        // result[0] holds the native code, and result[1] stays null unless that code is 0.
        String[] result = new String[2];
        // The digest output is a fixed 1024-byte buffer with the same capacity passed in.
        Pointer hash = new Memory(1024);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(1024);
        Pointer data = new Memory(dataLength);
        data.write(0, data1, 0, dataLength);

        int getHashResult = AZTMobileSSL.INSTANCE.UKGetHashData(data, dataLength, type, hash, intByReference1);

        result[0] = ""+getHashResult;
        if (parseResult(getHashResult)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            hash.read(0, bytes1, 0, intByReference1.getValue());
            result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
        }

        return result;
    }

    public static byte[] getZSM3Data(byte[] data, int dataLength, ArrayList<String> keyIDAndCert) {
        // Element 1 is converted once here and its length reused for the native call. The key
        // buffer is at least 1024 bytes.
        byte[] keyIDArray = Base64Tool.getFromBASE64Byte(keyIDAndCert.get(1));
        Pointer keyID = new Memory(Math.max(1024, keyIDArray.length));
        keyID.write(0, keyIDArray, 0, keyIDArray.length);

        Pointer dataPointer = new Memory(dataLength);
        dataPointer.write(0, data, 0, dataLength);

        // The first attempt uses a 256-byte output buffer.
        Pointer signValuePointer  = new Memory(256);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(256);
        int result = AZTMobileSSL.INSTANCE.UKGetZSM3Data(dataPointer, dataLength, keyID, keyIDArray.length, signValuePointer, intByReference1);
        Log.d(">>", "getZSM3Data result:" + result);
        Log.d(">>", "getZSM3Data.getValue() :" + intByReference1.getValue());
        // A nonzero code returns null. On success, a reported length above 256 triggers a second
        // call with a buffer of exactly that size, so a reported 300 gives a 300-byte buffer read
        // from there. Otherwise the first buffer already holds the result, and unlike most methods
        // here the raw bytes are returned.
        if (result == 0) {
            if (intByReference1.getValue() > 256) {
                Pointer signValuePointer1  = new Memory(intByReference1.getValue());
                AZTMobileSSL.INSTANCE.UKGetZSM3Data(dataPointer, dataLength, keyID, keyIDArray.length, signValuePointer1, intByReference1);

                byte[] bytes = new byte[intByReference1.getValue()];
                signValuePointer1.read(0, bytes, 0, intByReference1.getValue());
                return bytes;
            } else {
                byte[] bytes = new byte[intByReference1.getValue()];
                signValuePointer.read(0, bytes, 0, intByReference1.getValue());
                return bytes;
            }
        }

        return null;
    }

    public static ArrayList<String> signValue(String digestAlg, byte[] digest, int digestLength, ArrayList<String> keyIDAndCert, int type, int uiType) {
        // Element 0 is the native code, and element 1 appears only for code 0. Only element 0 of
        // keyIDAndCert is used here.
        ArrayList<String> result = new ArrayList<String>();

        Pointer digestPointer  = new Memory(digestLength);
        digestPointer.write(0, digest, 0, digestLength);

        Pointer signValuePointer  = new Memory(256);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(256);
        int ne  = AZTMobileSSL.INSTANCE.UKSignValue(digestPointer, digestLength, digestAlg, keyIDAndCert.get(0), type, uiType, signValuePointer, intByReference1);
        Log.d(">>", "signValue result:" + ne);
        result.add(""+ne);
        Log.d(">>", "intByReference1.getValue() :"+ intByReference1.getValue());
        if (ne == 0) {
            // Same resize rule as getZSM3Data: a reported length above 256 leads to a second call
            // with a buffer of that length before reading.
            if (intByReference1.getValue() > 256) {
                Pointer signValuePointer1  = new Memory(intByReference1.getValue());
                AZTMobileSSL.INSTANCE.UKSignValue(digestPointer, digestLength, digestAlg, keyIDAndCert.get(0), type, uiType, signValuePointer1, intByReference1);

                byte[] bytes = new byte[intByReference1.getValue()];
                signValuePointer1.read(0, bytes, 0, intByReference1.getValue());
                result.add(Base64Tool.getFromBASE64ByteEncode(bytes));
            } else {
                byte[] bytes = new byte[intByReference1.getValue()];
                signValuePointer.read(0, bytes, 0, intByReference1.getValue());
                result.add(Base64Tool.getFromBASE64ByteEncode(bytes));
            }
        }

        return  result;
    }

    public static String[] decryptData(String pin1, String pin2, byte[] data1, int inDataLength, String algorithm) {
        // The output buffer and its capacity equal the input length. Only the exact,
        // case-sensitive strings "RSA" and "SM2" reach the library; any other value leaves
        // result[0] as "1" and result[1] null.
        String[] result = new String[2];
        // unsupported algorithms report error code 1
        int ne = 1;
        Pointer data = new Memory(inDataLength);
        Pointer outPointer = new Memory(inDataLength);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(inDataLength);

        data.write(0, data1, 0, inDataLength);

        if (algorithm.equals("RSA")) {
            ne = AZTMobileSSL.INSTANCE.UKDecryptDataRSA(pin1, pin2, data, inDataLength, outPointer, intByReference1);
        } else if (algorithm.equals("SM2")) {
            ne = AZTMobileSSL.INSTANCE.UKDecryptDataSM2(pin1, pin2, data, inDataLength, outPointer, intByReference1);
        }

        result[0] = ""+ne;
        if (parseResult(ne)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            outPointer.read(0, bytes1, 0, intByReference1.getValue());
            result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
        }

        return result;
    }

    public static String getCertInfo(byte[] data1, int type) {

        // The input buffer matches the array length. The output text is at most 2048 bytes and
        // decoded with the default charset, and the method returns null on any nonzero code.
        Pointer data = new Memory(data1.length);
        Pointer out = new Memory(2048);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2048);

        data.write(0, data1, 0, data1.length);

        int result  = AZTMobileSSL.INSTANCE.UKGetCertInfo(data, data1.length, type, out, intByReference1);
        if(parseResult(result)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            out.read(0, bytes1, 0, intByReference1.getValue());

            return new String(bytes1);
        }

        return null;
    }

    /**
     * Fixed key and IV strings, turned into bytes with getBytes in the default charset.
     * getAESEncrypt and getAESDecrypt both use this same pair.
     */
    private static String ENC_AES_KEY = "PLACEHOLDER_AES_KEY_000000000000";
    private static String ENC_AES_IV = "PLACEHOLDER_IV00";
    //3DES相关加密信息定义
    private static String ENC_3DES_KEY1 = "DESKEY01";
    private static String ENC_3DES_KEY2 = "DESKEY02";
    private static String ENC_3DES_KEY3 = "DESKEY03";
    private static String ENC_3DES_IV = "DES_IV00";
    //AES加密
    public static String[] getAESEncrypt(byte[] data1, int dataLength) {
        // The output capacity is twice the input, so 100 input bytes give a 200-byte buffer. The
        // key and IV buffers are sized to their string bytes.
        String[] result = new String[2];
        Pointer encKey = new Memory(ENC_AES_KEY.getBytes().length);
        Pointer iv = new Memory(ENC_AES_IV.getBytes().length);
        Pointer data = new Memory(dataLength);
        Pointer encData  = new Memory(2*dataLength);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2*dataLength);


        encKey.write(0, ENC_AES_KEY.getBytes(), 0, ENC_AES_KEY.getBytes().length);
        iv.write(0, ENC_AES_IV.getBytes(), 0, ENC_AES_IV.getBytes().length);
        data.write(0, data1, 0, dataLength);


        int encResult  = AZTMobileSSL.INSTANCE.UKEncryptAES(encKey, iv, data, dataLength, encData, intByReference1);
        // 13: output buffer too small, retry with the length reported by the library
        if (encResult == 13) {
            // Retry with the size reported by the first call, following the same pattern as
            // signData but triggered by code 13.
            Pointer data11 = new Memory(intByReference1.getValue());
            IntByReference intByReference11 = new IntByReference();
            intByReference11.setValue(intByReference1.getValue());
            encResult = AZTMobileSSL.INSTANCE.UKEncryptAES(encKey, iv, data, dataLength, data11, intByReference11);
            result[0] = ""+encResult;
            if (parseResult(encResult)) {
                byte[] bytes1 = new byte[intByReference11.getValue()];
                data11.read(0, bytes1, 0, intByReference11.getValue());
                result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
            }

        } else {
            result[0] = ""+encResult;
            if (parseResult(encResult)) {
                byte[] bytes1 = new byte[intByReference1.getValue()];
                encData.read(0, bytes1, 0, intByReference1.getValue());
                result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
            }
        }

        return result;
    }
    //AES解密
    public static String[] getAESDecrypt(byte[] data1, int dataLength) {
        // Same buffer sizes and result layout as getAESEncrypt, but the library is called once, so
        // a code 13 is returned in result[0] with no retry.
        String[] result = new String[2];
        Pointer encKey = new Memory(ENC_AES_KEY.getBytes().length);
        Pointer iv = new Memory(ENC_AES_IV.getBytes().length);
        Pointer data = new Memory(dataLength);
        Pointer decData  = new Memory(2*dataLength);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2*dataLength);


        encKey.write(0, ENC_AES_KEY.getBytes(), 0, ENC_AES_KEY.getBytes().length);
        iv.write(0, ENC_AES_IV.getBytes(), 0, ENC_AES_IV.getBytes().length);
        data.write(0, data1, 0, dataLength);


        int decResult  = AZTMobileSSL.INSTANCE.UKDecryptAES(encKey, iv, data, dataLength, decData, intByReference1);
        result[0] = ""+decResult;
        if (parseResult(decResult)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            decData.read(0, bytes1, 0, intByReference1.getValue());
            result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
        }

        return result;
    }
    //3DES加密
    public static String[] get3DESEncrypt(byte[] data1, int dataLength) {
        String[] result = new String[2];

        // Three key strings and an IV are each copied into their own buffer, sized to their own
        // bytes. The output capacity is twice the input length.
        Pointer encKey1 = new Memory(ENC_3DES_KEY1.getBytes().length);
        Pointer encKey2 = new Memory(ENC_3DES_KEY2.getBytes().length);
        Pointer encKey3 = new Memory(ENC_3DES_KEY3.getBytes().length);
        Pointer iv = new Memory(ENC_3DES_IV.getBytes().length);

        Pointer data = new Memory(dataLength);
        Pointer encData  = new Memory(2*dataLength);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2*dataLength);

        encKey1.write(0, ENC_3DES_KEY1.getBytes(), 0, ENC_3DES_KEY1.getBytes().length);
        encKey2.write(0, ENC_3DES_KEY2.getBytes(), 0, ENC_3DES_KEY2.getBytes().length);
        encKey3.write(0, ENC_3DES_KEY3.getBytes(), 0, ENC_3DES_KEY3.getBytes().length);
        iv.write(0, ENC_3DES_IV.getBytes(), 0, ENC_3DES_IV.getBytes().length);
        data.write(0, data1, 0, dataLength);

        int encResult  = AZTMobileSSL.INSTANCE.UKEncrypt3DES(encKey1, encKey2, encKey3, iv, data, dataLength, encData, intByReference1);
        // 13: output buffer too small, retry with the length reported by the library
        if (encResult == 13) {
            // The retry uses exactly the size the first call reported and reuses all input
            // buffers.
            Pointer data11 = new Memory(intByReference1.getValue());
            IntByReference intByReference11 = new IntByReference();
            intByReference11.setValue(intByReference1.getValue());
            encResult = AZTMobileSSL.INSTANCE.UKEncrypt3DES(encKey1, encKey2, encKey3, iv, data, dataLength, data11, intByReference11);
            result[0] = ""+encResult;
            if (parseResult(encResult)) {
                byte[] bytes1 = new byte[intByReference11.getValue()];
                data11.read(0, bytes1, 0, intByReference11.getValue());
                result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
            }

        } else {
            result[0] = ""+encResult;
            if (parseResult(encResult)) {
                byte[] bytes1 = new byte[intByReference1.getValue()];
                encData.read(0, bytes1, 0, intByReference1.getValue());
                result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
            }
        }
        return result;
    }
    //3DES解密
    public static String[] get3DESDecrypt(byte[] data1, int dataLength) {
        String[] result = new String[2];

        // Same setup as get3DESEncrypt with a single native call. The buffer named encData
        // receives the decrypted output, and result[1] stays null on failure.
        Pointer encKey1 = new Memory(ENC_3DES_KEY1.getBytes().length);
        Pointer encKey2 = new Memory(ENC_3DES_KEY2.getBytes().length);
        Pointer encKey3 = new Memory(ENC_3DES_KEY3.getBytes().length);
        Pointer iv = new Memory(ENC_3DES_IV.getBytes().length);

        Pointer data = new Memory(dataLength);
        Pointer encData  = new Memory(2*dataLength);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2*dataLength);

        encKey1.write(0, ENC_3DES_KEY1.getBytes(), 0, ENC_3DES_KEY1.getBytes().length);
        encKey2.write(0, ENC_3DES_KEY2.getBytes(), 0, ENC_3DES_KEY2.getBytes().length);
        encKey3.write(0, ENC_3DES_KEY3.getBytes(), 0, ENC_3DES_KEY3.getBytes().length);
        iv.write(0, ENC_3DES_IV.getBytes(), 0, ENC_3DES_IV.getBytes().length);
        data.write(0, data1, 0, dataLength);

        int decResult  = AZTMobileSSL.INSTANCE.UKDecrypt3DES(encKey1, encKey2, encKey3, iv, data, dataLength, encData, intByReference1);
        result[0] = ""+decResult;
        if (parseResult(decResult)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            encData.read(0, bytes1, 0, intByReference1.getValue());
            result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
        }

        return result;
    }

    public static String mergePrivateKey(String pin1, String pin2) {
        // Output is limited to 2048 bytes. An empty string, not null, signals a nonzero code.
        Pointer key = new Memory(2048);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2048);
        String result_1 = "";
        int ne  = AZTMobileSSL.INSTANCE.mergePrivateKey(pin1, pin2, key, intByReference1);
        if (parseResult(ne)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            key.read(0, bytes1, 0, intByReference1.getValue());
            result_1 = new String(bytes1);
        }

        return  result_1;
    }

    public static String[] encryptData(byte[] cert, byte[] data1, int inDataLength, String algorithm) {
        String[] result = new String[2];
        // unsupported algorithms report error code 1
        int ne = 1;
        // The certificate buffer is at least 2048 bytes and expands for longer certificates, while
        // the native call gets the real cert.length. The output capacity is twice the input
        // length.
        Pointer cert1 = new Memory(Math.max(2048, cert.length));
        Pointer data = new Memory(inDataLength);
        Pointer outPointer = new Memory(inDataLength*2);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(inDataLength*2);

        cert1.write(0, cert, 0, cert.length);
        data.write(0, data1, 0, inDataLength);

        if (algorithm.equals("RSA")) {
            ne = AZTMobileSSL.INSTANCE.UKEncryptDataRSA(cert1, cert.length, data, inDataLength, outPointer, intByReference1);
        } else if (algorithm.equals("SM2")) {
            ne = AZTMobileSSL.INSTANCE.UKEncryptDataSM2(cert1, cert.length, data, inDataLength, outPointer, intByReference1);
        }

        // 13: output buffer too small, retry with the length reported by the library
        if (ne == 13) {
            // The retry repeats the same algorithm branch. An unsupported algorithm never reaches
            // this point because its code stays 1.
            Pointer data11 = new Memory(intByReference1.getValue());
            IntByReference intByReference11 = new IntByReference();
            intByReference11.setValue(intByReference1.getValue());
            if (algorithm.equals("RSA")) {
                ne = AZTMobileSSL.INSTANCE.UKEncryptDataRSA(cert1, cert.length, data, inDataLength, data11, intByReference11);
            } else if (algorithm.equals("SM2")) {
                ne = AZTMobileSSL.INSTANCE.UKEncryptDataSM2(cert1, cert.length, data, inDataLength, data11, intByReference11);
            }
            result[0] = ""+ne;
            if (parseResult(ne)) {
                byte[] bytes1 = new byte[intByReference11.getValue()];
                data11.read(0, bytes1, 0, intByReference11.getValue());
                result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
            }

        } else {
            result[0] = ""+ne;
            if (parseResult(ne)) {
                byte[] bytes1 = new byte[intByReference1.getValue()];
                outPointer.read(0, bytes1, 0, intByReference1.getValue());
                result[1] = Base64Tool.getFromBASE64ByteEncode(bytes1);
            }
        }

        return result;
    }

    public static String UKDecryptDataRSAKey(byte[] privatekey, byte[] data1, int dataLength) {
        // The key buffer is twice the key's length, but only the key bytes are written, and no key
        // length is passed to the native call. The output capacity is twice the input, and failure
        // yields an empty string.
        Pointer cert1 = new Memory(2*privatekey.length);
        cert1.write(0, privatekey, 0, privatekey.length);
        Log.e(">>:", privatekey.length+"");

        Pointer data = new Memory(dataLength);
        Pointer outPointer = new Memory(dataLength*2);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(dataLength*2);
        data.write(0, data1, 0, dataLength);

        int ne  = AZTMobileSSL.INSTANCE.UKDecryptDataRSAKey(cert1, data, dataLength, outPointer, intByReference1);

        String result_1 = "";
        if (parseResult(ne)) {
            byte[] bytes1 = new byte[intByReference1.getValue()];
            outPointer.read(0, bytes1, 0, intByReference1.getValue());
            result_1 = Base64Tool.getFromBASE64ByteEncode(bytes1);
        }

        return result_1;
    }

    public static String UKDecryptDataSM2Key(byte[] privatekey, byte[] encryptedData, int encryptedDatalength) {
        Log.e(">>:", "解密数据长度:"+encryptedDatalength+"");
        // The key buffer is a fixed 2048 bytes, so privatekey must be at most 2048 bytes for the
        // write to succeed. The output capacity is twice encryptedDatalength.
        Pointer cert1 = new Memory(2048);
        Pointer data = new Memory(encryptedDatalength);
        Pointer outPointer = new Memory(encryptedDatalength*2);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(encryptedDatalength*2);

        cert1.write(0, privatekey, 0, privatekey.length);
        data.write(0, encryptedData, 0, encryptedDatalength);

        int ne  = AZTMobileSSL.INSTANCE.UKDecryptDataSM2Key(cert1, data, encryptedDatalength, outPointer, intByReference1);
        String result = "";
        if (parseResult(ne)) {
            byte[] bytes = new byte[intByReference1.getValue()];
            outPointer.read(0, bytes, 0, intByReference1.getValue());
            result = Base64Tool.getFromBASE64ByteEncode(bytes);
        }

        return result;
    }

    public static String UKDecryptDataSM2Key1(byte[] privatekey, byte[] encryptedData, int encryptedDatalength) {
        // Fixed buffers of 1024 bytes for the key and 2048 for input and output, so privatekey
        // must fit in 1024 bytes and encryptedDatalength in 2048. It calls the same native
        // function as UKDecryptDataSM2Key.
        Pointer cert1 = new Memory(1024);
        cert1.write(0, privatekey, 0, privatekey.length);
        Log.e(">>:", privatekey.length+"");

        Pointer data = new Memory(2048);
        Pointer outPointer = new Memory(2048);
        IntByReference intByReference1 = new IntByReference();
        intByReference1.setValue(2048);

        data.write(0, encryptedData, 0, encryptedDatalength);

        int ne  = AZTMobileSSL.INSTANCE.UKDecryptDataSM2Key(cert1, data, encryptedDatalength, outPointer, intByReference1);

        String result = "";
        if (parseResult(ne)) {
            byte[] bytes = new byte[intByReference1.getValue()];
            outPointer.read(0, bytes, 0, intByReference1.getValue());
            result = Base64Tool.getFromBASE64ByteEncode(bytes);
        }

        return result;
    }

    public static String UKDecryptDataSM2KeyTest() {
        // Runs the native test entry point. Its code is only logged through parseResult, and the
        // method always returns an empty string.
        int ne = AZTMobileSSL.INSTANCE.UKDecryptDataSM2KeyTest();
        parseResult(ne);
        return "";
    }
}
