/*
 * Signs Base64-encoded hashes on the device through AZTMobileInterface and reports each outcome
 * through one of the nested callback interfaces. Each signing path decodes the input, builds a
 * string list with the private-half value first and certificate data second (plus the algorithm in
 * both execSignAsyn variants), calls initKey and then signHash. It reads the returned list as a
 * status at index 0, where "0" means success, and a signature at index 1. BatchSign, yxdSign and
 * the five-argument execSignAsyn dereference the shared static YxdSdkMobileSSLData.signCertInfo,
 * so it must hold a value before they run. Callbacks fire synchronously before the method returns.
 */
package com.fenmevo.sdk.manage;

import android.app.Activity;

import azt.com.aztmobilesslsdk.AZTMobileInterface;

import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.callback.BatchHashSignBean;
import com.fenmevo.sdk.bridge.callback.DocHashList;
import com.fenmevo.sdk.bridge.callback.SignedDataBean;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SharedPreferencesTools;
import com.fenmevo.sdk.tools.Xmlread;

import java.util.ArrayList;
import java.util.List;

public class SignManager {
    /**
     * Receives the whole batch result once, after every document hash has been attempted.
     */
    public interface BatchHashSignCallback {
        void onResult(BatchHashSignBean batchHashSignBean);
    }

    /**
     * On success receives the signature string from signHash; on failure receives signHash's
     * non-"0" status code as a string.
     */
    public interface SignAsynCollBck {
        void onResult(String hash);

        void onSignError(String error);
    }

    /**
     * On success receives the signature plus a value derived from it through getHashData; a
     * failure carries no detail.
     */
    public interface YxdSignAsynCollBck {
        void onResult(String hash, String signedStrCer);

        void onSignError();
    }

    /**
     * Maps 1 to "RSA", 2 to "SM2" and any other value to an empty string; a null hashType throws
     * when it is unboxed.
     */
    private static String getAlgorithmInfo(Integer hashType) {
        return hashType.intValue() == 1 ? "RSA" : hashType.intValue() == 2 ? "SM2" : "";
    }

    /**
     * Produces exactly one SignedDataBean per input entry, in input order, each tagged with its
     * file key. A failed signature does not stop the loop: that entry gets state "0" and no signed
     * data, so callers must inspect every entry. An empty docHashList still triggers the callback,
     * with an empty list.
     */
    public static void BatchSign(Activity act, Integer hashType, List<DocHashList> docHashList, BatchHashSignCallback collBck) {
        int mobileHash;
        BatchHashSignBean rsbean = new BatchHashSignBean();
        ArrayList<SignedDataBean> tobeSignedDataList = new ArrayList();
        // Map the H5 hash type to the mobile SDK hash id; unknown types fall back to 2
        switch (hashType.intValue()) {
            case 1:
                mobileHash = 1;
                break;
            case 2:
                mobileHash = 2;
                break;
            case 3:
                mobileHash = 3;
                break;
            case 4:
                mobileHash = 4;
                break;
            default:
                mobileHash = 2;
                break;
        }
        MyLog.d("=====H5 hashType：" + hashType + " mobileHash:" + mobileHash);
        int count = 0;
        SharedPreferencesTools.getTimeTempStatus(act);
        // These values come from the shared signCertInfo and go into the list in the same
        // private-half-then-certificate order used by every method here.
        String certData = YxdSdkMobileSSLData.signCertInfo.getCerData();
        String pin = YxdSdkMobileSSLData.signCertInfo.getPrivateHalf();
        ArrayList<String> map = new ArrayList();
        map.add(pin);
        map.add(certData);
        // In this method the signing key comes from CommonUtil.getCert, not from signCertInfo.
        String key = CommonUtil.getCert(act);
        AZTMobileInterface.initKey(act);
        for (DocHashList item : docHashList) {
            String data = item.getDocHash();
            int i = count + 1;
            MyLog.d("=====================:" + count);
            SignedDataBean signedDataBean = new SignedDataBean();
            signedDataBean.setFileKey(item.getFileKey());
            byte[] srcData = Xmlread.getFromBASE64Byte(data);
            // signHash receives the decoded hash bytes, their length and the mapped hash id; index
            // 0 of the result is the status and index 1 the signature.
            ArrayList<String> check = AZTMobileInterface.signHash(key, srcData, srcData.length, mobileHash, map);
            MyLog.d("======check.get(0)===:" + ((String) check.get(0)));
            if (((String) check.get(0)).equals("0")) {
                String hashedData = (String) check.get(1);
                hashedData.getBytes();
                signedDataBean.setSignedData(hashedData);
                tobeSignedDataList.add(signedDataBean);
            } else {
                // Failed entries are still added, so the output list stays aligned with
                // docHashList.
                signedDataBean.setState("0");
                tobeSignedDataList.add(signedDataBean);
            }
            count = i;
        }
        rsbean.setSignedDataList(tobeSignedDataList);
        MyLog.d("=====================getSignedDataList()===============:" + rsbean.getSignedDataList().size());
        collBck.onResult(rsbean);
    }

    /**
     * Case-insensitive name-to-id lookup: MD5 gives 1, sha1 2, sha256 3 and sm3 4, so "SHA256"
     * yields 3. Any other name gives 0, unlike the switches in the signing methods, which fall
     * back to 2. A null name throws.
     */
    public static int getMobileHash(String hashType) {
        if (hashType.equalsIgnoreCase("MD5")) {
            return 1;
        }
        if (hashType.equalsIgnoreCase("sha1")) {
            return 2;
        }
        if (hashType.equalsIgnoreCase("sha256")) {
            return 3;
        }
        return hashType.equalsIgnoreCase("sm3") ? 4 : 0;
    }

