/*
 * Shows a seal's details and runs the scan-to-sign flow, or, when the intent asks for reset, only
 * a revoke confirmation. In signing mode the OK button goes through goCert (seal state and quota
 * checks), apply (user info and sign-password check), getMobileCert (certificate download, local
 * key check, usage deduction and a type 1 push), and then getUpdateHash, which polls getHashData
 * every three seconds until hash data arrives and is signed and pushed by pushData or
 * batchPushData. Broadcasts on receiverDeviceSeal start a certificate application that re-enters
 * this chain. State shared across these steps includes the static
 * YxdSdkMobileSSLData.signCertInfo, userToken, pushType and the two dialogs. callError and
 * destoryData end the flow, and either one stops polling.
 */
package com.fenmevo.sdk.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.SharedPreferencesTools;
import azt.com.tools.ToastTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.CertCommonAPI;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordJudgeActivity;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.DataSouceBean;
import com.fenmevo.sdk.bean.HashData;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.bridge.callback.BatchHashSignBean;
import com.fenmevo.sdk.bridge.callback.DocHashList;
import com.fenmevo.sdk.common.AztTag;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.DataCache;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.PushData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.manage.SignManager;
import com.fenmevo.sdk.tools.AES;
import com.fenmevo.sdk.tools.MobileSSLRequestTools;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.Xmlread;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.view.PayPsdInputView;
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Registered as the receiver for AztTag.receiverDeviceSeal in initView and removed in onDestroy,
 * so onBroadcastResult fires only while a signing-mode screen exists.
 */
public class QRSealDetailActivity extends YXDBaseActivity implements View.OnClickListener, YxdSDKManager.AztBroadcastCall {

    private TextView tvName, tvJGName;
    private TextView tvCount;
    private TextView tvUserName;
    private ImageView sealImg;
    /**
     * Set only when the server accepts a sign password; the failure paths copy this value, not the
     * rejected input, into the cached certificate password.
     */
    private String npassword;
    /**
     * Cleared on the password-failure paths and in showErrorMsg.
     */
    public String oldPssword;

    /**
     * Filled by the four-argument getMobileCert; it stays null when the flow came through
     * checkSealPassword, and it is sent with the usage deduction, pushes and polls.
     */
    private String userToken;
    /**
     * Created in initIntent on the main thread, so the polling runnable and queued messages run on
     * the UI thread.
     */
    private SecondHandler mHandler;
    private YXDSealData sealData;
    /**
     * JSON of the last single-sign push; destoryData empties it.
     */
    private String certDataJson;
    private CheckBox mCheckBox;
    /**
     * When the caller passed update=true, finishMyActivity sets result code 222 before closing.
     */
    private boolean isUpdate = false;

