/*
 * Callback through which EasySignSafetyAPI.certInfo reports its code, message and text.
 */
package azt.com.mobile_interface;

public interface CertInfoResult {
    void getResult(String resultCode, String resultText, String results);
}
