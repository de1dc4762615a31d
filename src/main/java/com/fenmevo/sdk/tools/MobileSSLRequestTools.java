/*
 * Runs the SDK's network requests, key checks and face authentication for the mobile signing flow.
 * Each request method stores its callback and a fresh loading Dialog in static fields and then
 * creates an AsyncTask, which copies both when it is constructed. The task shows the dialog in
 * onPreExecute unless waitShow is false, sends the two string parameters through
 * HttpHelper.requestString on a background thread, and reports the body or an error text to the
 * copied callback. Key checks and signing call AZTMobileInterface.initKey before each
 * AZTMobileInterface.signData over the fixed content "123456", and verifyData checks a signature
 * over that same content. Face authentication runs the MegLive pre-detect and detect stages in
 * sequence and reports through the static faceAddInterface.
 */
package com.fenmevo.sdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import azt.com.aztmobilesslsdk.AZTMobileInterface;
import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.bean.EasySignSafetyObject;
import azt.com.mobile_interface.SignatureVerifyResult;
import azt.com.tools.InfoCheckUtils;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.bean.mobile.YXDMobileInfoBean;
import com.fenmevo.sdk.bean.mobile.YXDMobileSealSignBean;
import com.fenmevo.sdk.data.FaceMessageParse;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.httpHelper.HttpHelper;
import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialog;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名加密工具
 */

public class MobileSSLRequestTools {

    /**
     * Read in each task's onPreExecute and reset to true in each onPostExecute, so
     * setWaitShow(false) hides the dialog only for requests started before the next request
     * finishes.
     */
    private static boolean waitShow = true; //等待弹窗是否显示

    /**
     * Set by getSSLRequest without the flag and by getSSLNoBaseRequest; the flag overload leaves
     * it unchanged.
     */
    private static Context context;

    /**
     * Replaced on each request; a running task keeps its own reference, so a later request
     * replacing this field does not stop an earlier task from dismissing its own dialog.
     */
    private static Dialog loadingView;// 等待提示View

    /**
     * Each callback is held in one static field and replaced on every call. The request tasks
     * keep the callback and dialog that were current when they were created.
     */
    private static GetSSLRequestInterface requestInterface;//普通数据请求回调

    private static ChannelNameInterface nameInterface;//通道数据请求

    private static MobileSealApplyInterface applyInterface;//申请证书回调

    private static MobileSealChangeInterface changeInterface;//更换证书回调

    private static FaceAddInterface faceAddInterface;//认证回调

    private static faceYZTVerifyInterface faceVerifyInterface;//人脸服务端验证回调

    private static CheckkeyUserInterface checkkeyUserInterface;//检查用户秘钥是否正常回调

    private static GetMobileCertInterface mobileCertInterface;//获取证书回调

    private static GetSealSignListInterface sealListInterface;//签名列表回调

    /**
     * Held so that the pre-detect callback in toFaceAdd can start the detect stage on the same
     * instance.
     */
    private static MegLiveManager megLiveManager;

    /**
     * Set to an empty string by getSSLRequest without the flag and to the caller's tId by
     * getSSLNoBaseRequest.
     */
    public static String tokenId;

    /**
     * 业务请求接口数据方法
     *
     * @param context
     * @param url
     * @param postXml
     * @param rBack
     */
    public static void getSSLRequest(Context context, String url, String postXml, GetSSLRequestInterface rBack) {
        // The callback and dialog must be assigned before the task is constructed, because
        // MobileSealBaseAsyn copies both fields in its initializers; reordering would bind the
        // task to the previous request's callback and dialog.
        MobileSSLRequestTools.requestInterface = rBack;
        MobileSSLRequestTools.context = context;
        tokenId = "";
        loadingView = new Dialog(MobileSSLRequestTools.context, R.style.loading_dialog);
        YxdWaitingDialog.createCustomDialog(MobileSSLRequestTools.context, loadingView);
        // The body goes through Xmlread.getFromBASE64ByteEncode before sending; execute runs
        // onPreExecute at once on the calling thread, so when waitShow is true the dialog is
        // already showing when this method returns.
        new MobileSealBaseAsyn().execute(url, Xmlread.getFromBASE64ByteEncode(postXml));
    }

