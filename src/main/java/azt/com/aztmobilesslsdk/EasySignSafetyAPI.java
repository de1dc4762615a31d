package azt.com.aztmobilesslsdk;

import azt.com.bean.EasySignSafetyObject;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.mobile_interface.SignatureVerifyResult;
import azt.com.tools.Base64Tool;

/**
 * Certificate and signature checks of the crypto library. Result code "0000" is success.
 */
public class EasySignSafetyAPI {

    /**
     * Reads a Base64 certificate; with type 0 the result lists serial number, issuer, subject, valid
     * from, valid to and algorithm (1 RSA, 2 SM2), joined by "||".
     */
    public static void certInfo(String certData, int type, CertInfoResult result) {
        String info = null;
        byte[] cert = Base64Tool.getFromBASE64Byte(certData);
        if (cert != null && cert.length > 0) {
            info = AZTMobileInterface.getCertInfo(cert, type);
        }
        if (info != null) {
            result.getResult("0000", "证书解析成功", info);
        } else {
            result.getResult("0001", "证书解析失败", "");
        }
    }

    /**
     * Verifies a Base64 PKCS#7 signature over the object's content.
     */
    public static void signatureVerify(EasySignSafetyObject object, SignatureVerifyResult result) {
        byte[] signed = Base64Tool.getFromBASE64Byte(object.getSignedValue());
        if (signed != null && signed.length > 0
                && AZTMobileInterface.verifyData(object.getContent(), object.getContentLength(), signed, signed.length)) {
            result.getResult("0000", "签名验证成功", "");
        } else {
            result.getResult("0002", "签名验证失败", "");
        }
    }
}
