/*
 * Declares the native crypto library's entry points as Java methods through JNA: key creation,
 * PKCS#10 requests, signing, hashing, RSA, SM2, AES and 3DES encryption and decryption, and
 * certificate parsing. Each output goes into a caller-supplied Pointer, paired with an
 * IntByReference that carries its length. Each input buffer is passed with its own int length
 * because a JNA Pointer holds no size. Calls go through the shared INSTANCE.
 */
package azt.com.aztmobilesslsdk;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * JNA interface of the native crypto library. Every call returns 0 on success; an output buffer
 * that is too small is answered with its needed length in the IntByReference (and code 26 when
 * signing, 13 otherwise).
 */
public interface AZTMobileSSL extends Library {
    /**
     * Created once when the interface is first initialised; it is an AZTMobileSSLNative object, so
     * every call runs that class's implementation.
     */
    AZTMobileSSL INSTANCE = new AZTMobileSSLNative();

    /**
     * JNA turns each String argument into a NUL-terminated native string in the platform's default
     * encoding.
     */
    int initKey(String imei);

    /**
     * Writes three outputs in one call, each into its own Pointer with its own length reference,
     * so all three buffers need room before the call.
     */
    int UKCreateKey(int type, Pointer priKey, IntByReference priKeyLength, Pointer pin, IntByReference pinLength,
                    Pointer pubKey, IntByReference pubKeyLength);

    int UKGetPKCS10Ex(String pin1, String pin2, Pointer pubKey, int pubKeyLength, int type, String hashAlg,
                      Pointer out, IntByReference outLength);

    int UKGetPKCS10(String pin1, String pin2, Pointer pubKey, int pubKeyLength, int type, String province,
                    String country, String organization, String commonName, Pointer out, IntByReference outLength);

    /**
     * Has no output buffer; the return code alone tells whether signData verifies over data, with
     * 0 meaning it does.
     */
    int UKVerifyData(Pointer data, int dataLength, Pointer signData, int signLength);

    int UKSignData(Pointer keyID, int keyIDLength, Pointer data, int dataLength, String algSign, String pin,
                   Pointer out, IntByReference outLength);

    int UKSignHash(Pointer keyID, int keyIDLength, Pointer data, int dataLength, int hashType, String algSign,
                   String pin, Pointer out, IntByReference outLength);

    int UKGetHashData(Pointer data, int dataLength, int type, Pointer out, IntByReference outLength);

    int UKGetZSM3Data(Pointer data, int dataLength, Pointer keyID, int keyIDLength, Pointer out,
                      IntByReference outLength);

    int UKSignValue(Pointer digest, int digestLength, String digestAlg, String pin, int type, int uiType,
                    Pointer out, IntByReference outLength);

    int UKDecryptDataRSA(String pin1, String pin2, Pointer data, int dataLength, Pointer out,
                         IntByReference outLength);

    int UKDecryptDataSM2(String pin1, String pin2, Pointer data, int dataLength, Pointer out,
                         IntByReference outLength);

    int UKGetCertInfo(Pointer cert, int certLength, int type, Pointer out, IntByReference outLength);

    int UKEncryptAES(Pointer key, Pointer iv, Pointer data, int dataLength, Pointer out, IntByReference outLength);

    int UKDecryptAES(Pointer key, Pointer iv, Pointer data, int dataLength, Pointer out, IntByReference outLength);

    int UKEncrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer data, int dataLength,
                      Pointer out, IntByReference outLength);

    int UKDecrypt3DES(Pointer key1, Pointer key2, Pointer key3, Pointer iv, Pointer data, int dataLength,
                      Pointer out, IntByReference outLength);

    int mergePrivateKey(String pin1, String pin2, Pointer out, IntByReference outLength);

    int UKEncryptDataRSA(Pointer cert, int certLength, Pointer data, int dataLength, Pointer out,
                         IntByReference outLength);

    int UKEncryptDataSM2(Pointer cert, int certLength, Pointer data, int dataLength, Pointer out,
                         IntByReference outLength);

    int UKDecryptDataRSAKey(Pointer key, Pointer data, int dataLength, Pointer out, IntByReference outLength);

    int UKDecryptDataSM2Key(Pointer key, Pointer data, int dataLength, Pointer out, IntByReference outLength);

    int UKDecryptDataSM2KeyTest();
}