    /**
     * 业务请求接口数据方法
     *
     * @param context
     * @param url
     * @param postXml
     * @param rBack
     */
    public static void getSSLRequest(Context context, String url, String postXml, boolean flag, GetSSLRequestInterface rBack) {
        // Unlike the other overload, this leaves context and tokenId untouched and uses
        // MobileSealBase1Asyn, which reports any non-empty body as success without reading its
        // code.
        MobileSSLRequestTools.requestInterface = rBack;
        loadingView = new Dialog(context, R.style.loading_dialog);
        YxdWaitingDialog.createCustomDialog(context, loadingView);
        // postXml.toString() throws NullPointerException when postXml is null, after the dialog
        // has been created but before any request is sent.
        new MobileSealBase1Asyn().execute(url, Xmlread.getFromBASE64ByteEncode(postXml.toString()));
    }

    /**
     * 业务请求接口数据方法
     *
     * @param context
     * @param url
     * @param postXml
     * @param rBack
     */
    public static void getSSLNoBaseRequest(Context context, String url, String postXml, String tId, GetSSLRequestInterface rBack) {
        MobileSSLRequestTools.requestInterface = rBack;
        MobileSSLRequestTools.context = context;
        tokenId = tId;
        loadingView = new Dialog(MobileSSLRequestTools.context, R.style.loading_dialog);
        YxdWaitingDialog.createCustomDialog(MobileSSLRequestTools.context, loadingView);
        // Sends postXml exactly as given, without the Xmlread transform that getSSLRequest
        // applies.
        new MobileSealBaseAsyn().execute(url, postXml);
    }

    /**
     * 设置等待Dialog是否显示
     */
    public static void setWaitShow(boolean isShow) {
        waitShow = isShow;
    }


    /**
     * 普通业务请求接口数据方法
     */
    static class MobileSealBaseAsyn extends AsyncTask<String, Void, String> {
        /**
         * The field initializers capture the static dialog and callback at construction, so each
         * task answers the request that created it even if another request replaces the statics
         * meanwhile.
         */
        private final Dialog dialog = loadingView;
        private final GetSSLRequestInterface callback = requestInterface;

        @Override
        protected void onPreExecute() {
            if (waitShow)
                dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; params[0] is the URL and params[1] the request body, as
            // passed to execute by the request methods.
            String response = HttpHelper.requestString(params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Restores the default so the next request shows its dialog unless setWaitShow(false)
            // is called again first.
            waitShow = true;
            if (dialog.isShowing())
                dialog.dismiss();
            // A null or empty body reports false with a generic request-error message.
            if (TextUtils.isEmpty(result)) {
                callback.getResult(false, "数据请求错误");
            } else {
                // A body whose code value prints as "999" is reported as failure with the text
                // "999" instead of the body; every other non-empty body, whatever its code, is
                // passed on as success.
                if (azt.com.tools.gsonUtil.getInstance().getValue(result, "code").toString().equals("999")) {

                    callback.getResult(false, "999");
                } else {
                    callback.getResult(true, result);
                }
            }
        }
    }


    /**
     * 普通业务请求接口数据方法
     */
    static class MobileSealBase1Asyn extends AsyncTask<String, Void, String> {
        private final Dialog dialog = loadingView;
        private final GetSSLRequestInterface callback = requestInterface;

        @Override
        protected void onPreExecute() {
            if (waitShow)
                dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpHelper.requestString(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            waitShow = true;
            if (dialog.isShowing())
                dialog.dismiss();
            // Only a null or empty body counts as failure here; unlike MobileSealBaseAsyn, the
            // code field is never checked.
            if (TextUtils.isEmpty(result)) {
                callback.getResult(false, "数据请求错误");
            } else {
                callback.getResult(true, result);
            }
        }
    }


    /**
     * 检查秘钥是否完整
     *
     * @param context
     * @param userId
     * @param privateHalf
     * @param cerData
     * @param algorithm
     * @return
     */
    public static boolean checkKeyComplete(Context context, String userId, String privateHalf, String cerData, String algorithm) {
        // The key parts are added in the order privateHalf, cerData, algorithm, the same order the
        // private overload builds from the server response.
        ArrayList<String> datas = new ArrayList<>();
        datas.add(privateHalf);
        datas.add(cerData);
        datas.add(algorithm);
        AZTMobileInterface.initKey(context);
        // Signs the fixed six-byte content "123456"; the key counts as complete only when the
        // first element of the returned list is the status "0", and a null result yields false.
        ArrayList<String> check = AZTMobileInterface.signData(userId, "123456".getBytes(),
                "123456".getBytes().length, 1, datas);
        MyLog.d("check.get(0)：" + (check == null ? null : check.get(0)));
        if (check != null && check.get(0).equals("0"))
            return true;
        else
            return false;
    }

