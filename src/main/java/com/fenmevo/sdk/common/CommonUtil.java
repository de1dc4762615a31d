/*
 * Shared constants and static helpers for the SDK. It holds request codes and keys and a
 * process-wide algorithm code turned into a name. It also builds a DecryptionResult from a
 * certificate field array and saves or reads a stored certificate string through
 * SharedPreferencesTools, under a key taken from DataCache.
 */
package com.fenmevo.sdk.common;

import android.app.Activity;

import azt.com.tools.SharedPreferencesTools;

import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.data.DecryptionResult;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.StringUtil;

public class CommonUtil {

    public static String bridgeCall = "bridgeCall";
    public static String cartCall = "cartCall";
    public static String subAvailableNum = "subAvailableNum";
    public static String baseUrl = "http://203.0.113.10:8580/sdk/#/pages/sdk/authLogin";


    public final static int REQUEST_CODE = 1111;
    public final static int Choose_photo_REQUEST_CODE = 2;
    public final static int REQUEST_CODE_PDF = 2222;
    public final static int REQUEST_CODE_VIEWFILE = 3333;
    public final static int REQUEST_CODE_SCAC = 4444;


    public static String url = "http://203.0.113.10:8580/sdk/#/pages/sdk/authLogin";
    public static String KEY = "KEY";
    public static String KEY1 = "KEY1";
    public static String DATA = "DATA";

    public static String CART = "CART";
    public static int ACT_0 = 0;
    public static int ACT_22 = 22;
    public static int ACT_33 = 33;

    public static String KEY_BEAN = "KEY_BEAN";

    /**
     * Static state shared by all callers; "1" maps to RSA and "2" to SM2 in getAlgorithmInfo().
     */
    private static String algorithm = "1";//算法 RSA 1 SM2 2

    public static String getAlgorithm() {
        return getAlgorithmInfo();
    }

    /**
     * An instance method that writes the static field, so a call on any instance changes what
     * getAlgorithm returns everywhere.
     */
    public void setAlgorithm(String algorithm) {
        CommonUtil.algorithm = algorithm;
    }

    private static String getAlgorithmInfo(){
        if(algorithm != null){
            if(algorithm.equals("1")){
                return "RSA";
            }else if(algorithm.equals("2")){
                return "SM2";
            }
        }
        return "";
    }


    /**
     * algo is unboxed, so null throws. 1 gives "RSA" and any other value, such as 0 or 2, gives
     * "SM2", while the string version returns an empty string for unknown codes.
     */
    public static String getAlgorithmInfo(Integer algo) {
        if (algo == 1) {
            return "RSA";
        }
        return "SM2";
    }

    /**
     * Takes element 4 and cuts it at the first '@'; for example, "abc@xyz" gives "abc", and text
     * without '@' is returned unchanged.
     */
    public static String getOwner(String[] certData) {
        String twoTemp = certData[4];
        if (twoTemp.indexOf('@') > -1) {
            twoTemp = twoTemp.substring(0, twoTemp.indexOf('@'));
        }
        return twoTemp;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String replaceAll(String source) {
        return source;
    }

    /**
     * certData needs at least 9 elements, because indices 0, 2, 4, 6 and 8 are read, and type must
     * be non-null; only "0" gives the organization label, and every other value gives the personal
     * one.
     */
    public static DecryptionResult getDecryptionResult(String userName, String type, String alog, String certData[]) {
        DecryptionResult decryptionResult = new DecryptionResult();
        decryptionResult.setUserName(userName);
        //证书人
        decryptionResult.setCertUser(userName + "证书");
        //证书类型
        decryptionResult.setCertType("" + (type.equals("0") ? "机构" : "个人"));
        //签名算法
        decryptionResult.setAlgorithm(alog);
        //证书编号
        decryptionResult.setCertNumber(certData[0]);
        //颁发者
        decryptionResult.setCertIssuer(certData[2]);
        //证书主题
        decryptionResult.setCertSubject(getOwner(certData));
        //生效时间
        decryptionResult.setCertStartTime(certData[6]);
        //过期时间
        decryptionResult.setCertEndTime(certData[8]);

        return decryptionResult;
    }

    public static boolean saveCert(Activity activity, String value) {
        String k = DataCache.getKey(DataCache.getParamObj());
        // Returns whatever SharedPreferencesTools reports for the write.
        return SharedPreferencesTools.saveFirstPrivateKey(activity, k, value);
    }

    public static boolean deleteKey(Activity activity, String k) {
        // Overwrites the value with an empty string rather than removing the entry.
        return SharedPreferencesTools.saveFirstPrivateKey(activity, k, "");
    }

    /**
     * Returns "" without reading storage when the key is empty, and the log records only whether
     * the read gave null, never the value.
     */
    public static String getCert(Activity activity) {
        String result = "";
        String k = DataCache.getKey();
        MyLog.d("获取key：" + k);
        if (!StringUtil.isEmpty(k)) {
            result = SharedPreferencesTools.getFirstPrivateKey(activity, k);
            MyLog.d("获取value：" + (result == null ? "null" : "loaded"));
        }
        return result;
    }

    /**
     * Same as getCert(Activity), but the key is taken from the given seal data.
     */
    public static String getCert(Activity activity,YXDSealData sealData) {
        String result = "";
        String k = DataCache.getKey(sealData);
        MyLog.d("获取key：" + k);
        if (!StringUtil.isEmpty(k)) {
            result = SharedPreferencesTools.getFirstPrivateKey(activity, k);
            MyLog.d("获取value：" + (result == null ? "null" : "loaded"));
        }
        return result;
    }
}
