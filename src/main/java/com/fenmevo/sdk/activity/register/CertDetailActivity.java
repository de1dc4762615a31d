/*
 * Shows the details of an encrypted certificate chosen elsewhere and, once the user confirms, runs
 * a decryption flow that ends by pushing a recovered key and reporting a result through the SDK
 * manager. The intent supplies the certificate bean, a decrypt flag and a key, and onResume
 * refreshes the user info that getDetail needs. On confirmation, a bean with a cert code goes to
 * signature-password checking. A bean without one gets a DN lookup, then permission requests, then
 * an authentication screen. A verified password leads to getMobileCert, which downloads the
 * certificate, decrypts its private half, pushes the key and finishes. A successful device-seal
 * broadcast with code 3 also enters getMobileCert, using the stored business id.
 */
package com.fenmevo.sdk.activity.register;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.Base64Tool;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.CertCommonAPI;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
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
import com.fenmevo.sdk.yxd_interface.HttpResListener;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * 证书详情
 */
public class CertDetailActivity extends YXDBaseActivity implements View.OnClickListener, YxdSDKManager.AztBroadcastCall {
    private TextView tvUserName;
    private TextView tvName;
    private TextView tvType, tvId, tvOwner, tvIssued, cert_type, tvValidityStart, tvValidityEnd;
    /**
     * Marks the return from the all-files-access settings screen, which is handled in
     * onActivityResult.
     */
    private int REQUEST_CODE = 111;
    /**
     * onActivityResult checks this value as both the request code and the result code, so both
     * must equal 222 before the activity closes.
     */
    private int REQUEST_FINASH = 222;

