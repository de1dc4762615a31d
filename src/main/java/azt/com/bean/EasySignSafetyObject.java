/*
 * Plain holder that EasySignSafetyAPI.signatureVerify reads; it decodes signedValue from Base64
 * and hands content and contentLength to the native verifier.
 */
package azt.com.bean;

/**
 * A signature to verify and the content it was made over.
 */
public class EasySignSafetyObject {
    private String signedValue;
    private byte[] content;
    /**
     * Passed as the number of bytes to read from content, so it should not exceed content.length.
     */
    private int contentLength;

    public String getSignedValue() {
        return signedValue;
    }

    public void setSignedValue(String signedValue) {
        this.signedValue = signedValue;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }
}
