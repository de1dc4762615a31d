/*
 * Shows the device seal list taken from YxdSdkMobileSSLData.getEncryptlist() and drives the
 * certificate flows for the item the user taps, which is kept in chooseBean. An item with a cert
 * code goes through the seal password check. An item without one goes through getDN, the
 * permission requests and AuthTypeActivity. A password accepted by the server calls getMobileCert
 * with download type "1". A receiverDeviceSeal broadcast with action 1 runs shieldCertApply, which
 * calls getMobileCert with type "2". getMobileCert downloads the certificate, parses it with
 * EasySignSafetyAPI, pushes it to the platform and hands the result to the SDK callback.
 * loginSuccessInfo, refreshed on every resume, must be present before getDetail will go on.
 */
package com.fenmevo.sdk.activity.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.CertCommonAPI;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.adapter.DeviceSealListAdaptr;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordJudgeActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.DataSouceBean;
import com.fenmevo.sdk.bean.EncryptCertBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.common.AztTag;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.DecryptionResult;
import com.fenmevo.sdk.data.PushData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.AES;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.ToastTool;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.view.PayPsdInputView;
import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialog;
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * 移动设备印章列表
 */

public class YxdMobileDeviceSealNewActivity extends YXDBaseActivity implements YxdSDKManager.AztBroadcastCall {

    /**
     * Static, so it is shared by all instances: initView builds a new dialog into it and onDestroy
     * dismisses it and sets it to null.
     */
    private static Dialog loadingView;
    /**
     * Only messages 44 and 55 have an effect; both forward the message text to
     * YxdSDKManager.callError.
     */
    private SecondHandler mHandler;
    private String arithmetic;

    private RecyclerView sealLv;
    private DeviceSealListAdaptr sealListAdapt;

    /**
     * Set by the list click listener; shieldCertApply, getDetail's password path and getMobileCert
     * read it without a null check, so an item must have been tapped first.
     */
    private EncryptCertBean chooseBean;
    /**
     * Filled by getUserInfo; getDetail stops with a toast while it is still null.
     */
    private LoginSuccessInfo loginSuccessInfo;

    /**
     * Passed to the adapter through setStatus when the list is built.
     */
    private boolean isDetail = true;

    /**
     * Dismissed by destoryData if it is still showing when the activity is destroyed.
     */
    public AlertDialog waitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d("======================" + YxdMobileDeviceSealNewActivity.this.getClass().getSimpleName() + "====================");
        setContentView(R.layout.activity_yxd_mobile_device_list);