    /**
     * Only changes the button label to the decrypt text; the click path is the same either way.
     */
    private boolean isDecryp = false;
    private EncryptCertBean chooseBean;
    /**
     * Passed as the key argument to UKDecryptDataKey; for non-SM2 algorithms it is Base64-decoded
     * into bytes first.
     */
    private String encryptKey;
    /**
     * Null until getUserInfo succeeds, and getDetail stops with a toast while it is still null.
     */
    private LoginSuccessInfo loginSuccessInfo;
    private Button btnJiami;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert_detail);
        // Registers this activity for device-seal broadcasts; onDestroy removes the same tag so
        // the manager stops calling a finished activity.
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);
        // initData must run before initView, because initView dereferences chooseBean; a missing
        // "databean" extra makes initView throw.
        initData();
        initView();
    }

    private void initData() {
        isDecryp = getIntent().getBooleanExtra("isDecryp", false);
        chooseBean = (EncryptCertBean) getIntent().getSerializableExtra("databean");
        encryptKey = getIntent().getStringExtra("encryptKey");
        initTitleIcon("查看印章详情", R.drawable.yqt_back_arrow, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume means that after the user comes back from the
        // password-setting screen, getDetail sees the newly set signature password.
        getUserInfo();
    }

    public void getUserInfo() {
        HttpManager.getUserInfo(this, new HttpResListener() {
            @Override
            public void onSuccess(String jsonStr) {
                BaseResultBean baseResultBean = gsonUtil.getInstance().json2Bean(jsonStr, BaseResultBean.class);
                // On a failed or empty response, loginSuccessInfo keeps its previous value, and
                // onError leaves it untouched as well.
                if (null != baseResultBean && baseResultBean.isSuccess() && null != baseResultBean.getData()) {
                    String json = baseResultBean.getData().toString();
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(json, LoginSuccessInfo.class);
                    if (null != loginSuccessInfo) {
                        // 保存用户信息对象
                        YxdSDKManager.setUserInfo(loginSuccessInfo);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void initView() {
        tvUserName = (TextView) findBaseViewById(R.id.tvUserName);
        btnJiami = (Button) findBaseViewById(R.id.btnJiami);
        tvName = (TextView) findBaseViewById(R.id.tvName);
        tvOwner = (TextView) findBaseViewById(R.id.cert_owner);
        tvType = (TextView) findBaseViewById(R.id.tvType);
        cert_type = (TextView) findBaseViewById(R.id.cert_type);
        tvIssued = (TextView) findBaseViewById(R.id.cert_issued);
        tvId = (TextView) findBaseViewById(R.id.cert_id);
        tvValidityStart = (TextView) findBaseViewById(R.id.cert_validity_start);
        tvValidityEnd = (TextView) findBaseViewById(R.id.cert_validity_end);
        findBaseViewById(R.id.btnJiami).setOnClickListener(this);

        tvUserName.setText(chooseBean.getUserName());
        tvName.setText(chooseBean.getUserName() + "证书");
        // Any certType other than "0", including an empty string, is shown as personal; a null
        // certType throws here.
        String certType = chooseBean.getCertType().equals("0") ? "机构" : "个人";
        tvType.setText(certType);
        if (isDecryp) {
            btnJiami.setText("解密");
        }

        // certInfo parses the certificate data and reports back through getResult; only code
        // "0000" fills the detail fields, and any other code leaves them blank.
        EasySignSafetyAPI.certInfo(chooseBean.getCertData(), 0, new CertInfoResult() {

            @Override
            public void getResult(String code, String message, String result) {
                if (code.equals("0000")) {
                    // The pattern is a character class that matches one '|', so every pipe splits
                    // and adjacent pipes yield empty entries; the fixed indices 0, 2, 6, 8 and 10
                    // depend on that layout, and fewer than 11 entries throws
                    // ArrayIndexOutOfBoundsException.
                    String[] certContent = result.split("[||||]");
                    tvId.setText(certContent[0]);
                    tvIssued.setText(certContent[2]);
                    tvOwner.setText(CommonUtil.getOwner(certContent));
                    tvValidityStart.setText(certContent[6]);
                    tvValidityEnd.setText(certContent[8]);
                    // parseInt throws NumberFormatException if the eleventh entry is not a plain
                    // integer, for example an empty string.
                    cert_type.setText(CommonUtil.getAlgorithmInfo(Integer.parseInt(certContent[10])));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnJiami) {
            showCertDialog();
        }
    }

    /**
     * 解密确认提示
     */
    private void showCertDialog() {
        // The dialog cannot be cancelled, so it closes only through one of its two buttons, and
        // only the positive one starts the flow.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定解密当前的招标文件？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCert();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }


    /**
     * With a cert code present, the flow goes straight to password checking. Otherwise the DN is
     * fetched by apply id, and on success the user is sent through permissions to the
     * authentication screen; the cert code handed back to the callback is not used here.
     */
    private void onCert() {
        String certCode = chooseBean.getCertCode();
        if (!StringUtil.isEmpty(certCode)) {
            getDetail(false);
        } else {
            String applyId = chooseBean.getApplyId();
            getDN(applyId, new DNResult() {
                @Override
                public void onSuccess(String certCode) {
                    toFace();
                }
            });
        }
    }

    private void toFace() {
        // RxPermissions emits one combined Boolean for the four permissions, which is true only
        // when all of them are granted.
        RxPermissions.getInstance(getActivity()).request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // From Android 11 onward, the listed storage permissions do not give
                            // broad file access, so the user is sent to the settings screen; the
                            // outcome returns to onActivityResult under REQUEST_CODE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                                    !Environment.isExternalStorageManager()) {
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivityForResult(intent, REQUEST_CODE);
                            } else {
                                onAuthType();
                            }
                        } else {
                            showErrorMsg("禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                        }
                    }
                });
    }

    private void onAuthType() {
        Intent intent = new Intent(getActivity(), AuthTypeActivity.class);
        intent.putExtra("status", 3);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the storage branch, so a 222 request never reaches the permission
        // re-check.
        if (requestCode == REQUEST_FINASH && resultCode == REQUEST_FINASH) {
            finish();
        } else if (requestCode == REQUEST_CODE &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The settings screen's result code is not inspected; the permission is queried again,
            // and that alone decides between continuing and showing an error.
            if (Environment.isExternalStorageManager()) {
                onAuthType();
            } else {
                showErrorMsg("存储权限获取失败");// 没有获取 MANAGE_EXTERNAL_STORAGE权限
            }
        }
    }

    /**
     * oldPssword is only ever cleared in this class. npassword holds the last password the server
     * accepted and is written back to the cached certificate password when a later check fails.
     */
    public String oldPssword;
    AlertDialog signpwdialog;
    PayPsdInputView tv;
    private String npassword;

    public void getDetail(boolean userPfx) {

        // User info comes from the asynchronous call in onResume, so a quick tap before it
        // returns, or a failed call, ends here.
        if (null == loginSuccessInfo) {
            ToastTool.showToast(getActivity(), "获取用户签章密码接口异常，请返回重试！");
            return;
        }
        // "0" means no signature password has been set yet, per the toast; a null value throws.
        if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
            ToastTool.showToast(getActivity(), "请先设置签章密码");
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChangeSignPasswordActivity.class);
            getActivity().startActivity(intent);
        } else if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
            checkSealPassword(YxdSdkMobileSSLData.getCertPwd());
        } else {
            yqtStampSeal();
        }
    }

    private void yqtStampSeal() {
        // Setting an EditText as the view before show lets the dialog window accept the soft
        // keyboard; the window content is then replaced with the password layout, so that EditText
        // is never shown.
        signpwdialog = new AlertDialog.Builder(this).create();
        EditText editText = new EditText(this);
        signpwdialog.setView(editText);
        signpwdialog.show();
        //设置点击对话框外部不取消对话框
        signpwdialog.setCancelable(false);
        //展示布局
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        //获取布局控件
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        //弹出键盘
        final Timer timer = new Timer();
        // The 300 ms delay gives the dialog time to lay out before focus is requested. The task
        // runs on the Timer's own thread, which is why showKeyboard posts to the UI thread, and
        // cancel ends that thread after one run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(tv);
                timer.cancel();
            }
        }, 300);
        //按钮点击后关闭对话框
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only closes the dialog; verification starts only from the input
                // view's completion callback.
                signpwdialog.dismiss();
            }
        });
        //输入完成后校验签章密码
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String psd) {
                // The dialog is dismissed before verification, so a failed check shows its toast
                // or dialog with no password prompt open.
                signpwdialog.dismiss();
                checkSealPassword(psd);
            }
        });
        //找回密码
        signpwdialog.getWindow().findViewById(R.id.find_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signpwdialog.dismiss();
                // Dismissing first keeps the password dialog from staying behind the retrieval
                // screen.
                gotoretrievePasswordActivity();
            }
        });
    }

    private void gotoretrievePasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ChangeSignPasswordJudgeActivity.class);
        startActivity(intent);
    }

    //弹出键盘
    public void showKeyboard(final PayPsdInputView tv) {
        // tv is null if the layout lacks the password view, in which case no keyboard is shown.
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
                    // Flag 0 asks for the keyboard without implicit or forced behaviour; the
                    // earlier focus request is needed for this call to take effect.
                    inputManager.showSoftInput(tv, 0);
                }
            });
        }
    }


    /**
     * Offers to open the password retrieval flow with the server's message; cancelling just closes
     * the dialog.
     */
    private void showrRetrievePasswordActivity(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gotoretrievePasswordActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    private void checkSealPassword(String psd) {
        JSONObject jsonParam = HttpManager.getJSONOBject();
        // The password is AES-encrypted before it is sent, and the signature is computed over the
        // parameters already present, so "sign" has to be added last.
        jsonParam.put("signPwd", AES.jiami(psd));
        jsonParam.put("sign", SignUtil.getSign(jsonParam));

        HttpManager.requestJSON(this, BaseData.getVeritySignPwdURL(), "校验签章密码", jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String json) {
                DataSouceBean dataSouceBean = gsonUtil.getInstance().json2Bean(json, DataSouceBean.class);
                if (dataSouceBean == null) {
                    Toast.makeText(getActivity(), "校验签章密码失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String message = dataSouceBean.getMessage();
                // Codes "1000" and "10000" are checked before isSuccess, so they take precedence;
                // the first offers password retrieval and the second passes the message to
                // showResetPwdDialog.
                if (dataSouceBean.getCode().equals("1000")) {
                    showrRetrievePasswordActivity(message);
                } else if (dataSouceBean.getCode().equals("10000")) {
                    showResetPwdDialog(message);
                } else if (dataSouceBean.isSuccess()) {
                    // Remembers the accepted password and starts the download with the response
                    // data as the business id and "1" as the extra argument; the broadcast path
                    // passes "2" instead.
                    npassword = psd;
                    getMobileCert(dataSouceBean.getData(), "1");
                } else {
                    oldPssword = "";
                    // On rejection, the cached password is overwritten with npassword, which is
                    // null until some password has been accepted in this activity.
                    YxdSdkMobileSSLData.setCertPwd(npassword);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * Reverses the stored form of the private half: it is AES-decrypted, then Base64-decoded, and
     * then decrypted with encryptKey by the manager's SM2 routine when the algorithm is "2", or
     * otherwise by its RSA routine on Base64-decoded byte arrays. It reads signCertInfo, so
     * getMobileCert must set that first, and a null algorithm throws.
     */
    private String UKDecryptDataKey(String encryptData, String encryptKey) {
        encryptData = AES.jiemi(encryptData);
        encryptData = AES.getFromBASE64String(encryptData);
        String algorithm = YxdSdkMobileSSLData.signCertInfo.getAlgorithm();
        String uKDecryptData = "";
        if (algorithm.equals("2")) {//SM2
            uKDecryptData = YxdSDKManager.getInstance().UKDecryptDataSM2Key(encryptData, encryptKey);
        } else {
            byte[] encryptDataFromBASE64Byte = Base64Tool.getFromBASE64Byte(encryptData);
            byte[] encryptKeyFromBASE64Byte = Base64Tool.getFromBASE64Byte(encryptKey);
            uKDecryptData = YxdSDKManager.getInstance().UKDecryptDataRSAKey(encryptDataFromBASE64Byte, encryptKeyFromBASE64Byte);
        }
        return uKDecryptData;
    }


    /**
     * 下载移动证书，解密出密钥后推送解密结果
     */
    private void getMobileCert(String bizId, String encryptData) {
        String applyId = chooseBean.getApplyId();
        // The literal 2 and the extra argument go to the download request unchanged; their meaning
        // is set by HttpManager.
        HttpManager.getCertDownload(this, 2, bizId, applyId, encryptData, new HttpResListener() {
            @Override
            public void onSuccess(String json) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(json, BaseBean.class);
                String Msg = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                        // The parsed certificate info goes into the shared static field that
                        // UKDecryptDataKey reads on the next line.
                        YxdSdkMobileSSLData.signCertInfo = gsonUtil.getInstance().json2Bean(jsonObject.getString("data"), YXDMobileSignSomeBean.class);
                        String privateHalf = YxdSdkMobileSSLData.signCertInfo.getPrivateHalf();
                        String decryptData = UKDecryptDataKey(privateHalf, encryptKey);
                        // An empty decryption result stops the flow with an error and leaves the
                        // activity open for another try.
                        if (!StringUtil.isEmpty(decryptData)) {
                            PushData data = new PushData();
                            data.setDecryptKey(decryptData);
                            String Jsondata = gsonUtil.getInstance().toJson(data);
                            String signAuthCode = YxdSDKManager.getTokenAuth().getSignAuthCode();
                            // The decrypted key is pushed as JSON with push type 7, authorised by
                            // the sign auth code from the token held by the SDK manager.
                            CertCommonAPI.pushData(getActivity(), signAuthCode, 7, Jsondata, new HttpResListener() {
                                @Override
                                public void onSuccess(String json) {
                                    // 回调数据推送接口
                                    BaseBean baseBean = gsonUtil.getInstance().json2Bean(json, BaseBean.class);
                                    if (baseBean != null && baseBean.isSuccess()) {
                                        DecryptionResult result = new DecryptionResult();
                                        // The certificate number comes from the on-screen field,
                                        // so it is empty if certInfo failed when the view was
                                        // built.
                                        result.setCertNumber(tvId.getText().toString());
                                        // Every push outcome, whether success, server failure or
                                        // network error, ends by finishing the activity; failures
                                        // before the push leave it open.
                                        YxdSDKManager.getInstance().getSDKCallback(result);
                                        finish();
                                    } else {
                                        YxdSDKManager.getInstance().callError(baseBean != null ? baseBean.getMessage() : "数据推送失败");
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    showErrorMsg(error);
                                    finish();
                                }
                            });


                        } else {
                            showErrorMsg("解密内容为空");
                            return;
                        }


                    } else {
                        showErrorMsg(Msg);
                        return;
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
    }

    @Override
    public void onBroadcastResult(int code, String der, boolean isSuccess) {
        MyLog.d(" onBroadcastResult ...type:" + code);
        if (!isSuccess) {
            ToastTool.showToast(getActivity(), der);
            return;
        }
        // Only code 3 is acted on; other successful codes are just logged.
        if (code == 3) {
            getMobileCert(YxdSdkMobileSSLData.getBizId(), "2");
        }
    }
}
