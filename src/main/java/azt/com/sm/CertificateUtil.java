package azt.com.sm;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.tools.Base64Tool;

/**
 * SM2 helpers over the crypto library.
 */
public class CertificateUtil {

    /**
     * Decrypts Base64 SM2 ciphertext with a Base64 PKCS#8 private key; returns the plain bytes as
     * Base64.
     */
    public static String sm2PrivateDecrypt(String privateKey, String encryptedData) throws Exception {
        byte[] key = Base64Tool.getFromBASE64Byte(privateKey);
        byte[] data = Base64Tool.getFromBASE64Byte(encryptedData);
        if (key == null || data == null) {
            throw new Exception("SM2解密参数错误");
        }
        String plain = AZTMobileInterface.UKDecryptDataSM2Key(key, data, data.length);
        if (plain == null || plain.isEmpty()) {
            throw new Exception("SM2解密失败");
        }
        return plain;
    }
}
