/*
 * Callback for signatureVerify; there, results is an empty string in both outcomes.
 */
package azt.com.mobile_interface;

public interface SignatureVerifyResult {
    void getResult(String resultCode, String resultText, String results);
}