    /**
     * 用本地保存的私钥和服务端返回的证书数据检查秘钥是否完整
     *
     * @param context
     * @param infoBean
     * @param keySuffix
     * @param response
     * @return
     */
    private static boolean checkKeyComplete(Context context, YXDMobileInfoBean infoBean, String keySuffix, String response) {
        try {
            // Looks up the first private key stored under userId.trim() + keySuffix.trim(), so
            // "ab" with " c" gives "abc", and passes it in place of the user id when signing.
            // Returns false when that key is empty, the response code is not "0", data lacks
            // privateHalf, cerData or algorithm (JSONException), or signing does not return "0".
            String firstPrivateKey = azt.com.tools.SharedPreferencesTools.getFirstPrivateKey(context,
                    infoBean.getUserId().trim() + keySuffix.trim());
            if (InfoCheckUtils.checkEmpty(firstPrivateKey)) {
                return false;
            }
            // Only a response whose code is "0" is parsed further; any other code falls through to
            // false.
            if (azt.com.tools.gsonUtil.getInstance().getValue(response, "code").toString().equals("0")) {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                String privateHalf = data.getString("privateHalf");
                String cerData = data.getString("cerData");
                String algorithm = data.getString("algorithm");
                ArrayList<String> datas = new ArrayList<>();
                datas.add(privateHalf);
                datas.add(cerData);
                datas.add(algorithm);
                AZTMobileInterface.initKey(context);
                ArrayList<String> check = AZTMobileInterface.signData(firstPrivateKey, "123456".getBytes(),
                        "123456".getBytes().length, 1, datas);
                if (check != null && check.get(0).equals("0")) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检查SDK信息是否完整
     */
    private static boolean mobileSDKbeanCheck(YXDMobileInfoBean infoBean, boolean flag) {
        if (infoBean == null) {
            return false;
        }
        // Returns true only when the bean exists and InfoCheckUtils.checkEmpty reports none of
        // serverUrl, token and userId as empty.
        return !InfoCheckUtils.checkEmpty(infoBean.getServerUrl(), infoBean.getToken(), infoBean.getUserId());
    }

    /**
     * 人脸加证书接口
     *
     * @param activity
     * @param fRback
     */
    public static void faceAddToAuth(Activity activity, FaceAddInterface fRback) {
        // Stored before detection starts because the MegLive callbacks read this static field when
        // they fire; a second call before the first finishes sends the first flow's result to the
        // new callback.
        faceAddInterface = fRback;
        // The biz id held by YxdSdkMobileSSLData is used as the MegLive biz token.
        toFaceAdd(activity, YxdSdkMobileSSLData.getBizId());
    }

    /**
     * 执行人脸认证
     *
     * @param context
     */
    private static void toFaceAdd(Context context, String bizToken) {
        megLiveManager = MegLiveManager.getInstance();
        megLiveManager.preDetect(context, bizToken, "zh",
                "https://api.megvii.com", new PreCallback() {
                    @Override
                    public void onPreStart() {
                        // called when initializing, you should do nothing
                    }

                    @Override
                    public void onPreFinish(String s, int i, String s1) {
                        // Detection starts only when pre-detect finishes with code 1000; any other
                        // code reports failure with the "认证失败:" prefix followed by the message s1.
                        if (i == 1000) {
                            megLiveManager.setVerticalDetectionType(0);
                            megLiveManager.startDetect(new DetectCallback() {
                                @Override
                                public void onDetectFinish(String token, int i, String errorMessage,
                                                           String data) {
                                    MyLog.d("onDetectFinish：" + i + " errorMessage:" + errorMessage);
                                    // Code 1000 reports success with the detect data passed
                                    // through Xmlread.getFromBASE64ByteEncode; any other code
                                    // reports a message built by FaceMessageParse from the error
                                    // text and code, with null data.
                                    if (i == 1000)
                                        faceAddInterface.getResult(true, "认证成功", Xmlread.getFromBASE64ByteEncode(data));
                                    else
                                        faceAddInterface.getResult(false, FaceMessageParse.getFaceMessage(errorMessage, i), null);
                                }
                            });
                        } else {
                            faceAddInterface.getResult(false, "认证失败:" + s1, null);
                        }
                    }
                });
    }

    /**
     * 获取拼接URL
     *
     * @param postUrl
     * @param urlType 地址类型 0-数据 1-证书
     * @return
     */
    public static String getPostUrl(String postUrl, int urlType) {
        // Appends a fixed path to the base URL without adding or trimming slashes: "base" with
        // urlType 0 gives "base/deviceSeal/v1" and with 1 gives "base/yunauth/api"; any other
        // urlType returns null.
        String url = null;
        switch (urlType) {
            case 0://数据
                url = postUrl + "/deviceSeal/v1";
                break;
            case 1://证书
                url = postUrl + "/yunauth/api";
                break;
        }
        return url;
    }


    /**
     * 获取加签数据
     *
     * @param dataSource
     */
    public static ArrayList<String> signDataNew(Context context, String userId, ArrayList<String> dataSource) {
        // Returns the raw list from AZTMobileInterface.signData, which may be null; callers must
        // check the first element themselves, as checkKeyComplete does.
        AZTMobileInterface.initKey(context);
        ArrayList<String> result = AZTMobileInterface.signData(userId, "123456".getBytes(),
                "123456".getBytes().length, 1, dataSource);
        return result;
    }

    /**
     * 获取加签数据
     *
     * @param dataSource
     */
    public static String signData(Context context, String userId, ArrayList<String> dataSource) {
        AZTMobileInterface.initKey(context);
        ArrayList<String> result = AZTMobileInterface.signData(userId, "123456".getBytes(),
                "123456".getBytes().length, 1, dataSource);
        MyLog.d("check.get(0)：" + (result == null ? null : result.get(0)));
        // On success returns the status element itself, which this check has just proven is "0"; a
        // null result or any other status yields an empty string.
        if (result != null && result.get(0).equals("0")) {
            return result.get(0);
        } else
            return "";
    }

    /**
     * 验证数据签名
     */
    public static void verifyData(Context context, String signedValue, VerifyResult verifyResult) {
        // Verification uses the same fixed content "123456" that the signing methods sign, so it
        // checks signatures produced over that content.
        EasySignSafetyObject sign = new EasySignSafetyObject();
        sign.setSignedValue(signedValue);
        sign.setContent("123456".getBytes());
        sign.setContentLength("123456".getBytes().length);
        EasySignSafetyAPI.signatureVerify(sign, new SignatureVerifyResult() {
            @Override
            public void getResult(String s, String s1, String s2) {
                MyLog.d("========signatureVerify=====:" + s);
                // Status "0000" means success; any other status passes the second callback
                // argument to onError as the message.
                if (s.equals("0000"))
                    verifyResult.onSuccess("秘钥验证成功");
                else
                    verifyResult.onError(s1);
            }
        });
    }

    public interface VerifyResult {
        void onSuccess(String msg);

        void onError(String msg);
    }

    /**
     * 普通请求接口
     */
    public interface GetSSLRequestInterface {
        /**
         * flag is true for a non-empty body that the task accepts, and requestString then holds
         * the raw body; otherwise it holds an error text such as "999" or the generic
         * request-error message.
         */
        void getResult(boolean flag, String requestString);
    }


    /**
     * 证书申请接口
     */
    public interface MobileSealApplyInterface {
        void getResult(boolean flag, String message);
    }


    /**
     * 我的印章列表
     */
    public interface GetSealListInterface {
        void getResult(boolean flag, String message);
    }

    /**
     * 我签名的合同列表
     */
    public interface GetSealSignListInterface {
        void getResult(boolean flag, String message, List<YXDMobileSealSignBean> signBeanList);
    }

    /**
     * 证书更换接口
     */
    public interface MobileSealChangeInterface {
        void getResult(boolean flag, String message);
    }

    /**
     * 获取渠道名接口
     */
    public interface ChannelNameInterface {
        void getResult(boolean flag, String message, String s);
    }

    /**
     * 人脸认证
     */
    public interface FaceAddInterface {
        void getResult(boolean flag, String message, String s);
    }

    /**
     * 人脸服务端验证
     */
    public interface faceYZTVerifyInterface {
        void getResult(boolean flag, String message);
    }

    /**
     * 判断是否秘钥有问题
     */
    public interface CheckkeyUserInterface {
        void getResult(boolean cFlag, boolean flag, String message);
    }

    /**
     * 获取我的证书接口
     */
    public interface GetMobileCertInterface {
        void getResult(boolean flag, String message);
    }

    /**
     * 下载证书接口
     */
    public interface GetXMLSSLRequestInterface {
        void getResult(boolean flag, String message);
    }
}