    /**
     * Built once by getUpdateHash; the polling runnable keeps going only while this dialog is
     * showing.
     */
    private AlertDialog waitDialog = null;
    /**
     * Shared by showCancelDialog and showRevokeDialog: whichever runs first builds it and fixes
     * its text and buttons, and later calls only show it again.
     */
    private AlertDialog cancelDialog = null;
    /**
     * Read from the intent; sent with each pushData and getData call, and initData closes the
     * screen when it is empty.
     */
    private String signAuthCode;
    private boolean reset = false;
    /**
     * 3 * 1000 = 3000 ms, used both before the first poll and between polls.
     */
    private int delay = 3 * 1000;
    /**
     * Derived in getMobileCert from the certificate's info fields and stored in DataCache.
     */
    private String algorithm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_detail);
        initIntent();
        if (reset) {
            findViewById(R.id.rootLayout).setVisibility(View.GONE);
        } else {
            initView();
            initData();
        }
        if (reset) {
            showRevokeDialog();
        }
    }

    private void initIntent() {
        isUpdate = getIntent().getBooleanExtra("update", false);
        reset = getIntent().getBooleanExtra("reset", false);
        signAuthCode = getIntent().getStringExtra("signAuthCode");
        sealData = (YXDSealData) getIntent().getSerializableExtra("BEAN_DATA");
        mHandler = new SecondHandler(this);
        // The reset flag picks the title text, so one layout serves both signing and revoking.
        initTitleIcon(reset ? "扫码撤章" : "签署印章", R.drawable.yqt_back_arrow, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishMyActivity();
            }
        });
    }

    /**
     * Besides binding views, registers the broadcast receiver; this only happens in signing mode.
     */
    private void initView() {
        tvName = (TextView) findBaseViewById(R.id.tvName);
        tvJGName = (TextView) findBaseViewById(R.id.tvJGName);
        tvCount = (TextView) findBaseViewById(R.id.tcAvailable);
        tvUserName = (TextView) findBaseViewById(R.id.tvUserName);
        sealImg = (ImageView) findBaseViewById(R.id.sealImg);
        mCheckBox = findViewById(R.id.mCheckBox);

        findBaseViewById(R.id.btnOK).setOnClickListener(this);
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);
    }

    /**
     * Runs after initView, which it depends on for the text and image views.
     */
    private void initData() {
        if (StringUtil.isEmpty(signAuthCode)) {
            ToastTool.showToast(this, " signAuthCode不能为空");
            finishMyActivity();
            return;
        }
        // The available-count row stays hidden unless the server gave a count.
        if (!StringUtil.isEmpty(sealData.getAvailableNum())) {
            findViewById(R.id.layoutAvailable).setVisibility(View.VISIBLE);
            tvCount.setText("" + sealData.getAvailableNum());
        }
        // Stored globally because getMobileCert later reads signId from YxdSdkMobileSSLData rather
        // than from the field.
        YxdSdkMobileSSLData.setSealData(sealData);
        // In token mode the idCard and name are copied into the token auth object, which the
        // revoke and push payloads later read the idCard from.
        if (YxdSDKManager.getInstance().isAuthToken()) {
            YxdSDKManager.getTokenAuth().setIdCard(sealData.getIdCard());
            YxdSDKManager.getTokenAuth().setName(sealData.getUserName());
        }
        tvName.setText(sealData.getSealName());
        tvJGName.setText(sealData.getSealRelateName());
        tvUserName.setText(sealData.getUserName());
        // moulageData is Base64 text; it is decoded to bytes and then to a bitmap for the seal
        // preview.
        byte[] moulageData = Xmlread.getFromBASE64Byte(sealData.getMoulageData());
        Bitmap bitmap = BitmapFactory.decodeByteArray(moulageData, 0, moulageData.length);
        sealImg.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnOK) {
            if (mCheckBox.isChecked()) {
                goCert();
            } else {
                ToastTool.showToast(this, "请先阅读并同意《用户隐私政策》");
            }
        }
    }

    /**
     * 打开个人信息处理授权协议
     */
    public void onPrivacyInfo(View view) {
        // Unlike onPrivacy, no url extra is passed, only state "1" and the title.
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("state", "1");
        intent.putExtra("title", "个人信息处理授权协议");
        startActivity(intent);
    }

    /**
     * 打开用户隐私协议
     */
    public void onPrivacy(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("state", "2");
        intent.putExtra("title", "用户隐私协议");
        intent.putExtra("url", "https://ht.portal.example/web/index.html#/pages_userCenter/more/agreement?type=privacy");
        startActivity(intent);
    }

    /**
     * Restores the SDK's default app key; called from destoryData and onDestroy, so it runs
     * whether the flow ends by error, cancel or leaving the screen.
     */
    private void setDefKey() {
        MyLog.d("===================================setDefKey==================================");
        YxdSDKManager.getInstance().restoreAppKey();
    }

    /**
     * Tears down the polling: removeCallbacksAndMessages(null) also drops any queued 888 message,
     * and runnable is nulled so a second call skips the handler part. Both dialogs are dismissed
     * if showing.
     */
    private void destoryData() {
        setDefKey();
        certDataJson = "";
        if (runnable != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacksAndMessages(null);
            runnable = null;
        }
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    private void sendMessage(int code) {
        sendMessage(code, null);
    }

    /**
     * obj is set only for a non-empty body, so the handler sees null otherwise; SecondHandler acts
     * only on what 888.
     */
    private void sendMessage(int code, String body) {
        Message message = mHandler.obtainMessage();
        message.what = code;
        if (!StringUtil.isEmpty(body)) {
            message.obj = body;
        }
        mHandler.sendMessage(message);
    }

    /**
     * The flag goes out as the "status" extra: goCert passes 1 when no certificate is cached,
     * apply passes 2 in token-auth mode.
     */
    private void goAthentication(int flag) {
        Intent gotoAthentication = new Intent(QRSealDetailActivity.this, AuthTypeActivity.class);
        gotoAthentication.putExtra("status", flag);
        startActivity(gotoAthentication);
    }

    /**
     * Returns true when DataCache holds no certificate key for this seal; goCert then sends the
     * user to authentication instead of signing.
     */
    public boolean checkCert() {
        boolean isCert = false;
        String key = DataCache.getCert(this, sealData);
        if (StringUtil.isEmpty(key)) {
            isCert = true;
        }
        return isCert;
    }

    /**
     * Maps seal state "1", "2", "3" to 0, 1, 2; any other state leaves -1 and the method does
     * nothing. States 0 and 1 may sign, state 2 only shows a toast.
     */
    public void goCert() {
        int state = -1;
        switch (sealData.getState()) {
            case "1":
                state = 0;
                break;
            case "2":
                state = 1;
                break;
            case "3":
                state = 2;
                break;
        }
        boolean isApply = false;
        switch (state) {
            case 0:
            case 1:
                // Outside token-auth mode a missing cached certificate diverts to authentication
                // before any quota check.
                if (!YxdSDKManager.getInstance().isAuthToken()) {
                    if (checkCert()) {
                        goAthentication(1);
                        return;
                    }
                }
                // An empty availableNum skips the quota check and applies directly.
                String availableNum = sealData.getAvailableNum();
                int certType = -1;
                if (!StringUtil.isEmpty(availableNum)) {
                    // certType "4" maps to 0 and "5" to 1; any other value leaves -1, so neither
                    // case matches and apply is not reached.
                    switch (sealData.getCertType()) {
                        case "4":
                            certType = 0;
                            break;
                        case "5":
                            certType = 1;
                            break;
                    }
                    switch (certType) {
                        case 0:
                            // Type "4" is accepted only when the count is exactly "0"; for example
                            // "0" applies while "2" shows the data-error toast.
                            if (!availableNum.equals("0")) {
                                ToastTool.showToast(getActivity(), "返回数据错误：年套餐availableNum不为0");
                            } else {
                                isApply = true;
                            }
                            break;
                        case 1:
                            // Type "5" passes for "-1" before any parsing, or for a positive
                            // count: "3" applies, "0" shows the not-enough-uses toast.
                            if (availableNum.equals("-1") || Integer.parseInt(availableNum) > 0) {
                                isApply = true;
                            } else {
                                ToastTool.showToast(getActivity(), "您的剩余套餐次数不足");
                            }
                            break;
                    }
                } else {
                    isApply = true;
                }
                if (isApply) {
                    apply();
                }
                break;
            case 2:
                ToastTool.showToast(getActivity(), "您的证书已停用");
                break;
        }
    }

    /**
     * Token-auth mode skips the user-info request and goes straight to authentication with status
     * 2. Otherwise the fetched user info is stored in YxdSDKManager before the password step.
     */
    public void apply() {
        if (!YxdSDKManager.getInstance().isAuthToken()) {
            HttpManager.getUserInfo(this, new HttpResListener() {
                @Override
                public void onSuccess(String body) {
                    BaseResultBean resultBean = gsonUtil.getInstance().json2Bean(body, BaseResultBean.class);
                    if (resultBean != null && resultBean.isSuccess()) {
                        Object data = resultBean.getData();
                        String s = data.toString();
                        LoginSuccessInfo userInfo = gsonUtil.getInstance().json2Bean(s, LoginSuccessInfo.class);
                        YxdSDKManager.setUserInfo(userInfo);
                        // HaveSignPwd "0" sends the user to set a sign password, and the flow
                        // stops here until they come back and press OK again.
                        if (userInfo.getHaveSignPwd().equals("0")) {
                            com.fenmevo.sdk.tools.ToastTool.showToast(getActivity(), "请先设置签章密码");
                            Intent mintent = new Intent();
                            mintent.setClass(getActivity(), ChangeSignPasswordActivity.class);
                            getActivity().startActivity(mintent);
                        } else {
                            // A cached certificate password is verified directly, which skips the
                            // password dialog.
                            if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
                                checkSealPassword(YxdSdkMobileSSLData.getCertPwd());
                            } else {
                                yqtStampSeal();
                            }
                        }
                    } else {
                        callError(body);
                    }
                }

                @Override
                public void onError(String error) {
                    callError(error);
                }
            });
        } else {
            goAthentication(2);
        }
    }

    /**
     * Rebuilt on each yqtStampSeal call; the listeners below close over these fields.
     */
    AlertDialog signpwdialog;
    PayPsdInputView tv;

    /**
     * The password dialog is shown before its window content is replaced with the custom layout,
     * since getWindow().setContentView needs the window the show call creates.
     */
    private void yqtStampSeal() {
        signpwdialog = new android.app.AlertDialog.Builder(this).create();
        EditText editText = new EditText(this);
        signpwdialog.setView(editText);
        signpwdialog.show();
        signpwdialog.setCancelable(false);
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        // The keyboard opens 300 ms later on the timer's background thread; showKeyboard moves the
        // work to the UI thread, and the timer cancels itself after its one run.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(tv);
                keyboardTimer.cancel();
            }
        }, 300);
        // The OK button only closes the dialog; verification starts only when the input view
        // reports a complete password.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
            }
        });
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(final String password) {
                signpwdialog.dismiss();
                checkSealPassword(password);
            }
        });

        // The forgot-password link closes the dialog and opens the retrieval screen.
        signpwdialog.getWindow().findViewById(R.id.find_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signpwdialog.dismiss();
                gotoretrievePasswordActivity();
            }
        });
    }

    /**
     * Reached from the password dialog link and from the dialog shown for server code "1000".
     */
    private void gotoretrievePasswordActivity() {
        Intent mintent = new Intent();
        mintent.setClass(this, ChangeSignPasswordJudgeActivity.class);
        startActivity(mintent);
    }

    /**
     * 弹出输入法窗口
     */
    public void showKeyboard(final PayPsdInputView tv) {
        // Focusable flags are set before requestFocus so the request can succeed on a view that is
        // not focusable by default.
        if (tv != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置可获得焦点
                    tv.setFocusable(true);
                    tv.setFocusableInTouchMode(true);
                    //请求获得焦点
                    tv.requestFocus();

                    //调用系统输入法
                    InputMethodManager inputManager = (InputMethodManager)
                            tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(tv, 0);
                }
            });
        }
    }

    /**
     * The password is encrypted with AES.jiami and put before the sign field, because
     * SignUtil.getSign is computed over the object's contents at that moment.
     */
    private void checkSealPassword(final String password) {
        JSONObject jsonObject = HttpManager.getJSONOBject();
        jsonObject.put("signPwd", AES.jiami(password));
        jsonObject.put("sign", SignUtil.getSign(jsonObject));
        HttpManager.requestJSON(this, BaseData.getVeritySignPwdURL(), "校验签章密码", jsonObject, new HttpResListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    String message;
                    DataSouceBean dataSouceBean = gsonUtil.getInstance().json2Bean(body, DataSouceBean.class);
                    if (dataSouceBean == null) {
                        ToastTool.showToast(getActivity(), "签章密码返回数据异常！");
                        return;
                    }
                    message = dataSouceBean.getMessage();
                    // Codes "1000" and "10000" are checked before isSuccess, so they are handled
                    // by their dialogs whatever the success flag says.
                    if (dataSouceBean.getCode().equals("1000")) {
                        showrRetrievePasswordActivity(message);
                    } else if (dataSouceBean.getCode().equals("10000")) {
                        showResetPwdDialog(message);
                    } else if (dataSouceBean.isSuccess()) {
                        // Only an accepted password is kept; the server's data is passed on as
                        // bizId with certType "1".
                        npassword = password;
                        getMobileCert(dataSouceBean.getData(), "1");
                    } else {
                        oldPssword = "";
                        YxdSdkMobileSSLData.setCertPwd(npassword);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.d("" + e);
                }
            }

            @Override
            public void onError(String error) {
                oldPssword = "";
                YxdSdkMobileSSLData.setCertPwd(npassword);
                Toast.makeText(getActivity(), "onError-->" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Polling loop: it runs only while the activity is not finishing and waitDialog is showing,
     * and it reposts itself every delay. A synchronous exception from getHashData goes to
     * callError; because this runs on the UI thread, that call finishes the activity at once, and
     * the next run stops at the isFinishing check.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && waitDialog.isShowing()) {
                try {
                    getHashData();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callError(e.getMessage());
                        }
                    });
                }
                mHandler.postDelayed(this, delay);
            }
        }
    };

    /**
     * Called after the certificate push succeeds. The wait dialog is built once with OK hidden and
     * cancel opening the confirmation, and the first poll runs after 3000 ms.
     */
    public void getUpdateHash() {
        if (waitDialog == null) {
            waitDialog = new AlertDialog.Builder(this).create();
            waitDialog.show();
            waitDialog.setCancelable(false);
            waitDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
            waitDialog.getWindow().findViewById(R.id.dialog_ok).setVisibility(View.GONE);
            waitDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }
            });
        }
        mHandler.postDelayed(runnable, delay);
    }

    /**
     * The confirmation opens over waitDialog: OK is shown, the message is hidden and the title
     * becomes the warning. Its cancel button closes only the confirmation, so polling goes on.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new AlertDialog.Builder(this).create();
            cancelDialog.show();
            cancelDialog.setCancelable(false);
            cancelDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
            cancelDialog.getWindow().findViewById(R.id.dialog_ok).setVisibility(View.VISIBLE);
            cancelDialog.getWindow().findViewById(R.id.tvMsg).setVisibility(View.GONE);
            ((TextView) cancelDialog.getWindow().findViewById(R.id.tvTitle)).setText("确定要取消当前签署吗？如取消将会导致当前您签署文件失败！");
            cancelDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                }
            });
            cancelDialog.getWindow().findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //取消签署
                    pushDataCacel();
                }
            });
        }
        // Reshows a confirmation that its own cancel button dismissed; on the first call the
        // dialog is already showing, so this is skipped.
        if (cancelDialog != null && !cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * Used only in reset mode, from onCreate. Cancel closes the screen without any push; OK calls
     * pushDataCacel, which then sends push type 1.
     */
    private void showRevokeDialog() {
        if (cancelDialog == null) {
            cancelDialog = new AlertDialog.Builder(this).create();
            cancelDialog.show();
            cancelDialog.setCancelable(false);
            cancelDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
            cancelDialog.getWindow().findViewById(R.id.dialog_ok).setVisibility(View.VISIBLE);
            cancelDialog.getWindow().findViewById(R.id.tvMsg).setVisibility(View.GONE);
            ((TextView) cancelDialog.getWindow().findViewById(R.id.tvTitle)).setText("确定撤销当前签章？如撤销当前印章将会\n导致当前已签署的文件签章失效。");
            cancelDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                    finish();
                }
            });
            cancelDialog.getWindow().findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //撤销签章
                    pushDataCacel();
                }
            });
        }
        if (cancelDialog != null && !cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    /**
     * destoryData runs first so polling and dialogs stop before the request. Reset mode pushes
     * type 1 with the token idCard; otherwise it pushes type 4 with the downloaded certificate
     * data. For example, reset false sends HashData with cerData under type 4.
     */
    public void pushDataCacel() {
        destoryData();
        String cancelJson;
        if (reset) {
            PushData pushData = new PushData();
            pushData.setIdCard(YxdSDKManager.getTokenAuth().getIdCard());
            cancelJson = gsonUtil.getInstance().toJson(pushData);
        } else {
            cancelJson = gsonUtil.getInstance().toJson(new HashData(YxdSdkMobileSSLData.signCertInfo.getCerData()));
        }
        MyLog.d("push certDataJson:" + cancelJson);
        // On success the SDK receives the revoke or cancel message and the screen closes; on
        // failure callError closes it.
        CertCommonAPI.pushData(getActivity(), signAuthCode, reset ? 1 : 4, cancelJson, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean data = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (data != null && data.isSuccess()) {
                    YxdSDKManager.getInstance().callSuccess(reset ? "已撤销签章" : "已取消签章");
                    finishMyActivity();
                } else {
                    ToastTool.showToast(getActivity(), data.getMessage());
                    callError(data.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                callError(msg);
            }
        });
    }

    /**
     * Used after password verification; it passes null for signAuthCode and userToken.
     */
    private void getMobileCert(String bizId, String certType) {
        getMobileCert(bizId, certType, null, null);
    }

    /**
     * The signAuthCode parameter shadows the field: the download uses the parameter, while the
     * later push uses this.signAuthCode. userToken is kept in the field for later polls and
     * pushes.
     */
    private void getMobileCert(String bizId, String certType, String signAuthCode, String userToken) {
        this.userToken = userToken;
        YXDSealData sealData1 = YxdSdkMobileSSLData.getSealData();
        String signId = sealData1.getSignId();
        HttpManager.getCertDownload(this, 1, bizId, signId, certType, signAuthCode, this.userToken, new HttpResListener() {
            @Override
            public void onSuccess(String body) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(body, BaseBean.class);
                String str = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(body);
                        // The parsed certificate info is stored in a static field that
                        // pushDataCacel, getHashData and pushData read later.
                        YxdSdkMobileSSLData.signCertInfo = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType());
                        String cerData = YxdSdkMobileSSLData.signCertInfo.getCerData();
                        EasySignSafetyAPI.certInfo(cerData, 0, new CertInfoResult() {
                            @Override
                            public void getResult(String resultCode, String resultMsg, String resultData) {
                                // Only "0000" continues. Any other result code is reported
                                // through callError.
                                if (resultCode.equals("0000")) {
                                    // certInfo returns '|'-separated fields; the number at index
                                    // 10 is turned into the algorithm name by
                                    // CommonUtil.getAlgorithmInfo and cached.
                                    String[] split = resultData.split("[||||]");
                                    String key = DataCache.getKey(sealData);
                                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(split[10]));
                                    MyLog.d("============= algorithm:" + algorithm);
                                    DataCache.setCertInfo(algorithm);
                                    // The locally stored key half for this seal is combined with
                                    // the server's private half, the certificate and the
                                    // algorithm; a non-empty signData result means the local key
                                    // matches.
                                    String firstPrivateKey = SharedPreferencesTools.getFirstPrivateKey(getActivity(), key);
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
                                    strings.add(cerData);
                                    strings.add(algorithm);
                                    String result = MobileSSLRequestTools.signData(getActivity(), firstPrivateKey, strings);
                                    if (!StringUtil.isEmpty(result)) {
                                        MyLog.d("秘钥验证成功！");
                                        // Uses are deducted before the certificate is pushed; a
                                        // failed deduction ends the flow through callError.
                                        HttpManager.subAvailableNum(getActivity(), YxdSdkMobileSSLData.signCertInfo.getSignAuthCode(), QRSealDetailActivity.this.userToken, new HttpResListener() {
                                            @Override
                                            public void onSuccess(String result) {
                                                DataSouceBean subNUMBean = gsonUtil.getInstance().json2Bean(result, DataSouceBean.class);
                                                if (subNUMBean.isSuccess()) {
                                                    String certJSON = "";
                                                    // Reset mode pushes only the certificate data;
                                                    // signing mode also sends the seal image, type,
                                                    // code, name and the token idCard.
                                                    if (reset) {
                                                        certJSON = gsonUtil.getInstance().toJson(new HashData(YxdSdkMobileSSLData.signCertInfo.getCerData()));
                                                    } else {
                                                        PushData pushData = new PushData();
                                                        pushData.setCertData(YxdSdkMobileSSLData.signCertInfo.getCerData());
                                                        pushData.setSealImg(sealData.getSealImg());
                                                        pushData.setSealType(sealData.getSealType());
                                                        pushData.setSealCode(sealData.getSealCode());
                                                        pushData.setSealName(sealData.getSealName());
                                                        pushData.setIdCard(YxdSDKManager.getTokenAuth().getIdCard());
                                                        certJSON = gsonUtil.getInstance().toJson(pushData);
                                                    }
                                                    MyLog.d("push certDataJson:" + certJSON);
                                                    // pushType is set here because batchPushData later
                                                    // reuses it for the batch result.
                                                    pushType = 1;
                                                    CertCommonAPI.pushData(getActivity(), QRSealDetailActivity.this.signAuthCode, pushType, certJSON, QRSealDetailActivity.this.userToken, new HttpResListener() {
                                                        @Override
                                                        public void onSuccess(String result) {
                                                            BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                                                            if (baseBean != null && baseBean.isSuccess()) {
                                                                // A successful certificate push starts polling for
                                                                // hash data.
                                                                getUpdateHash();
                                                            } else {
                                                                callError(baseBean.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(String msg) {
                                                            callError(msg);
                                                        }
                                                    });
                                                } else {
                                                    callError(subNUMBean.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onError(String msg) {
                                                callError(msg);
                                            }
                                        });
                                    } else {
                                        // On a key mismatch the local key is deleted and a face
                                        // token is requested; on success the user is told to scan
                                        // again and the screen closes.
                                        CommonUtil.deleteKey(getActivity(), key);
                                        HttpManager.getFaceToken(getActivity(), new HttpResListener() {
                                            @Override
                                            public void onSuccess(String result) {
                                                BaseBean data = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                                                if (data != null && data.isSuccess()) {
                                                    ToastTool.showToast(getActivity(), "验证成功，请重新扫码签章");
                                                    finishMyActivity();
                                                } else {
                                                    callError(data.getMessage());
                                                }

                                            }

                                            @Override
                                            public void onError(String msg) {
                                                callError(msg);
                                            }
                                        });
                                    }
                                } else {
                                    callError(resultMsg);
                                }
                            }
                        });
                    } else {
                        callError(str);
                    }
                } catch (Exception e) {
                    // The toast and then callError both run, so the message is shown while the
                    // screen closes.
                    showErrorMsg(e.getMessage());
                    callError(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                showErrorMsg(error);
                callError(error);
            }
        });

    }

    /**
     * Asks the server for pending hash data (type "2"). It signs only when code is "200" and data
     * is present and not JSON null. Otherwise it does nothing, and the next poll tries again.
     * Codes "8888" and "999" end the flow.
     */
    public void getHashData() throws Exception {
        MyLog.d("==========getData===========");
        try {
            CertCommonAPI.getData(getActivity(), signAuthCode, "2", userToken, new HttpResListener() {
                @Override
                public void onSuccess(String result) {
                    MyLog.d("result:" + result);
                    boolean flag = false;
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (code.equals("200") || code == "200") {
                            if (jsonObject.get("data") != null && jsonObject.get("data") != org.json.JSONObject.NULL) {
                                flag = true;
                            }
                        } else if (code.equals("8888") || code.equals("999")) {
                            flag = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callError(e.getMessage());
                    }
                    if (flag) {
                        // flag is also true for "8888" and "999"; those fail isSuccess and reach
                        // the else branch, which ends the flow with the server message.
                        BaseResultBean baseResultBean = gsonUtil.getInstance().json2Bean(result, BaseResultBean.class);
                        if (baseResultBean != null && baseResultBean.isSuccess()) {
                            Object data = baseResultBean.getData();
                            // data holds a bizData field that is itself a JSON string, so it is
                            // parsed a second time to read hashType, hashData and docHashList.
                            String bizData = JSON.parseObject(data.toString()).getString("bizData");
                            MyLog.d(bizData);
                            JSONObject dataJson = JSON.parseObject(bizData);
                            String hashType = dataJson.getString("hashType");
                            String hashData = dataJson.getString("hashData");
                            final HashData datBean = new HashData();
                            datBean.setHashData(hashData);
                            datBean.setHashType(hashType);
                            datBean.setCertData(YxdSdkMobileSSLData.signCertInfo.getCerData());

                            MyLog.d("hashType:" + hashType);
                            MyLog.d("hashData:" + hashData);
                            // A docHashList field chooses batch signing, with hashType parsed as
                            // an int for SignManager; an empty list ends the flow. Without the
                            // field, the single hash is signed.
                            if (dataJson.get("docHashList") != null) {
                                MyLog.d("==============批量签章===============");
                                List<DocHashList> docHashLists = gsonUtil.getInstance().jsonList(dataJson.get("docHashList").toString(), DocHashList.class);
                                if (docHashLists != null && docHashLists.size() > 0) {
                                    MyLog.d("=====================docHashList===============:" + docHashLists.size());
                                    SignManager.BatchSign(getActivity(), Integer.parseInt(hashType), docHashLists, new SignManager.BatchHashSignCallback() {
                                        @Override
                                        public void onResult(BatchHashSignBean batchHashSignBean) {
                                            batchPushData(batchHashSignBean, datBean);
                                        }
                                    });
                                } else {
                                    callError("批量签章失败，无印章数据");
                                }
                            } else {
                                MyLog.d("==============单个签章===============");
                                pushData(datBean);
                            }
                        } else if (baseResultBean.getCode().equals("8888") || baseResultBean.getCode().equals("999")) {
                            callError(baseResultBean.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    callError(error);
                }
            });
        } catch (Exception e) {
            // Rethrown so the runnable's catch can report it through callError.
            throw e;
        }
    }

    /**
     * Static with a WeakReference so queued messages do not hold the activity; message 888
     * triggers a hash fetch.
     */
    private static class SecondHandler extends Handler {
        private WeakReference<QRSealDetailActivity> mWeakReference;

        public SecondHandler(QRSealDetailActivity activity) {
            mWeakReference = new WeakReference<QRSealDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QRSealDetailActivity activity = mWeakReference.get();
            super.handleMessage(msg);
            switch (msg.what) {
                case 888:
                    try {
                        activity.getHashData();
                    } catch (Exception e) {
                        activity.callError(e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Stops polling, restores the app key, reports the message to the SDK and closes the screen.
     */
    public void callError(String msg) {
        MyLog.d("======callError=====:" + msg);
        destoryData();
        YxdSDKManager.getInstance().callError(msg);
        finishMyActivity();
    }

    /**
     * Same teardown as the one-argument form, but reports through onCallFail with a code.
     */
    public void callError(String code, String msg) {
        MyLog.d("======callError=====:" + msg);
        destoryData();
        YxdSDKManager.getInstance().onCallFail(code, msg);
        finishMyActivity();
    }

    /**
     * Pushes the batch signing result with the current pushType. Failures here go through
     * callError, which stops polling and closes the screen.
     */
    public void batchPushData(BatchHashSignBean data, HashData datBean) {
        final String certJSON = gsonUtil.getInstance().toJson(data);
        CertCommonAPI.pushData(getActivity(), signAuthCode, pushType, certJSON, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean data = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (data != null && data.isSuccess()) {
                    // The success callback passes the original hash data bean, which holds the
                    // certificate data, along with the message.
                    YxdSDKManager.getInstance().callSuccess("批量签章成功", datBean);
                    finishMyActivity();
                } else {
                    ToastTool.showToast(getActivity(), data.getMessage());
                    callError(data.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                callError(msg);
            }
        });
    }

    /**
     * Defaults to 1 and is set to 1 again before the certificate push; batchPushData sends with
     * this value.
     */
    private int pushType = 1;

    /**
     * Result code 222 is set only when the caller passed update=true.
     */
    private void finishMyActivity() {
        if (isUpdate) {
            setResult(222);
        }
        finish();
    }

    /**
     * hashType arrives as a numeric string and is parsed to an int for SignManager, while the
     * pushed bean carries its name: "3" signs with type 3 and pushes "SHA256". The push uses type
     * 3 and holds only the hash type name and the signed data.
     */
    public void pushData(HashData dataBean) {
        final int hashType = Integer.parseInt(dataBean.getHashType());
        final HashData finalDataBean = dataBean;
        MyLog.d("hashType:" + dataBean.getHashType());
        final HashData datBean = new HashData();
        datBean.setHashType(getHashTypeVal(hashType));
        SignManager.yxdSign(QRSealDetailActivity.this, hashType, finalDataBean.getHashData(), new SignManager.YxdSignAsynCollBck() {
            @Override
            public void onResult(String result, String inData) {
                datBean.setSignedData(result);
                certDataJson = gsonUtil.getInstance().toJson(datBean);
                CertCommonAPI.pushData(getActivity(), signAuthCode, 3, certDataJson, userToken, new HttpResListener() {
                    @Override
                    public void onSuccess(String result) {
                        BaseBean data = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                        if (data != null && data.isSuccess()) {
                            // The SDK gets the original bean with hashData and certData, not the
                            // pushed one.
                            YxdSDKManager.getInstance().callSuccess("签章成功", finalDataBean);
                            finishMyActivity();
                        } else {
                            callError(data.getMessage());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        callError(msg);
                    }
                });
            }

            @Override
            public void onSignError() {
                QRSealDetailActivity.this.callError("yxdSign失败！");
            }
        });

    }

    @Override
    public void showErrorMsg(String body) {
        oldPssword = "";
        Toast.makeText(getActivity(), body, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server message; OK opens password retrieval, and Cancel only dismisses.
     */
    private void showrRetrievePasswordActivity(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoretrievePasswordActivity();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }


    @Override
    public void onBroadcastResult(int what, String userToken, boolean isSuccess) {
        if (!isSuccess) {
            YxdSDKManager.getInstance().callError(userToken);
            return;
        }
        switch (what) {
            case 1:
                shieldCertApply();
                break;
            case 2:
                shieldCert(userToken);
                break;
        }
    }

    /**
     * Algorithm "2" maps to certType 0 and algorithmType 2; "1" and any other value map to 1 and
     * 1. After a successful application the certificate is saved in DataCache, and only when the
     * save reports true does the download run, with certType "2".
     */
    private void shieldCert(final String userToken) {
        int algorithmType;
        int certType;
        if (sealData.getAlgorithm().equals("1")) {
            certType = 1;
            algorithmType = 1;
        } else if (sealData.getAlgorithm().equals("2")) {
            certType = 0;
            algorithmType = 2;
        } else {
            certType = 1;
            algorithmType = 1;
        }
        HttpManager.certApply(getActivity(), 1, userToken, YxdSdkMobileSSLData.getBizId(), sealData.getSignId(), certType, algorithmType, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    boolean save = DataCache.saveCert(getActivity(), sealData);
                    if (save) {
                        getMobileCert(YxdSdkMobileSSLData.getBizId(), "2", signAuthCode, userToken);
                    }
                } else {
                    callError(bean.getMessage());
                    ToastTool.showToast(getActivity(), bean.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                callError(msg);
            }
        });
    }

    /**
     * Same mapping as shieldCert but without a user token; once the certificate is saved, the flow
     * re-enters apply.
     */
    private void shieldCertApply() {
        int algorithmType;
        int certType;
        if (sealData.getAlgorithm().equals("1")) {
            certType = 1;
            algorithmType = 1;
        } else if (sealData.getAlgorithm().equals("2")) {
            certType = 0;
            algorithmType = 2;
        } else {
            certType = 1;
            algorithmType = 1;
        }
        HttpManager.certApply(getActivity(), 1, YxdSdkMobileSSLData.getBizId(), sealData.getSignId(), certType, algorithmType, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    boolean save = DataCache.saveCert(getActivity(), sealData);
                    if (save) {
                        apply();
                    }
                } else {
                    callError(bean.getMessage());
                    ToastTool.showToast(getActivity(), bean.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                callError(msg);
                ToastTool.showToast(getActivity(), msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishMyActivity();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Restores the key, unregisters the broadcast, clears the cached certificate password so
        // the next screen asks again, and drops any queued polls.
        super.onDestroy();
        setDefKey();
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
        YxdSdkMobileSSLData.setCertPwd("");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps 1 to 4 to MD5, SHA1, SHA256 and SM3; any other value gives an empty string. For example
     * 4 gives "SM3".
     */
    public String getHashTypeVal(int hashType) {
        String hType = "";
        switch (hashType) {
            case 1:
                hType = "MD5";
                break;
            case 2:
                hType = "SHA1";
                break;
            case 3:
                hType = "SHA256";
                break;
            case 4:
                hType = "SM3";
                break;
        }
        return hType;
    }
}
