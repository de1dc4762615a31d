/*
 * Lets the user pick face recognition or bank-card verification for the person held in the token
 * auth data, after ticking the agreement checkbox. On the face path, getFaceToken fetches a bizId,
 * stores it, runs face capture and requests the face result; the handler built in gotoYan then
 * reads that response according to the "status" extra, reports through sendReceiver and finishes.
 * On the card path, UnionPaycardActivity is started for a result with the same status, and this
 * screen closes when it returns result code 1. A failure at any face step shows a toast and leaves
 * the screen open for another try.
 */
package com.fenmevo.sdk.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import azt.com.tools.ToastTool;

import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.BizIdBean;
import com.fenmevo.sdk.bean.TokenBean;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.MobileSSLRequestTools;
import com.fenmevo.sdk.tools.MyLog;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.yxd_interface.HttpResListener;

/***
 * 意愿认证方式
 */
public class AuthTypeActivity extends YXDBaseActivity implements View.OnClickListener {

    private LinearLayout layoutFace, layoutCard;
    private TextView tvName;
    /**
     * Read from the "status" extra with default 0; it chooses how the face result is read and is
     * forwarded to sendReceiver and the card screen. With a value other than 1 to 4, a face
     * success neither reports nor finishes.
     */
    private int status;
    private CheckBox mCheckBox;
    /**
     * Starts at 1, so confirming without tapping an option uses face recognition.
     */
    private int type = 1;//1自动人脸识别 2 银行卡认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rztype);
        initView();
    }

    private void initView() {
        initTitleIcon("选择意愿认证方式", R.drawable.yqt_back_arrow, 0);
        tvName = (TextView) findBaseViewById(R.id.tvName);
        layoutFace = (LinearLayout) findBaseViewById(R.id.layoutFace);
        layoutCard = (LinearLayout) findBaseViewById(R.id.layoutCard);
        mCheckBox = findViewById(R.id.mCheckBox);
        View btn1 = findBaseViewById(R.id.btnOK);
        btn1.setOnClickListener(this);
        layoutFace.setOnClickListener(this);
        layoutCard.setOnClickListener(this);
        initData();
    }

    private void initData() {
        status = getIntent().getIntExtra("status", 0);
        String idCard = YxdSDKManager.getTokenAuth().getIdCard();
        // Shows the name and ID number from the token auth data so the user can check whose
        // identity is verified.
        tvName.setText("认证信息：" + YxdSDKManager.getTokenAuth().getName() + "（" + idCard + "）");
    }

    /**
     * Opens the agreement page with state "1" and the title of the personal-information
     * authorization agreement.
     */
    public void onPrivacyInfo(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AgreementActivity.class);
        intent.putExtra("state", "1");
        intent.putExtra("title", "个人信息处理授权协议");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layoutFace) {
            setLayoutBackground(1);
        } else if (id == R.id.layoutCard) {
            setLayoutBackground(2);
        } else if (id == R.id.btnOK) {
            gotoYan();
        }
    }

    /**
     * 切换不同的背景色
     */
    private void setLayoutBackground(int type) {
        // Saves the choice, then gives the chosen layout bg_hui1 and the other bg_hui.
        this.type = type;
        if (type == 1) {
            layoutFace.setBackground(getDrawable(R.drawable.bg_hui1));
            layoutCard.setBackground(getDrawable(R.drawable.bg_hui));
        } else if (type == 2) {
            layoutFace.setBackground(getDrawable(R.drawable.bg_hui));
            layoutCard.setBackground(getDrawable(R.drawable.bg_hui1));
        }
    }

    /**
     * 进行人脸识别/银行卡识别
     */
    private void gotoYan() {
        // Neither method starts until the agreement box is ticked.
        if (!mCheckBox.isChecked()) {
            ToastTool.showToast(this, "请先阅读并勾选同意协议");
            return;
        }
        //人脸识别
        if (type == 1) {
            getFaceToken(new HttpResListener() {
                @Override
                public void onSuccess(String result) {
                    boolean state = false;
                    String message = "当前人脸认证不匹配，请重新认证";
                    switch (status) {
                        case 1:
                        case 3: {
                            // Statuses 1 and 3: success reports true with 认证成功; otherwise the
                            // server message is used unless the code is "1008", which keeps the
                            // default mismatch text. A response that fails to parse reports false
                            // with that default text.
                            BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                            if (baseBean != null && baseBean.isSuccess()) {
                                state = true;
                                message = "认证成功";
                            } else if (baseBean != null && !baseBean.getCode().equals("1008")) {
                                message = baseBean.getMessage();
                            }
                            //发送接受者
                            YxdSDKManager.getInstance().sendReceiver(getActivity(), status, message, state);
                            finish();
                            break;
                        }
                        case 2:
                        case 4: {
                            // The first element of the returned array is the result code, compared
                            // with "200".
                            String[] mark = HttpManager.volatJSONObject(result);
                            // Only a "200" response with data holding a non-empty userToken is
                            // reported, with the token as the message and state true; otherwise
                            // nothing is sent, yet the screen still finishes.
                            if (mark[0].equals("200")) {
                                BaseResultBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseResultBean.class);
                                if (baseBean != null) {
                                    if (baseBean.isSuccess() && baseBean.getData() != null) {
                                        TokenBean bean = gsonUtil.getInstance().json2Bean(baseBean.getData().toString(), TokenBean.class);
                                        if (bean != null) {
                                            if (!StringUtil.isEmpty(bean.getUserToken())) {
                                                //获取真实userToken通知
                                                YxdSDKManager.getInstance().sendReceiver(getActivity(), status, bean.getUserToken(), true);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A code other than "200" follows the same "1008" rule and reports
                                // false.
                                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                                if (bean != null && !bean.getCode().equals("1008")) {
                                    message = bean.getMessage();
                                }
                                //发送接受者
                                YxdSDKManager.getInstance().sendReceiver(getActivity(), status, message, false);
                            }
                            finish();
                            break;
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // A failure only shows a toast; the screen stays open for another attempt.
                    ToastTool.showToast(getActivity(), error);
                }
            });

        }
        //银行卡认证
        else if (type == 2) {
            // The status is passed on so the card screen can report with the same meaning.
            Intent intent = new Intent(getActivity(), UnionPaycardActivity.class);
            intent.putExtra("status", status);
            startActivityForResult(intent, 1);
        } else {
            com.fenmevo.sdk.tools.ToastTool.showToast(this, "请选择认证方式");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.d("onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode);
        // Request code 1 matches the card screen started in gotoYan; only result code 1 closes
        // this screen too.
        if (requestCode == 1) {
            //关闭当前页面
            if (resultCode == 1) {
                finish();
            }
        }
    }

    private void getFaceToken(HttpResListener mListener) {
        MyLog.d("=========================开始刷脸认证=========================");
        HttpManager.getToken(this, YxdSDKManager.getTokenAuth().getName(), new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BizIdBean bizIdBean = gsonUtil.getInstance().json2Bean(result, BizIdBean.class);
                if (bizIdBean != null && bizIdBean.isCodeSuccess()) {

                    // The bizId is stored, then read back when the face result is requested after
                    // capture.
                    YxdSdkMobileSSLData.setBizId(bizIdBean.getData().getBizId());
                    //人脸识别
                    MobileSSLRequestTools.faceAddToAuth(getActivity(), new MobileSSLRequestTools.FaceAddInterface() {
                        @Override
                        public void getResult(boolean result, String message, String token) {
                            MyLog.d("faceAddToAuth result 1:" + (result ? "==============刷脸成功===========" : "刷脸失败"));
                            if (result) {
                                // The caller's listener receives the face result response, so
                                // gotoYan's handler reads it.
                                HttpManager.getFaceResult(getActivity(), token, YxdSdkMobileSSLData.getBizId(), mListener);
                            } else {
                                mListener.onError(message);
                            }
                        }
                    });
                } else {
                    // Uses the server message when the response parsed, otherwise a generic
                    // failure text.
                    mListener.onError(bizIdBean != null ? bizIdBean.getMessage() : "认证失败");
                }
            }

            @Override
            public void onError(String error) {
                mListener.onError(error);
            }
        });
    }

    /**
     * Requests the face result for a token and code; any success response reports 认证成功 with state
     * true and finishes, while an error shows a toast and also finishes.
     */
    private void getFaceResult(String token, String procode) {
        HttpManager.getFaceResult(getActivity(), token, procode, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                //发送接受者
                YxdSDKManager.getInstance().sendReceiver(getActivity(), status, "认证成功", true);
                finish();
            }

            @Override
            public void onError(String error) {
                ToastTool.showToast(getActivity(), error);
                finish();
            }
        });
    }
}
