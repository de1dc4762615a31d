/*
 * Serializable bean holding a certificate code, a key string, an algorithm code, certificate data,
 * a sign authorization code and a seal code for a signing step. The algorithm is kept as a code
 * string and turned into a name on demand.
 */
package com.fenmevo.sdk.bean.mobile;

import java.io.Serializable;

public class YXDMobileSignSomeBean implements Serializable {
    private String certCode;
    private String privateKey;
    private String algorithm;
    private String certData;
    private String signAuthCode;
    private String sealCode;

    public String getSignAuthCode() {
        return signAuthCode;
    }

    public void setSignAuthCode(String signAuthCode) {
        this.signAuthCode = signAuthCode;
    }

    public String getSealCode() {
        return sealCode;
    }

    public void setSealCode(String sealCode) {
        this.sealCode = sealCode;
    }

    public String getCertCode() {
        return certCode;
    }

    public void setCertCode(String certCode) {
        this.certCode = certCode;
    }

    /**
     * Backed by the privateKey field.
     */
    public String getPrivateHalf() {
        return privateKey;
    }

    public void setPrivateHalf(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Backed by the certData field.
     */
    public String getCerData() {
        return certData;
    }

    public void setCerData(String certData) {
        this.certData = certData;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the same raw code string as getAlgorithm, not a parsed integer.
     */
    public String getAlgorithmInteger(){
        return algorithm;
    }

    /**
     * Maps "1" to "RSA" and "2" to "SM2"; null or any other code, such as "3", gives an empty
     * string.
     */
    public String getAlgorithmInfo(){
        if(algorithm != null){
            if(algorithm.equals("1")){
                return "RSA";
            }else if(algorithm.equals("2")){
                return "SM2";
            }
        }
        return "";
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
}
