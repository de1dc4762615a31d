/*
 * Shows the user's device seals in a list and handles what happens when one is chosen: updating
 * the seal, applying for a device certificate after face verification, or checking the signing
 * password and then downloading and checking the seal certificate. The seal list comes from
 * `HttpManager.getSeal`, or from the static cache in `YxdSdkMobileSSLData`, and is shown in a
 * `RecyclerView` whose click listener branches on `isUpdate` and on the item type. After a
 * password check, `getMobileCert` downloads the certificate and confirms that the locally stored
 * half key matches it, then either returns result 8001 or, in QR-code mode, prepares the signing
 * algorithm. Network callbacks and the five-second QR polling loop post their outcomes as message
 * codes to `SecondHandler`, which reports success or failure to `YxdSDKManager` and usually closes
 * the screen. `onCreate` must create `mHandler` before it registers the broadcast and starts
 * requests, because every callback posts through it.
 */
package com.fenmevo.sdk.activity.register;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.SharedPreferencesTools;

import com.fenmevo.sdk.CertCommonAPI;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.adapter.YxdMobileDeviceSealListAdapt;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordJudgeActivity;
import com.fenmevo.sdk.bean.BackDate;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.DataSouceBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.SealBaseBean;
import com.fenmevo.sdk.bean.SignAuthCodeBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.common.AztTag;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.DataCache;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.manage.SignManager;
import com.fenmevo.sdk.tools.AES;
import com.fenmevo.sdk.tools.DeviceIdUtils;
import com.fenmevo.sdk.tools.HttpSender;
import com.fenmevo.sdk.tools.MobileSSLRequestTools;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.ToastTool;
import com.fenmevo.sdk.tools.Xmlread;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.view.PayPsdInputView;
import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialog;
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.fenmevo.sdk.yxd_interface.OnHttpResListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import rx.functions.Action1;

/**
 * 描述：设备章列表
 */


public class YxdMobileDeviceSealActivity extends YXDBaseActivity implements YxdSDKManager.AztBroadcastCall {

    /**
     * Read nowhere in this class.
     */
    private boolean using = true;
    /**
     * Forwarded to the adapter through `setStatus`; `initIntent` overwrites this initial true with
     * the `isDetail` extra, which defaults to false.
     */
    private boolean isDetail = true;
    /**
     * When true, any click on a seal item goes straight to `updateSeal`, whatever the item type,
     * and the flag is also passed on to the detail screen.
     */
    private boolean isUpdate = false;
    /**
     * Chooses which certificate path a successful broadcast (code 1) takes: true runs
     * `shieldCertApply`, false runs `shieldCert`.
     */
    private boolean isSelectCart = false;
    private YxdMobileDeviceSealListAdapt sealListAdapt;
    private RecyclerView sealLv;
    private String signAuthCode ;
    /**
     * Seal last tapped in the list; `updateSeal`, both certificate-apply methods and the key
     * lookup in `getMobileCert` read it, so a seal must be tapped before those paths run.
     */
    private YXDSealData chooseBean;
    private String sealType;
    private Dialog loadingView;
    private SecondHandler mHandler;
    public AlertDialog waitDialog;

    /**
     * Request code for the all-files-access settings screen opened in `toFace`; `onActivityResult`
     * matches on it.
     */
    private int REQUEST_CODE = 111 ;
    /**
     * Used both as the request code when the detail screen is opened and as the result code that
     * screen must return for this activity to close as well.
     */
    private int REQUEST_FINASH = 222 ;
    private String baseUrl ;
    private String appid ;
    private String fileid ;
    /**
     * Signing mode taken from the intent, defaulting to 1 (`SIGN_TYPE_QRCODE`); it decides whether
     * the poller queries the server and what `getMobileCert` does after the key check passes.
     */
    private int scanSignType ;
    /**
     * Session id shared with the desktop side; it is sent as `uuid` in the poll request, the
     * sign-result upload and the cancel upload.
     */
    private String changeKey = "";//二维码getSignData返回，通过getChangeKey接口传回（必填）
    /**
     * Polling task for QR-code signing: each run asks the server for pending scan data under
     * `changeKey` and, when the status is "0000", hands the `data` string to the handler as
     * message 1001. It posts itself again every 5 seconds, but only while the activity is not
     * finishing and `waitDialog` is showing, so dismissing the dialog or calling `destoryData`
     * stops the loop.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if(!isFinishing()){
                if(waitDialog.isShowing()){
                    if(scanSignType == SIGN_TYPE_QRCODE){//二维码扫码签章
                        JSONObject jsas=new JSONObject();
                        JSONObject jsonObject=new JSONObject();
                        try {
                            jsas.put("method","getScanQRSignData");
                            jsonObject.put("uuid",changeKey);
                            jsonObject.put("receiverid","pc");
                            jsas.put("req",jsonObject);
                            // Turns off the shared request helper's own waiting indicator so that
                            // repeated polls do not flash a dialog every 5 seconds.
                            MobileSSLRequestTools.setWaitShow(false);
                            MobileSSLRequestTools.getSSLRequest(YxdMobileDeviceSealActivity.this, BaseData.BASE_URL, jsas.toString(), true, new MobileSSLRequestTools.GetSSLRequestInterface() {
                                @Override
                                public void getResult(boolean success, String result) {
                                    if (success) {
                                        try {
                                            // The response body is Base64 text holding JSON, so it
                                            // is decoded before `status` and `data` are read.
                                            JSONObject jsob= new JSONObject(Xmlread.getFromBASE64StringUtf(result));
                                            String status=jsob.getString("status");
                                            // Any status other than "0000" is dropped without a
                                            // message, and the next poll simply tries again.
                                            if(status.equals("0000")){
                                                Message msgd = new Message();
                                                msgd.what = 1001;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("data",jsob.getString("data"));
                                                msgd.setData(bundle);
                                                mHandler.sendMessage(msgd);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        ToastTool.showToast(YxdMobileDeviceSealActivity.this,result);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Message code 22 in the handler reports the error to the SDK and
                            // closes the screen.
                            sendMessage(CommonUtil.ACT_22,"getSSLRequest JSONException:"+e.getMessage());
                        }
                    }else if(scanSignType == SIGN_TYPE_BLUETOOTH){//蓝牙签

                    }
                    mHandler.postDelayed(this,5*1000);
                }
            }
        }
    };
    /**
     * Cleared by `showErrorMsg`, by the password-failure paths and in `onDestroy` outside
     * select-seal mode.
     */
    public String oldPssword;//旧密码
    /**
     * Holds the last password that the server accepted in `checkSealPassword`; `getMobileCert`
     * saves it as the cached certificate password.
     */
    private String npassword;//新密码
    /**
     * Set by `getDetail`; when true, a successful key check calls `gotoCertActivity` instead of
     * the QR-code follow-up.
     */
    private boolean isMark = false;//是否标记
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * 算法签名
     */
    private String  arithmetic;
    /**
     * Algorithm name derived from the certificate's info string in `getMobileCert` and
     * `saveScanQRCodeToken`; handler case 1002 picks hash type 3 only when this equals "RSA".
     */
    private String algorithm;
    private static final int SIGN_TYPE_QRCODE = 1;//扫二维码签章
    private static final int SIGN_TYPE_BLUETOOTH = 2;//蓝牙签章
    private static final int SIGN_TYPE_SELECTSEAL = 3;//选择印章签名