        mHandler = new SecondHandler(YxdMobileDeviceSealNewActivity.this);
        // Registers this activity for receiverDeviceSeal broadcasts so that onBroadcastResult
        // runs; onDestroy removes the same tag.
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);

        // Must run before initData, because mobileSealParse1 uses sealLv, which initView looks up.
        this.initView();
        this.initData();
    }

    private void initData() {
        this.mobileSealParse1();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the user on every resume, so haveSignPwd is current again after returning from
        // ChangeSignPasswordActivity, which getDetail opens when no seal password exists.
        getUserInfo();
    }

    /**
     * 赋值
     */
    private void initView() {
        sealLv = findViewById(R.id.lv_device_mobile_list);

        loadingView = new Dialog(this, R.style.loading_dialog);
        YxdWaitingDialog.createCustomDialog(this, loadingView);

        // The back arrow returns result code 8000 with MobileDeviceSealFlag false;
        // checkSealBeansEmpty uses the same code with true, so the caller tells the two apart by
        // the extra.
        this.initTitleIcon("印章列表", R.drawable.yqt_back_arrow, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MobileDeviceSealFlag", false);
                setResult(8000, intent);
                finish();
            }
        });
    }

    /**
     * On any parse failure or error, loginSuccessInfo keeps its earlier value and the error is
     * only logged.
     */
    public synchronized void getUserInfo() {
        HttpManager.getUserInfo(this, new HttpResListener() {
            @Override
            public void onSuccess(String ResultMod) {
                BaseResultBean baseResult = gsonUtil.getInstance().json2Bean(ResultMod, BaseResultBean.class);
                if (baseResult != null && baseResult.isSuccess() && baseResult.getData() != null) {
                    // The data part is turned back into a JSON string with toString and then
                    // parsed a second time into LoginSuccessInfo.
                    String json = baseResult.getData().toString();
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(json, LoginSuccessInfo.class);
                    if (loginSuccessInfo != null) {
                        // Also stored globally in YxdSDKManager, so other screens see the same
                        // user.
                        YxdSDKManager.setUserInfo(loginSuccessInfo);
                    }
                }
            }

            @Override
            public void onError(String error) {
                MyLog.d("getUserInfo:" + error);
            }
        });
    }

    /**
     * Posts a bare code to mHandler; the handler reads msg.obj for 44 and 55, so those codes need
     * the two-argument form.
     */
    private void sendEmptyMessage(int whut) {
        mHandler.sendEmptyMessage(whut);
    }

    private void sendEmptyMessage(int whut, String msg) {
        Message message = mHandler.obtainMessage();
        message.what = whut;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    public void mobileSealParse1() {
        List<EncryptCertBean> beanList = YxdSdkMobileSSLData.getEncryptlist();
        // A new adapter is built on each call from the current encrypt list, replacing any earlier
        // one.
        sealListAdapt = new DeviceSealListAdaptr(this, beanList);
        sealLv.setLayoutManager(new LinearLayoutManager(this));
        sealListAdapt.setStatus(isDetail);
        sealLv.setAdapter(sealListAdapt);

        sealListAdapt.setItemFunctionListener(new DeviceSealListAdaptr.onFunctionListener() {
            @Override
            public void onclick(View v, EncryptCertBean bean, int tag) {
                chooseBean = bean;
                // Only tag 1 acts; other tags still update chooseBean but start nothing.
                if (tag == 1) {
                    // A cert code means a certificate already exists, so the password check
                    // follows; without one, getDN runs first and face verification follows on
                    // success.
                    if (!StringUtil.isEmpty(chooseBean.getCertCode())) {
                        getDetail(false);
                    } else {
                        getDN(chooseBean.getApplyId(), new DNResult() {
                            @Override
                            public void onSuccess(String ResultMod) {
                                toFace();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onBroadcastResult(int actionType, String msg, boolean isYxdCallCert) {
        MyLog.d(" onBroadcastResult ...type:" + actionType);
        // Broadcasts not marked as a certificate call only show their text as a toast.
        if (!isYxdCallCert) {
            ToastTool.showToast(getActivity(), msg);
            return;
        }
        switch (actionType) {
            // Only action 1 is handled here; it starts the shield application for chooseBean.
            case 1:
                shieldCertApply();
                break;
        }
    }

    /**
     * 移动终端设备印章屏蔽申请
     */
    private void shieldCertApply() {
        // The algorithm string maps to the request values: "1" gives algorithm 1 with signType 1;
        // "2" gives algorithm 0 with signType 2; any other value gives 1 and 1. chooseBean and its
        // algorithm must be non-null here.
        int signType = 1, algorithm;
        if (chooseBean.getAlgorithm().equals("1")) {
            algorithm = 1;
        } else {
            if (chooseBean.getAlgorithm().equals("2")) {
                algorithm = 0;
                signType = 2;
            } else {
                algorithm = 1;
            }
        }
        Integer funcType = 2;
        String applyId = chooseBean.getApplyId();
        String bizId = YxdSdkMobileSSLData.getBizId();
        HttpManager.certApply(getActivity(), funcType, bizId, applyId, algorithm, signType, new HttpResListener() {
            @Override
            public void onSuccess(String ResultMod) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(ResultMod, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    MyLog.d("设备印章申请成功");
                    // The certificate is downloaded with type "2" using the stored bizId; the
                    // password path instead uses the bizId returned by the password check.
                    getMobileCert(YxdSdkMobileSSLData.getBizId(), "2");
                } else {
                    // When the response cannot be parsed, the raw response text is shown instead.
                    showErrorMsg(bean != null ? bean.getMessage() : ResultMod);
                }
            }

            @Override
            public void onError(String error) {
                showErrorMsg(error);
            }
        });
    }


    public void getDetail(boolean isMark) {
        if (loginSuccessInfo == null) {
            ToastTool.showToast(getActivity(), "获取用户签章密码接口异常，请返回重试！");
            return;
        }
        this.isMark = isMark;
        // haveSignPwd "0" sends the user to set a seal password. Otherwise a cached cert password
        // is checked directly without a prompt, and only when none is cached does the input dialog
        // appear.
        if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
            ToastTool.showToast(getActivity(), "请先设置签章密码");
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
     * REQUEST_CODE marks the return from the all-files-access settings screen; REQUEST_FINASH
     * closes this screen when it comes back as both request and result code.
     */
    private int REQUEST_CODE = 111, REQUEST_FINASH = 222;

    private void toFace() {
        // RxPermissions delivers one Boolean for the whole group of four permissions, true only
        // when all are granted.
        RxPermissions.getInstance(getActivity())
                .request(android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    // From API 30, all-files access is a separate settings grant; the flow then
                    // continues in onActivityResult once the user returns from settings.
                    if (Build.VERSION.SDK_INT >= 30) {  // 安卓11及以上
                        if (!Environment.isExternalStorageManager()) { // 需要所有文件访问权限
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            getToken(true); // 获取核验类型
                        }
                    } else {
                        getToken(true);
                    }

                } else {
                    ToastTool.showLongToast(getActivity(), "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");

                }
            }
        });
    }

    private void getToken(boolean b) {
        // Started with startActivity, so nothing from AuthTypeActivity comes back through
        // onActivityResult.
        Intent intent = new Intent(getActivity(), AuthTypeActivity.class);
        intent.putExtra("status", 1);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 222 request answered with result 222 ends this screen before any other check runs.
        if(requestCode == REQUEST_FINASH && resultCode == REQUEST_FINASH){
            finish();
            return;
        }
        // Access is checked again on return, because the user may leave the settings screen
        // without granting it.
        if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= 30) { // 安卓11及以上
            if (Environment.isExternalStorageManager()) {
                getToken(true); // 获取核验类型
            } else { // 缺乏权限
                showErrorMsg("存储权限获取失败");
            }
        }

    }

    private void setDefKey() {
        MyLog.d("===================================setDefKey==================================");
    }

    /**
     * Holds the activity weakly so pending messages do not keep a destroyed activity in memory; a
     * message that arrives after collection is dropped.
     */
    private static class SecondHandler extends Handler {
        private WeakReference<YxdMobileDeviceSealNewActivity> mWeakReference;

        public SecondHandler(YxdMobileDeviceSealNewActivity activeyReference) {
            mWeakReference = new WeakReference<>(activeyReference);
        }

        @Override
        public void handleMessage(Message msg) {
            final YxdMobileDeviceSealNewActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 44:
                        // msg.obj must be set for codes 44 and 55, since toString is called on it
                        // directly.
                        String data1 = msg.obj.toString();
                        YxdSDKManager.getInstance().callError(data1);
                        break;
                    case 55:
                        String data2 = msg.obj.toString();
                        YxdSDKManager.getInstance().callError(data2);
                        break;
                }
            }
        }
    }

    AlertDialog signpwdialog;


    private void updateSeal() {
    }

    private void sendMessage(int whut) {
        this.sendMessage(whut, null);
    }

    /**
     * obj is attached only for non-empty text, so a null or empty msg reaches the handler with obj
     * null.
     */
    private void sendMessage(int whut, String msg) {
        Message message = mHandler.obtainMessage();
        message.what = whut;
        if (!StringUtil.isEmpty(msg)) {
            message.obj = msg;
        }
        mHandler.sendMessage(message);
    }

    public String oldPssword;

    /**
     * setDefKey only writes a log line; the part that matters here is dismissing waitDialog.
     */
    private void destoryData() {
        setDefKey();
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * 移动版本印章密码输入弹框
     */
    PayPsdInputView tv;

    private void yqtStampSeal() {
        // An EditText is set as the view before show() because AlertDialog blocks the soft
        // keyboard unless its view has a text input. The real layout then replaces the content,
        // and the EditText is never shown.
        signpwdialog = new AlertDialog.Builder(YxdMobileDeviceSealNewActivity.this).create();
        EditText et = new EditText(YxdMobileDeviceSealNewActivity.this);
        signpwdialog.setView(et);
        signpwdialog.show();
        // Not cancelable, so only the OK button, a completed password or the forgot link closes
        // the dialog.
        signpwdialog.setCancelable(false);
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);

        // The keyboard is opened 300 ms later, once the dialog window is ready. The task runs on
        // the Timer thread, which is why showKeyboard posts to the UI thread, and it cancels the
        // timer after its single run.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(tv);
                keyboardTimer.cancel();
            }
        }, 300);

        // OK only closes the dialog; the password is checked only when the input view reports it
        // complete.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
            }
        });
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String psdBack) {
                signpwdialog.dismiss();
                checkSealPassword(psdBack);
            }
        });
        // The forgot-password link closes the dialog and opens the password retrieval screen.
        signpwdialog.getWindow().findViewById(R.id.find_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signpwdialog.dismiss();
                gotoretrievePasswordActivity();

            }
        });

    }

    /*
     * 找回签章密码
     *
     * */
    private void gotoretrievePasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(YxdMobileDeviceSealNewActivity.this, ChangeSignPasswordJudgeActivity.class);
        this.startActivity(intent);

    }

    /**
     * Confirming opens password retrieval; cancelling only closes this prompt.
     */
    private void showrRetrievePasswordActivity(String meaage) {
        new AlertDialog.Builder(YxdMobileDeviceSealNewActivity.this)
                .setTitle("提示")
                .setMessage(meaage)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoretrievePasswordActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * 验证移动版本印章密码
     */
    private String npassword; // 验证后签章密码

    private void checkSealPassword(String password) {
        // The password is AES-encrypted before sending. sign is computed over the object that
        // already holds signPwd and only then added, so sign itself is not part of what it signs.
        JSONObject jinJsonO = HttpManager.getJSONOBject();
        String jiamiPassword = AES.jiami(password);
        jinJsonO.put("signPwd", jiamiPassword);
        String sign = SignUtil.getSign(jinJsonO);
        jinJsonO.put("sign", sign);

        String url = BaseData.getVeritySignPwdURL();
        HttpManager.requestJSON(YxdMobileDeviceSealNewActivity.this, url, "校验签章密码", jinJsonO, new HttpResListener() {
            @Override
            public void onSuccess(String ResultMod) {
                DataSouceBean results = gsonUtil.getInstance().json2Bean(ResultMod, DataSouceBean.class);
                // results and its code are read without a null check, so an unparseable reply
                // throws inside the listener.
                String message = results.getMessage();
                // Code "1000" offers password retrieval and "10000" offers a reset. Any other
                // success keeps the password and uses the returned data as bizId for a type "1"
                // download. A failure clears oldPssword and caches npassword, the password from
                // the last successful check, which is null if none has passed yet.
                if (results.getCode().equals("1000")) {
                    showrRetrievePasswordActivity(message);
                } else if (results.getCode().equals("10000")) {
                    showResetPwdDialog(message);
                } else if (results.isSuccess()) {
                    // npassword is set only here, after the server accepts the password.
                    npassword = password;
                    getMobileCert(results.getData(), "1");
                } else {
                    oldPssword = "";
                    YxdSdkMobileSSLData.setCertPwd(npassword);
                    Toast.makeText(YxdMobileDeviceSealNewActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                oldPssword = "";
                YxdSdkMobileSSLData.setCertPwd(npassword);
                Toast.makeText(YxdMobileDeviceSealNewActivity.this, "onError-->" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 移动版本下载证书并推送
     */
    private void getMobileCert(String bizId, String download_type) {
        String applyId = chooseBean.getApplyId();
        // Fetches the certificate for chooseBean's applyId; download_type is "1" after a password
        // check and "2" after a shield application.
        HttpManager.getCertDownload(this, 2, bizId, applyId, download_type, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String msg = bean.getMessage();
                try {
                    if (bean.isSuccess()) {
                        // data is read again with org.json and Gson into the static signCertInfo,
                        // so its cert code and data are shared with other screens.
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        YxdSdkMobileSSLData.signCertInfo = new Gson().fromJson(jsonObject.getString("data"),
                                new TypeToken<YXDMobileSignSomeBean>() {
                                }.getType());
                        if (YxdSdkMobileSSLData.signCertInfo == null) {
                            YxdSDKManager.getInstance().callError("getCertDownload数据异常：");
                            return;
                        }
                        // 证书
                        final String encodeCertData = YxdSdkMobileSSLData.signCertInfo.getCerData();

                        // Parses the downloaded certificate; only code "0000" continues, and any
                        // other code goes to callError with the message.
                        EasySignSafetyAPI.certInfo(encodeCertData, 0, new CertInfoResult() {
                            @Override
                            public void getResult(String code, String resultMsg, String resultInfo) {
                                if (code.equals("0000")) {
                                    // The pattern "[||||]" is a character class that matches a
                                    // single '|', so each pipe splits a field. Field 10 is parsed
                                    // as an integer for the algorithm name, so the result needs at
                                    // least eleven fields.
                                    String[] cert_info = resultInfo.split("[||||]");
                                    String algorithmInfo = CommonUtil.getAlgorithmInfo(Integer.parseInt(cert_info[10]));
                                    MyLog.d("============= algorithm:" + algorithmInfo);

                                    // 推送证书到业务平台
                                    PushData pushCertData = new PushData();
                                    pushCertData.setCertData(encodeCertData);
                                    pushCertData.setCertCode(YxdSdkMobileSSLData.signCertInfo.getCertCode());
                                    pushCertData.setAlgorithm(chooseBean.getAlgorithm());
                                    String uploadSerial = gsonUtil.getInstance().toJson(pushCertData);

                                    String authcode = YxdSDKManager.getTokenAuth().getSignAuthCode();
                                    // The certificate is pushed with type 5 and the token's sign
                                    // auth code. On success the DecryptionResult goes to the SDK
                                    // callback and the screen closes. A failed push reports the
                                    // error and also closes, but a network error only reports it
                                    // and the screen stays open.
                                    CertCommonAPI.pushData(getActivity(), authcode, 5, uploadSerial, new HttpResListener() {
                                        @Override
                                        public void onSuccess(String ResultMod) {
                                            BaseBean bean = gsonUtil.getInstance().json2Bean(ResultMod, BaseBean.class);
                                            if (bean != null && bean.isSuccess()) {
                                                ToastTool.showToast(getActivity(), "推送成功");
                                                DecryptionResult result = CommonUtil.getDecryptionResult(chooseBean.getUserName(), chooseBean.getCertType(), algorithmInfo, cert_info);
                                                YxdSDKManager.getInstance().getSDKCallback(result);
                                                YxdMobileDeviceSealNewActivity.this.finish();
                                            } else {
                                                String errMsg = bean != null ? bean.getMessage() : "数据推送失败";
                                                YxdSDKManager.getInstance().callError(errMsg);
                                                ToastTool.showToast(getActivity(), errMsg);
                                                YxdMobileDeviceSealNewActivity.this.finish();
                                            }
                                        }

                                        @Override
                                        public void onError(String error) {
                                            YxdSDKManager.getInstance().callError(error);
                                        }
                                    });
                                } else {
                                    YxdSDKManager.getInstance().callError(resultMsg);
                                }
                            }
                        });


                    } else {
                        showErrorMsg(msg);
                    }
                } catch (Exception e) {
                    showErrorMsg(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showErrorMsg(error);
            }
        });
    }

    /**
     * Posted to the UI thread because it is called from the Timer thread in yqtStampSeal; a null
     * view is ignored.
     */
    public void showKeyboard(final PayPsdInputView v) {
        if (v != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(v, 0);
                }
            });
        }

    }


    private boolean isMark;


    /**
     * 检查印章个数
     */
    private void checkSealBeansEmpty() {
        // With no seal beans left, the screen returns 8000 with MobileDeviceSealFlag true and
        // closes.
        if (YxdSdkMobileSSLData.getSealBeans().size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("MobileDeviceSealFlag", true);
            setResult(8000, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the broadcast registration made in onCreate, so onBroadcastResult is not called
        // on a destroyed activity.
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
        arithmetic = "";
        destoryData();
        if (mHandler != null) {
            // Clears queued messages so that no 44 or 55 error callback fires after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (loadingView != null) {
            // The static dialog is dismissed and released so that it does not keep this activity's
            // context alive.
            loadingView.dismiss();
            loadingView = null;
        }
    }
}