    /**
     * Takes the private half, certificate data and algorithm from yXDSignSomeBean instead of the
     * shared signCertInfo, and uses the caller's cert string directly as the key. signBase64Type 1
     * to 4 passes through unchanged and anything else becomes 2, so 7 signs with id 2.
     */
    public static void execSignAsyn(Activity act, String mobileParameter, String cert, Integer signBase64Type, YXDMobileSignSomeBean yXDSignSomeBean, SignAsynCollBck collBck) {
        int mobileHash;
        switch (signBase64Type.intValue()) {
            case 1:
                mobileHash = 1;
                break;
            case 2:
                mobileHash = 2;
                break;
            case 3:
                mobileHash = 3;
                break;
            case 4:
                mobileHash = 4;
                break;
            default:
                mobileHash = 2;
                break;
        }
        byte[] srcData = Xmlread.getFromBASE64Byte(mobileParameter);
        ArrayList<String> map = new ArrayList();
        map.add(yXDSignSomeBean.getPrivateHalf());
        map.add(yXDSignSomeBean.getCerData());
        map.add(yXDSignSomeBean.getAlgorithm());
        AZTMobileInterface.initKey(act);
        ArrayList<String> check = AZTMobileInterface.signHash(cert, srcData, srcData.length, mobileHash, map);
        MyLog.d("signHash check.get(0):" + ((String) check.get(0)));
        if (((String) check.get(0)).equals("0")) {
            String hashedData = (String) check.get(1);
            hashedData.getBytes();
            collBck.onResult(hashedData);
            return;
        }
        collBck.onSignError(String.valueOf(check.get(0)));
    }

    /**
     * Signs a single Base64 hash the same way as one BatchSign entry: the key comes from
     * CommonUtil.getCert and the list from the shared signCertInfo.
     */
    public static void yxdSign(Activity act, Integer signBase64Type, String mobileParameter, YxdSignAsynCollBck yxdSignAsynCollBck) {
        int mobileHash;
        String c_privatekey = YxdSdkMobileSSLData.signCertInfo.getPrivateHalf();
        String c_key = YxdSdkMobileSSLData.signCertInfo.getCerData();
        switch (signBase64Type.intValue()) {
            case 1:
                mobileHash = 1;
                break;
            case 2:
                mobileHash = 2;
                break;
            case 3:
                mobileHash = 3;
                break;
            case 4:
                mobileHash = 4;
                break;
            default:
                mobileHash = 2;
                break;
        }
        MyLog.d("=====H5 hashType：" + signBase64Type + " mobileHash:" + mobileHash);
        SharedPreferencesTools.getTimeTempStatus(act);
        byte[] srcData = Xmlread.getFromBASE64Byte(mobileParameter);
        ArrayList<String> map = new ArrayList();
        map.add(c_privatekey);
        map.add(c_key);
        String key = CommonUtil.getCert(act);
        AZTMobileInterface.initKey(act);
        ArrayList<String> check = AZTMobileInterface.signHash(key, srcData, srcData.length, mobileHash, map);
        MyLog.d("======check.get(0)===:" + ((String) check.get(0)));
        if (((String) check.get(0)).equals("0")) {
            String hashedData = (String) check.get(1);
            hashedData.getBytes();
            // The signature is Base64-decoded and passed to getHashData with its length and the
            // value 2. Element 1 of the returned array becomes the second callback argument, so
            // that array must hold at least two entries.
            byte[] hashData = Xmlread.getFromBASE64Byte(hashedData);
            yxdSignAsynCollBck.onResult(hashedData, AZTMobileInterface.getHashData(hashData, hashData.length, 2)[1]);
            return;
        }
        yxdSignAsynCollBck.onSignError();
    }

    /**
     * Unlike the other overload, signBase64Type reaches signHash unmapped, so a value outside 1 to
     * 4 is not replaced by 2. The key is looked up by cert through
     * azt.com.tools.SharedPreferencesTools, and the list also carries the algorithm from
     * signCertInfo.
     */
    public static void execSignAsyn(Activity act, String mobileParameter, String cert, int signBase64Type, SignAsynCollBck collBck) {
        SharedPreferencesTools.getTimeTempStatus(act);
        MyLog.d("===execSignAsyn=====key:" + cert);
        byte[] srcData = Xmlread.getFromBASE64Byte(mobileParameter);
        ArrayList<String> map = new ArrayList();
        map.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
        map.add(YxdSdkMobileSSLData.signCertInfo.getCerData());
        map.add(YxdSdkMobileSSLData.signCertInfo.getAlgorithm());
        MyLog.d("execSignAsyn getAlgorithm:" + YxdSdkMobileSSLData.signCertInfo.getAlgorithm());
        String value = azt.com.tools.SharedPreferencesTools.getFirstPrivateKey(act, cert);
        // Logs only whether a key was found, never its content.
        MyLog.d("===value=====:" + (value == null ? "null" : "loaded"));
        AZTMobileInterface.initKey(act);
        ArrayList<String> check = AZTMobileInterface.signHash(value, srcData, srcData.length, signBase64Type, map);
        MyLog.d("signHash check.get(0):" + ((String) check.get(0)));
        if (((String) check.get(0)).equals("0")) {
            String hashedData = (String) check.get(1);
            hashedData.getBytes();
            collBck.onResult(hashedData);
            return;
        }
        collBck.onSignError(String.valueOf(check.get(0)));
    }
}