    /**
     * Startup order matters: intent extras come first because the view and list setup read them,
     * and the handler must exist before the broadcast is registered and the user-info and
     * seal-list requests are sent, since their callbacks post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d("======================" + this.getClass().getSimpleName() + "====================");
        setContentView(R.layout.activity_yxd_mobile_device_list);
        initIntent();
        mHandler = new SecondHandler(this);
        // Registers this activity under `AztTag.receiverDeviceSeal` so that `onBroadcastResult`
        // receives results; `onDestroy` removes the registration.
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, YxdMobileDeviceSealActivity.this);
        initView();
        initData();
    }

    private void initLongDel() {

    }

    private void initIntent() {
        changeKey = getIntent().getStringExtra("changeKey");
        // With no extra, the screen behaves as QR-code signing (1).
        scanSignType = getIntent().getIntExtra("scanSignType", 1);
        sealType=getIntent().getStringExtra("sealType");
        isDetail=getIntent().getBooleanExtra("isDetail", false);
        isUpdate=getIntent().getBooleanExtra("update",false);
        isSelectCart=getIntent().getBooleanExtra("isSelectCart",false);
        signAuthCode =getIntent().getStringExtra("signAuthCode");
    }

    private void initView() {
        sealLv = findViewById(R.id.lv_device_mobile_list);
        loadingView = new Dialog(this, R.style.loading_dialog);
        YxdWaitingDialog.createCustomDialog(this,loadingView);
        // The back arrow returns result code 8000 with `MobileDeviceSealFlag` false, which is the
        // same code `checkSealBeansEmpty` uses with the flag set to true.
        initTitleIcon("印章列表", R.drawable.yqt_back_arrow, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data=new Intent();
                data.putExtra("MobileDeviceSealFlag", false);
                setResult(8000, data);
                finish();
            }
        });
    }


    private void initData() {
        // Both requests start at the same time; `getDetail` needs `loginSuccessInfo`, so tapping a
        // seal before the user-info reply arrives only shows a toast.
        getUserInfo();
        getSealList();
    }

    /**
     * Loads the login profile, keeps it in `loginSuccessInfo` for `getDetail`, and stores it in
     * `YxdSDKManager`; a missing or failed reply goes to `callError`, which closes the screen with
     * code 22.
     */
    public void getUserInfo() {

        HttpManager.getUserInfo(this, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseResultBean bean = gsonUtil.getInstance().json2Bean(result, BaseResultBean.class);
                if (bean != null && bean.isSuccess() && bean.getData() != null) {
                    String data = bean.getData().toString();
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                    if (loginSuccessInfo != null) {
                        YxdSDKManager.setUserInfo(loginSuccessInfo);
                    }
                } else {
                    callError(result);
                }
            }

            @Override
            public void onError(String msg) {
                callError(msg);
            }
        });
    }


    private void getSealList() {
        // The cache is reused only when it holds more than one seal; with zero or one cached seal,
        // the list is fetched again.
        if (YxdSdkMobileSSLData.getSealBeans().size() > 1) {
            mobileSealParse1();
            return;
        }
        com.alibaba.fastjson.JSONObject jsonParam = new com.alibaba.fastjson.JSONObject();
        try {
            jsonParam.put("appId", YxdSDKManager.getInstance().getAppId());
            // Only certificate types 4 and 5 are requested, and these are the two types the click
            // handler checks in `mobileSealParse1`.
            jsonParam.put("certType", "4,5");//4:年套餐签名证书(无使用次数和个人脸套餐)  5:个人证书(域名,脸 套餐)
            jsonParam.put("nonce", "" + new Random().nextInt(1000000));
            jsonParam.put("sealType", "0");  //0:正常印章，1：虚拟印章
            jsonParam.put("timestamp", System.currentTimeMillis());
            jsonParam.put("version", "1.0");
            jsonParam.put("deviceId", DeviceIdUtils.getDeviceID(this));
            jsonParam.put("orgCode", "");         //集团客户使用
            jsonParam.put("idCard", YxdSDKManager.getTokenAuth().getIdCard());
            jsonParam.put("certificateNumber", "");  //企业编号
            jsonParam.put("userVerityData", YxdSDKManager.getTokenAuth().getPermanentToken());  //永久token
            jsonParam.put("userVerityType", "2");  //身份校验方式 1：密码 2：永久token 3：实名身份ID

            // The signature is computed over every field added above, so it has to be added last;
            // adding a field after this line would leave it unsigned.
            jsonParam.put("sign", SignUtil.getSign(jsonParam));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpManager.getSeal(this, jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                SealBaseBean bean = gsonUtil.getInstance().json2Bean(result, SealBaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    YxdSdkMobileSSLData.setSealBeans(bean.getData());
                    mobileSealParse1();
                } else {
                    // Both a failed reply and a network error send `NOT_DATA`, which shows a
                    // toast, reports the error to the SDK and closes the screen.
                    sendEmptyMessage(NOT_DATA, "无印章数据");
                }
            }

            @Override
            public void onError(String msg) {
                sendEmptyMessage(NOT_DATA, msg);
            }
        });
    }

    /**
     * Sends a bare code; handler cases that call `msg.obj.toString()` must not receive messages
     * built this way.
     */
    private void sendEmptyMessage(int msgCode) {
        mHandler.sendEmptyMessage(msgCode);
    }

    private void sendEmptyMessage(int msgCode, String msg) {
        // Builds the message from the handler's pool with `obj` set, as the `NOT_DATA` case needs.
        Message message = mHandler.obtainMessage();
        message.what = msgCode;
        message.obj = msg;
        mHandler.sendMessage(message);
    }


    /**
     * 更新印章
     */
    private void updateSeal() {

        // Asks for a sign-auth code (mode 2) for `chooseBean`, then opens `QRSealDetailActivity`
        // with the new code, the seal and the update flag. The result is awaited under
        // `REQUEST_FINASH`, so when that screen answers with the same code this one closes too.
        CertCommonAPI.getSignAuthCode(this,2,signAuthCode,chooseBean,new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                SignAuthCodeBean signAuthCodeBean = gsonUtil.getInstance().json2Bean(result, SignAuthCodeBean.class);
                String message = signAuthCodeBean != null ? signAuthCodeBean.getMessage() : "获取签名授权码失败" ;
                if(signAuthCodeBean !=null && signAuthCodeBean.isSuccess()){
                    //跳转到印章详情页面更新
                    Intent intent = new Intent(getActivity(),QRSealDetailActivity.class);
                    String signAuthCode = signAuthCodeBean.getData().getSignAuthCode() ;
                    intent.putExtra("signAuthCode",signAuthCode) ;
                    intent.putExtra("BEAN_DATA",chooseBean);
                    intent.putExtra("update",isUpdate);
                    startActivityForResult(intent,REQUEST_FINASH);
                }else{
                    sendMessage(CommonUtil.ACT_22,message);
                }
            }

            @Override
            public void onError(String message) {
                ToastTool.showToast(getActivity(), message);
            }
        });
    }


    /**
     * 移动印章列表解析
     */
    public void mobileSealParse1() {

        // Always builds a fresh adapter from the static cache, so calling this again after the
        // cache changes redraws the whole list.
        sealListAdapt = new YxdMobileDeviceSealListAdapt(this,YxdSdkMobileSSLData.getSealBeans());
        sealLv.setLayoutManager(new LinearLayoutManager(this)) ;
        sealListAdapt.setStatus(isDetail);
        sealLv.setAdapter(sealListAdapt);

        sealListAdapt.setItemFunctionListener(new YxdMobileDeviceSealListAdapt.onFunctionListener() {
            @Override
            public void onclick(View view, YXDSealData bean, int type) {
                // The tapped seal is stored both here and in the static `YxdSdkMobileSSLData`,
                // because `getMobileCert` reads the signId from the static copy.
                chooseBean = bean;
                YxdSdkMobileSSLData.setSealData(bean);

                //印章更新，跳转详情页面操作
                if(isUpdate){
                    updateSeal();
                    return;
                }

                // Type 1 checks the package quota before face verification. For certType "4",
                // `availableNum` must be exactly "0". For "5", it must be "-1" or a positive
                // integer: "3" passes because 3 > 0, while "0" fails and closes the screen through
                // `NOT_DATA`. The "-1" test comes first, so `parseInt` is never called on it. Any
                // other certType leaves `isValid` false and nothing happens.
                if (type == 1) {
                    boolean isValid = false;
                    String availableNum = bean.getAvailableNum();
                    switch (bean.getCertType()) {
                        case "4":
                            if (availableNum.equals("0")) {
                                isValid = true;
                            } else {
                                ToastTool.showToast(getActivity(), "返回数据错误：年套餐availableNum不为0");
                            }
                            break;
                        case "5":
                            if (availableNum.equals("-1") || Integer.parseInt(availableNum) > 0) {
                                isValid = true;
                            } else {
                                sendEmptyMessage(NOT_DATA, "您的剩余套餐次数不足");
                            }
                            break;
                    }
                    if (isValid) toFace();
                } else if (type == 2) {
                    getDetail(bean, false);
                } else if (type == 3) {
                    getDetail(bean, false);
                }
            }
        });
    }


    /**
     * Only a successful broadcast with code 1 starts certificate work, and the choice between
     * apply and download follows `isSelectCart`. A failure only shows its message, and other
     * success codes are ignored.
     */
    @Override
    public void onBroadcastResult(int code, String message, boolean isSuccess) {
        if(!isSuccess){
            ToastTool.showToast(getActivity(),message);
            return ;
        }else{
            if(code == 1){
                if(isSelectCart){
                    //印章申请
                    shieldCertApply();
                }else{
                    shieldCert();
                }
            }
        }
    }

    /**
     * 印章申请
     */
    private void shieldCertApply() {
        // Any algorithm value other than "2", including "1", sends signature algorithm 1 with
        // generation algorithm 1; only "2" sends 0 and 2. On success the certificate is saved
        // under `chooseBean` and the seal list is loaded again. Because `getSealList` reuses a
        // cache that holds more than one seal, this may only redraw the existing entries.
        int signatureAlgorithm;
        int certGengrationAlgorithm;//证书生成算法 1:国密商密算法 2:国际通用算法
        if(chooseBean.getAlgorithm().equals("1") || !chooseBean.getAlgorithm().equals("2")){
            signatureAlgorithm =1 ;
            certGengrationAlgorithm =1 ;
        }else{
            signatureAlgorithm =0 ;
            certGengrationAlgorithm =2 ;
        }

        HttpManager.certApply(getActivity(), 1, YxdSdkMobileSSLData.getBizId(), chooseBean.getSignId(), signatureAlgorithm, certGengrationAlgorithm, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    // When `saveCert` returns false, no message is shown.
                    if (DataCache.saveCert(getActivity(), chooseBean)) {
                        ToastTool.showToast(getActivity(), "设备印章申请成功");
                        getSealList();
                    }
                } else {
                    ToastTool.showToast(getActivity(), bean != null ? bean.getMessage() : result);
                }
            }

            @Override
            public void onError(String errMsg) {
                ToastTool.showToast(getActivity(), errMsg);
            }
        });
    }

    private void shieldCert() {
        // Uses the same algorithm mapping and the same apply request as `shieldCertApply`, but
        // after saving it downloads the certificate through the one-argument `getMobileCert`,
        // which returns result 8001 once the local key check passes.
        int signatureAlgorithm;
        int certGengrationAlgorithm;//证书生成算法 1:国密商密算法 2:国际通用算法
        if(chooseBean.getAlgorithm().equals("1") || !chooseBean.getAlgorithm().equals("2")){
            signatureAlgorithm =1 ;
            certGengrationAlgorithm =1 ;
        }else{
            signatureAlgorithm =0 ;
            certGengrationAlgorithm =2 ;
        }

        HttpManager.certApply(getActivity(), 1, YxdSdkMobileSSLData.getBizId(), chooseBean.getSignId(), signatureAlgorithm, certGengrationAlgorithm, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    if (DataCache.saveCert(getActivity(), chooseBean)) {
                        ToastTool.showToast(getActivity(), "设备印章申请成功");
                        getMobileCert(YxdSdkMobileSSLData.getBizId());
                    } else {
                        ToastTool.showToast(getActivity(), "设备秘钥存储失败shieldCert");
                    }
                } else {
                    ToastTool.showToast(getActivity(), bean != null ? bean.getMessage() : result);
                }
            }

            @Override
            public void onError(String errMsg) {
                ToastTool.showToast(getActivity(), errMsg);
            }
        });
    }


    /**
     * Confirms the face-verification token for the current bizId; only after the server accepts it
     * does the certificate application go ahead.
     */
    private void getFaceResult(String autoToken, String bizId) {
        HttpManager.getFaceResult(getActivity(), autoToken, bizId, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    shieldCertApply();
                } else {
                    ToastTool.showToast(getActivity(), bean != null ? bean.getMessage() : result);
                }
            }

            @Override
            public void onError(String errMsg) {
                ToastTool.showToast(getActivity(), errMsg);
            }
        });
    }

    /**
     * Runs face verification; on success with `isApply` true it checks the token with the server.
     * A failure message of "999" is not shown to the user.
     */
    private void faceAddToAuth(final boolean isApply) {
        MobileSSLRequestTools.faceAddToAuth(YxdMobileDeviceSealActivity.this, new MobileSSLRequestTools.FaceAddInterface() {
            @Override
            public void getResult(boolean result, String message, String autoToken) {
                MyLog.d("faceAddToAuth result :" + (result ? "==============刷脸成功===========" : ("刷脸失败:" + message)));
                if (result) {
                    if (isApply) {
                        getFaceResult(autoToken, YxdSdkMobileSSLData.getBizId());
                    }
                } else {
                    if (!message.equals("999")) {
                        ToastTool.showToast(YxdMobileDeviceSealActivity.this, message);
                    }
                }
            }
        });
    }

    /**
     * Gate in front of signing. `haveSignPwd` "0" sends the user to set a password first.
     * Otherwise, a password already cached in `YxdSdkMobileSSLData` is checked at once with no
     * prompt, and without one the keypad dialog is shown.
     */
    public void getDetail(final YXDSealData sealData, final boolean isMark) {
        LoginSuccessInfo dataBean = loginSuccessInfo;
        if(dataBean ==null){
            ToastTool.showToast(getActivity(),"获取用户签章密码接口异常，请返回重试！");
            return ;
        }

        this.isMark = isMark;
        if (dataBean.getHaveSignPwd().equals("0")) {
            ToastTool.showToast(getActivity(),"请先设置签章密码") ;
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChangeSignPasswordActivity.class);
            getActivity().startActivity(intent);
        } else {
            if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
                checkSealPassword(YxdSdkMobileSSLData.getCertPwd());
            } else {
                yqtStampSeal();
            }
        }
    }

    /**
     * Requests phone-state, camera and storage permissions. On Android 11 (R) and later, all-files
     * access is also needed: if it is missing, the settings screen opens and `onActivityResult`
     * continues the flow. Otherwise `getToken` runs at once, and a denial only shows a long toast.
     */
    private void toFace() {
        RxPermissions.getInstance(getActivity()).request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, REQUEST_CODE); //注意本行的第二个参数，必须大于等于0
                            } else {
                                getToken(true);
                            }
                        } else {
                            ToastTool.showLongToast(getActivity(),"禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                        }
                    }
                });
    }

    private void getToken(boolean isFace) {
        // Opens the authentication-type screen with status 1; the rest of the flow comes back
        // through the broadcast in `onBroadcastResult`.
        Intent intent = new Intent(getActivity(),AuthTypeActivity.class) ;
        intent.putExtra("status",1);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen must reply with `REQUEST_FINASH` as its result code for this screen to
        // close; any other result is ignored here.
        if(requestCode == REQUEST_FINASH && resultCode == REQUEST_FINASH){
            finish();
            return ;
        }

        if (requestCode == REQUEST_CODE) { //注意，这个int值必须大于等于0，并且和requestPermissions的不一样
            // Below Android 11, returning from `REQUEST_CODE` does nothing further.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    //开启成功
                    getToken(true);
                } else {
                    //开启失败
                    ToastTool.showLongToast(getActivity(), "存储权限获取失败");
                }
            }
        }
    }


    private void setDefKey(){
        MyLog.d("===================================setDefKey==================================");
    }

    /**
     * Stops the QR polling loop and dismisses `waitDialog`; runs from handler message 2 and from
     * `onDestroy`.
     */
    private void destoryData() {
        setDefKey();
        if (runnable != null) {
            // Removing the callbacks cancels the next scheduled poll; a request already sent can
            // still return afterwards.
            mHandler.removeCallbacks(runnable);
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    AlertDialog signpwdialog;
    PayPsdInputView tv;
    public final static int GET_FACE = 9;
    public final static int NOT_DATA = 7;



    /**
     * Static handler holding only a weak reference, so queued or delayed messages do not keep a
     * finished activity in memory; a message that arrives after the activity has been collected is
     * dropped. The cases for 0, 22, `NOT_DATA`, 44 and 55 call `msg.obj.toString()`, so their
     * senders must put a non-empty message in `obj`.
     */
    private static class SecondHandler extends Handler{
        private WeakReference<YxdMobileDeviceSealActivity> mWeakReference;

        public SecondHandler(YxdMobileDeviceSealActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            YxdMobileDeviceSealActivity activity = mWeakReference.get() ;
            if(activity !=null){
                switch (msg.what) {
                    // `obj` must be a `Boolean`; it becomes the `isApply` flag of face
                    // verification.
                    case GET_FACE:
                        activity.faceAddToAuth((Boolean) msg.obj);
                        break;
                    // Reports the success text to the SDK and closes the screen.
                    case 0:
                        String success = msg.obj.toString();
                        MyLog.d("========msg.what======:" + msg.what + " msg:" + success);
                        YxdSDKManager.getInstance().callSuccess(success);
                        activity.finish();
                        break;
                    // Posted at the front of the queue by `exit`, so the poller and wait dialog
                    // are torn down before other pending messages run.
                    case 2:
                        MyLog.d("=======================================================exit====================================================");
                        activity.destoryData();
                        break;
                    // Clears `arithmetic`, passes the error text to the SDK and closes the screen;
                    // `callError(String)` always lands here.
                    case 22:
                        activity.arithmetic="";
                        String errMsg = msg.obj.toString();
                        MyLog.d("========msg.what======:" + msg.what + " msg:" + errMsg);
                        YxdSDKManager.getInstance().callError(errMsg);
                        activity.finish();
                        break;
                    case NOT_DATA:
                        String msgs = msg.obj.toString();
                        ToastTool.showToast(activity, msgs);
                        YxdSDKManager.getInstance().callError(msgs);
                        activity.finish();
                        break;
                    // User cancellation: reports a fixed cancel message and closes the screen.
                    case 33:
                        YxdSDKManager.getInstance().callError("扫码签章取消") ;
                        activity.finish();
                        break;
                    // Codes 44 and 55 report an error but leave the screen open.
                    case 44:
                        String acmsg = msg.obj.toString() ;
                        YxdSDKManager.getInstance().callError(acmsg) ;
                        break;
                    case 55:
                        String exitMsg = msg.obj.toString() ;
                        YxdSDKManager.getInstance().callError(exitMsg) ;
                        break;
                    // Handles scan data from the poller. `data` is JSON whose `sign_data` field is
                    // Base64 JSON; an `operate` of "cancel" ends the flow with the cancel code.
                    // Otherwise the digest is signed and the Base64 signature is uploaded through
                    // `saveSignQRCodeToken`.
                    case 1001:
                        MyLog.d("===============================1001============================");
                        String data = msg.getData().getString("data");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String sign_data = jsonObject.getString("sign_data");
                            JSONObject jsonObjectTwo = new JSONObject(Xmlread.getFromBASE64StringUtf(sign_data));
                            if(jsonObjectTwo.getString("operate").equals("cancel")){
                                activity.callError(CommonUtil.ACT_33) ;
                                return ;
                            }

                            // Maps the hash name from the desktop to the signer's code: "sha1"
                            // becomes 2, "sha256" 3 and "sm3" 4. Any other name keeps 0.
                            int mobileHash = 0;//哈希算法: 2 : sha1  3:sha256 4：sm3
                            String hashType = jsonObjectTwo.getString("hashType");//哈希算法
                            if (hashType.equals("sha1")) {
                                mobileHash = 2;
                            } else if (hashType.equals("sm3")) {
                                mobileHash = 4;
                            } else if (hashType.equals("sha256")) {
                                mobileHash = 3;
                            }
                            // Signs with the key from `DataCache.getKey()`; the result arrives in
                            // the callback and not in this handler call.
                            String mSignPin = DataCache.getKey();
                            SignManager.execSignAsyn(activity,jsonObjectTwo.getString("digestData"), mSignPin, mobileHash, new SignManager.SignAsynCollBck() {
                                @Override
                                public void onSignError(String data) {
                                   activity.sendMessage(CommonUtil.ACT_22,"验证签名失败:"+data);
                                }

                                @Override
                                public void onResult(String signBase64) {
                                    activity.saveSignQRCodeToken(signBase64);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.sendMessage(CommonUtil.ACT_22,"1001 JSONException:"+e.getMessage());
                        }
                        break;
                    // Signs server-supplied data with `DataCache.getCertKey()` after dismissing
                    // the wait dialog. It needs `signCertInfo` from a certificate download; if
                    // that is null, it only shows a toast.
                    case 1002:
                        MyLog.d("===============================1002============================");
                        if(activity.waitDialog !=null && activity.waitDialog.isShowing()){
                            activity.waitDialog.dismiss();
                        }
                        if(YxdSdkMobileSSLData.signCertInfo ==null){
                            azt.com.tools.ToastTool.showToast(activity,"SDKMobileSSLData.signCertInfo null");
                            return ;
                        }
                         data = msg.getData().getString("data");
                         // Hash type is 3 only when `algorithm` is exactly "RSA"; an empty or any
                         // other value gives 4.
                         int hashType = 4;
                         if(StringUtil.isEmpty(activity.algorithm) || !activity.algorithm.equals("RSA")){
                             hashType = 4;
                         }else{
                             hashType = 3;
                         }
                         MyLog.d("==========algorithm:"+ activity.algorithm +" data:"+ data+" mobileHash:"+hashType);
                         SignManager.execSignAsyn(activity,data, DataCache.getCertKey(), hashType, new SignManager.SignAsynCollBck() {
                            @Override
                            public void onResult(String result) {
                                // A successful signature here is only logged; no upload or further
                                // message follows.
                                MyLog.d("============验证成功：开始提交签名值===========");
                            }

                            @Override
                            public void onSignError(String errMsg) {
                                activity.sendMessage(CommonUtil.ACT_22,"验证签名失败:"+errMsg);
                            }
                        });
                        break;
                }
            }
        }
    }


     private void saveSignQRCodeToken(String signBase64){
        // Nesting of the upload: the outer object holds `method` and `req`; `req` holds `uuid`,
        // `receiverid` "mobile" and `sign_data`, which is the Base64 of an inner JSON object. That
        // inner object holds `operate` "sign", the user's ID number, `version`, `signData` (a JSON
        // string wrapping `p7Data`) and the certificate algorithm. The whole outer object is
        // Base64-encoded again as the POST body.
        JSONObject jsas=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        JSONObject sign_data=new JSONObject();
        JSONObject sign_data_val=new JSONObject();
        try {
            jsas.put("method","saveScanQRSignData");
            jsonObject.put("uuid",changeKey);
            jsonObject.put("receiverid","mobile");
            sign_data.put("operate","sign");
            sign_data.put("userId",YxdSDKManager.getTokenAuth().getIdCard());
            sign_data.put("version","1.0");
            sign_data_val.put("p7Data",signBase64);
            sign_data.put("signData",sign_data_val.toString());
            // Reads the algorithm that `saveScanQRCodeToken` stored on `signCertInfo`, so that
            // step has to finish before a signature is uploaded.
            sign_data.put("algorithm", YxdSdkMobileSSLData.signCertInfo.getAlgorithm());
            jsonObject.put("sign_data",Xmlread.getFromBASE64ByteEncode(sign_data.toString()));
            jsas.put("req",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(jsas.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate record = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = record.getMsg();
                String status = record.getStatus();
                String data = record.getData().toString();
                // Status "0000" sends the success code with "签名成功"; any other status closes the
                // flow with the error code.
                if (status.equals("0000")) {
                    sendMessage(CommonUtil.ACT_0,"签名成功") ;
                } else {
                    sendMessage(CommonUtil.ACT_22,"扫码签失败");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendMessage(CommonUtil.ACT_22,"saveSignQRCodeToken onError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        }).send(HttpSender.HttpMode.Post);

    }


    private void yqtStampSeal() {
        // Password keypad dialog. It cannot be cancelled; its content view is replaced after
        // `show()` with the custom layout, and the keypad view is then looked up inside the
        // window. Entering a complete password dismisses the dialog and sends it to
        // `checkSealPassword`.
        signpwdialog = new AlertDialog.Builder(this).create();
        final EditText ed = new EditText(this);
        signpwdialog.setView(ed);
        signpwdialog.show();
        signpwdialog.setCancelable(false);
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        // `TimerTask` runs off the main thread, which is why `showKeyboard` moves its work to
        // `runOnUiThread`; the 300 ms delay gives the dialog time to lay out before it takes
        // focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(tv);
                timer.cancel();
            }
        }, 300);
        // The OK button only closes the dialog; a password is checked only when the keypad reports
        // it as complete.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(v -> {
            signpwdialog.dismiss();
        });
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String psd) {
                signpwdialog.dismiss();
                checkSealPassword(psd);
            }
        });
        signpwdialog.getWindow().findViewById(R.id.find_pwd_tv).setOnClickListener(v -> {
            signpwdialog.dismiss();
            gotoretrievePasswordActivity();
        });

    }

    private void gotoretrievePasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ChangeSignPasswordJudgeActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before opening the password-retrieval flow; Cancel just closes the
     * prompt.
     */
    private void showrRetrievePasswordActivity(String message) {
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> {
                    gotoretrievePasswordActivity();

                }).setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }


    /**
     * 描述：检验签章密码
     */
    private void checkSealPassword(String password) {
        // Sends the AES-encrypted password, signed after `signPwd` is added. Code "1000" offers
        // password retrieval and code "10000" offers a reset. On success, the password is kept in
        // `npassword` and the returned data is used as the bizId for downloading the detail
        // certificate with password saving on. A missing (null) reply does nothing.
        com.alibaba.fastjson.JSONObject jsonParam = HttpManager.getJSONOBject();
        jsonParam.put("signPwd", AES.jiami(password));
        jsonParam.put("sign", SignUtil.getSign(jsonParam));
        HttpManager.requestJSON(this, BaseData.getVeritySignPwdURL(), "校验签章密码", jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                DataSouceBean bean2 = gsonUtil.getInstance().json2Bean(result, DataSouceBean.class);
                String msg = bean2 != null ? bean2.getMessage() : null;
                if(bean2 !=null){
                    if (bean2.getCode().equals("1000")) {
                        //激活账号、找回密码
                        showrRetrievePasswordActivity(msg);
                        return ;
                    }else if(bean2.getCode().equals("10000")){
                        //签章密码重置
                        showResetPwdDialog(msg);
                        return ;
                    }else if(bean2.isSuccess()){
                        npassword = password;
                        getMobileCert(bean2.getData(), true);
                    }else{
                        // On rejection, the cached certificate password is set to `npassword`,
                        // which holds the last password accepted earlier (null if none was); the
                        // rejected entry is never stored.
                        oldPssword = "";
                        YxdSdkMobileSSLData.setCertPwd(npassword);//密码记
                        Toast.makeText(YxdMobileDeviceSealActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(String msg) {
                oldPssword = "";
                YxdSdkMobileSSLData.setCertPwd(npassword);//密码记
                Toast.makeText(YxdMobileDeviceSealActivity.this, "onError-->"+msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 设备章更新
     */
    private void getMobileCert(final String bizId) {
        // Certificate download in mode "2", used after a device certificate application. The
        // certificate info string is split on every '|' character, and the eleventh field is
        // turned into an algorithm name. The downloaded private half, the certificate and the
        // algorithm, in that order, are then signed with the locally stored first key. A non-empty
        // signature shows that the two halves match, and the screen returns 8001; an empty one
        // deletes the local key.
        String signId = YxdSdkMobileSSLData.getSealData().getSignId();
        HttpManager.getCertDownload(YxdMobileDeviceSealActivity.this, 1, bizId, signId, "2", new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean base = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = base.getMessage();
                String data;
                try {
                    if (base.isSuccess()) {
                        JSONObject Jsonresult = new JSONObject(result);
                        Gson gson = new Gson();
                        data = Jsonresult.getString("data");
                        // The parsed certificate goes into the static `signCertInfo`, which
                        // handler case 1002 and the QR upload read later.
                        YxdSdkMobileSSLData.signCertInfo = gson.fromJson(data, new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType());
                        String certData = YxdSdkMobileSSLData.signCertInfo.getCerData();
                        EasySignSafetyAPI.certInfo(certData, 0, new CertInfoResult() {
                            @Override
                            public void getResult(String status, String errorMsg, String certInfo) {
                                if (status.equals("0000")) {
                                    // The brackets make this a character class, so the split
                                    // happens on each single '|' and index 10 is the eleventh
                                    // field; a shorter info string throws out of the callback.
                                    String[] arrays = certInfo.split("[||||]");
                                    // The key alias comes from `chooseBean`, so it must be the
                                    // same seal the certificate was applied for.
                                    final String mSignPin = DataCache.getKey(chooseBean);
                                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(arrays[10]));
                                    MyLog.d("============= algorithm:"+ algorithm);
                                    DataCache.setCertInfo(algorithm);
                                    String firstKey = SharedPreferencesTools.getFirstPrivateKey(getActivity(), mSignPin);
                                    ArrayList<String> datas = new ArrayList<>();
                                    datas.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());//私钥另一半用于本地证书合成
                                    datas.add(certData);
                                    datas.add(algorithm);
                                    String signature = MobileSSLRequestTools.signData(getActivity(), firstKey, datas);
                                    if (!StringUtil.isEmpty(signature)) {
                                        MyLog.d("秘钥验证成功！");
                                        Intent data = new Intent();
                                        data.putExtra("MobileSealBeanFlag", true);
                                        setResult(8001, data);
                                        finish();
                                    } else {
                                        CommonUtil.deleteKey(getActivity(), mSignPin);
                                        azt.com.tools.ToastTool.showToast(getActivity(),"当前设备密钥验证失败，请重新下载");
                                    }
                                } else {
                                    // Certificate parsing failures and server rejections both
                                    // reach error code 22, which closes the screen.
                                    callError(errorMsg);
                                }

                            }
                        });
                    } else {
                        callError(message);
                    }

                } catch (Exception e) {
                    showErrorMsg(e.getMessage());
                    callError(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                showErrorMsg(msg);
                callError(msg);
            }
        });

    }



    /**
     * 设备章详情获取
     */
    private void getMobileCert(String bizId, boolean isSavaPwd) {
        // Certificate download in mode "1", used after a password check. The split, algorithm and
        // key check are the same as in the one-argument version, but what happens after a
        // successful check depends on `scanSignType`: select-seal mode returns 8001 right away.
        // Otherwise, the password is saved when `isSavaPwd` is true, and QR mode with `isMark`
        // false goes on to `saveScanQRCodeToken`. Errors here only show a toast and keep the
        // screen open.
        String signId = YxdSdkMobileSSLData.getSealData().getSignId();
        HttpManager.getCertDownload(YxdMobileDeviceSealActivity.this, 1, bizId, signId, "1", new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean base = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = base.getMessage();
                String data;
                try {
                    if (base.isSuccess()) {
                        JSONObject Jsonresult = new JSONObject(result);
                        Gson gson = new Gson();
                        data = Jsonresult.getString("data");
                        YxdSdkMobileSSLData.signCertInfo = gson.fromJson(data, new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType());
                        String certData = YxdSdkMobileSSLData.signCertInfo.getCerData();
                        EasySignSafetyAPI.certInfo(certData, 0, new CertInfoResult() {
                            @Override
                            public void getResult(String status, String errorMsg, String certInfo) {
                                if (status.equals("0000")) {
                                    String[] arrays = certInfo.split("[||||]");
                                    final String mSignPin = DataCache.getKey(chooseBean);
                                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(arrays[10]));
                                    MyLog.d("saveScanQRCodeToken algorithm:"+ algorithm);
                                    DataCache.setCertInfo(algorithm);
                                    String firstKey = SharedPreferencesTools.getFirstPrivateKey(getActivity(), mSignPin);
                                    ArrayList<String> datas = new ArrayList<>();
                                    datas.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());//私钥另一半用于本地证书合成
                                    datas.add(certData);
                                    datas.add(algorithm);
                                    String signature = MobileSSLRequestTools.signData(getActivity(), firstKey, datas);
                                    if (!StringUtil.isEmpty(signature)) {
                                        MyLog.d("秘钥验证成功！");
                                        // In select-seal mode (3), the caller only needs to know
                                        // that a usable seal was confirmed, so the screen returns
                                        // 8001 before the QR steps.
                                        if(scanSignType == SIGN_TYPE_SELECTSEAL){
                                            if (isSavaPwd) {
                                                YxdSdkMobileSSLData.setCertPwd(npassword);
                                            }
                                            Intent data = new Intent();
                                            data.putExtra("MobileSealBeanFlag", true);
                                            setResult(8001, data);
                                            finish();
                                            return ;
                                        }
                                        if (YxdSdkMobileSSLData.signCertInfo != null) {
                                            if (isSavaPwd) {
                                                YxdSdkMobileSSLData.setCertPwd(npassword);
                                            }
                                            if (!isMark) {

                                                if(scanSignType == SIGN_TYPE_QRCODE){
                                                    saveScanQRCodeToken();
                                                }else if(scanSignType == SIGN_TYPE_BLUETOOTH){
                                                    //蓝牙签章
                                                }
                                            } else {
                                                gotoCertActivity();
                                            }
                                        }
                                    } else {
                                        // The mismatched local key is deleted and the list is
                                        // loaded again so the user can download the key again.
                                        CommonUtil.deleteKey(getActivity(), mSignPin);
                                        ToastTool.showToast(getActivity(),"当前设备密钥验证失败，请重新下载");
                                        getSealList();
                                    }
                                }
                            }
                        });
                    } else {
                        showErrorMsg(message);
                    }

                } catch (Exception e) {
                    showErrorMsg(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                showErrorMsg(msg);

            }
        });

    }

    private void gotoCertActivity() {
    }

    /**
     * Shows a success toast and puts message 2 at the front of the handler queue, so teardown runs
     * before anything already queued.
     */
    private void exit() {
        ToastTool.showToast(this, "扫码扫码签章成功");
        Message message = mHandler.obtainMessage();
        message.what = 2;
        mHandler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * 设备章详情页面返回
     */
    private void gotoSelectBack() {
        // Returns 8001 with `MobileSealBeanFlag` only in select-seal mode; in other modes it does
        // nothing.
        if(scanSignType == SIGN_TYPE_SELECTSEAL){
            Intent data=new Intent();
            data.putExtra("MobileSealBeanFlag", true);
            setResult(8001, data);
            finish();
        }
    }

    /**
     * 跳转二维码取消
     */
    private void saveCancelQRCodeToken() {
        // Sends the same `saveScanQRSignData` envelope as the sign upload, but the inner JSON
        // carries only `operate` "cancel". A "0000" reply and a network error both end with the
        // cancel code; any other status sends the server message under code 22.
        JSONObject jsas=new JSONObject();
        JSONObject jsonObject=new JSONObject();
        JSONObject sign_data=new JSONObject();
        try {
            jsas.put("method","saveScanQRSignData");
            jsonObject.put("uuid",changeKey);
            jsonObject.put("receiverid","mobile");
            sign_data.put("operate","cancel");
            jsonObject.put("sign_data",Xmlread.getFromBASE64ByteEncode(sign_data.toString()));
            jsas.put("req",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(BaseData.BASE_URL, "", Xmlread.getFromBASE64ByteEncode(jsas.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate record = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = record.getMsg();
                String status = record.getStatus();
                String data = record.getData().toString();
                if(status.equals("0000")){
                    sendMessage(CommonUtil.ACT_33,"已取消签章") ;
                }else{
                    sendMessage(CommonUtil.ACT_22,msg) ;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendMessage(CommonUtil.ACT_33,"取消签章:"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        },false).send(HttpSender.HttpMode.Post);
    }


    /**
     * `obj` is left null when the text is empty, so the handler cases that call `toString()` on it
     * must always be given text.
     */
    private void sendMessage(int ACT, String message) {
        Message msg = mHandler.obtainMessage();
        msg.what = ACT;
        if (!StringUtil.isEmpty(message)) {
            msg.obj = message;
        }
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int ACT){
        sendMessage(ACT,null) ;
    }

    /**
     * These overloads only forward to `sendMessage`, so the error code passed in is the handler
     * case that runs.
     */
    private void callError(int errorCode,String errorMsg){
        sendMessage(errorCode,errorMsg);
    }

    private void callError(int errorCode){
        sendMessage(errorCode);
    }

    /**
     * Always uses code 22, so every string-only error ends by closing the screen.
     */
    private void callError(String errorMsg){
        sendMessage(22,errorMsg);
    }

    /**
     * Reads the algorithm from the downloaded certificate (eleventh '|'-separated field) and
     * stores it on `signCertInfo`, which `saveSignQRCodeToken` later puts in its upload. Requires
     * a prior download; a parse failure sends code 22.
     */
    private void saveScanQRCodeToken(){
        EasySignSafetyAPI.certInfo(YxdSdkMobileSSLData.signCertInfo.getCerData(), 0, new CertInfoResult() {
            @Override
            public void getResult(String status, String errorMsg, String certInfo) {
                if (status.equals("0000")) {
                    String[] arrays = certInfo.split("[||||]");
                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(arrays[10]));
                    YxdSdkMobileSSLData.signCertInfo.setAlgorithm(algorithm);
                } else {
                    sendMessage(CommonUtil.ACT_22,errorMsg);
                }
            }
        });
    }



    /**
     * 提示框
     */
    @Override
    public void showErrorMsg(String msg) {
        // Clears `oldPssword` each time an error is shown, before the toast.
        oldPssword = "";
        Toast.makeText(YxdMobileDeviceSealActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 键盘框
     */
    public void showKeyboard(final PayPsdInputView et) {
        // A null view is ignored. Focus and the soft keyboard are requested on the UI thread,
        // since the caller may be a timer thread.
        if (et != null) {
            //设置可获得焦点
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    //请求获得焦点
                    et.requestFocus();
                    //调用系统输入法
                    InputMethodManager inputManager = (InputMethodManager) et
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et, 0);
                }
            });
        }
    }


    /**
     * When the cached seal list is empty, the screen closes with result 8000 and
     * `MobileDeviceSealFlag` true, unlike the back button, which sends false.
     */
    private void checkSealBeansEmpty(){
        if(YxdSdkMobileSSLData.getSealBeans().size() ==0){
            Intent data =new Intent();
            data.putExtra("MobileDeviceSealFlag", true);
            setResult(8000, data);
            finish();
        }
    }

    /**
     * Removes the broadcast registration and stops polling. Outside select-seal mode (3), the
     * cached certificate password is cleared, so the next screen will ask for it again. Last,
     * every pending handler message and callback is dropped, so no queued result can act on the
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
        arithmetic = "" ;
        destoryData();
        if(scanSignType !=3){
            oldPssword = "" ;
            YxdSdkMobileSSLData.setCertPwd("");  //密码记录失效
        }
        if(mHandler !=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
