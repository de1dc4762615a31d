/*
 * Runs a bank-card verification screen: it shows the name and a masked ID number taken from the
 * token auth, then collects a card number, phone number and SMS code. The send button calls
 * HttpManager.getToken. On success that call stores a biz id in YxdSdkMobileSSLData and sets
 * isSendPwd. The submit button is refused until isSendPwd is set, then validates the fields and
 * posts the code with the stored biz id through HttpManager.getCardResult. The verdict goes back
 * through YxdSDKManager.sendReceiver under the "status" extra, and onBack closes the screen with
 * result code 1.
 */
package com.fenmevo.sdk.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import azt.com.tools.InfoCheckUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.BizIdBean;
import com.fenmevo.sdk.bean.TokenBean;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.BtnClikTimeUtil;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.StringUtil;
import com.fenmevo.sdk.tools.ToastTool;
import com.fenmevo.sdk.tools.UpdateCountTime;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.view.ClearEditText;
import com.fenmevo.sdk.yxd_interface.HttpResListener;

import java.util.Random;

public class UnionPaycardActivity extends YXDBaseActivity implements View.OnClickListener {
    private TextView unionpaycard_code_ev;
    private TextView unionpaycard_name_ev;
    private ClearEditText unionpaycard_card_ev;
    private ClearEditText unionpaycard_phone_ev;
    private ClearEditText register_code_edittext;
    private TextView register_code_text_btn;
    /**
     * Full, unmasked ID number from the token auth; the screen shows only a masked copy, while
     * checkinfo validates this value.
     */
    private String idcard;
    private boolean approveTo = false;
    private boolean findSignPs = false;
    private Button unionpaycard_btn;
    /**
     * Set to true only in a successful SMS callback and never reset, so after one send the submit
     * button stays unlocked for the life of the screen.
     */
    private boolean isSendPwd = false;
    /**
     * Decides in getCardResult which result is broadcast and whether the screen closes on failure.
     */
    private int status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpaycard);
        // Defaults to 0 when the extra is absent; getCardResult handles 1/3 and 2/4, so any other
        // value sends no result and leaves the screen open.
        status = getIntent().getIntExtra("status", 0);
        initView();
    }

    private void initView() {
        initTitleIcon("银联卡认证", R.drawable.yqt_back_arrow, 0);
        unionpaycard_name_ev = (TextView) findBaseViewById(R.id.unionpaycard_name_ev);
        unionpaycard_code_ev = (TextView) findBaseViewById(R.id.unionpaycard_code_ev);
        unionpaycard_card_ev = (ClearEditText) findBaseViewById(R.id.unionpaycard_card_ev);
        unionpaycard_phone_ev = (ClearEditText) findBaseViewById(R.id.unionpaycard_phone_ev);
        register_code_edittext = (ClearEditText) findBaseViewById(R.id.register_code_edittext);
        register_code_text_btn = (TextView) findBaseViewById(R.id.register_code_text_btn);
        unionpaycard_btn = (Button) findBaseViewById(R.id.unionpaycard_btn);

        register_code_text_btn.setOnClickListener(this);
        unionpaycard_btn.setOnClickListener(this);
        add.setOnClickListener(this);

        initData();
    }

    private void initData() {
        idcard = YxdSDKManager.getTokenAuth().getIdCard();
        approveTo = getIntent().getBooleanExtra("approveTo", false);//实名认证
        findSignPs = getIntent().getBooleanExtra("findSignPs", false);    //找回签约密码

        unionpaycard_name_ev.setText(YxdSDKManager.getTokenAuth().getName());
        // A masked value keeps the first 6 and last 4 characters, e.g. "123456789012345678"
        // becomes "123456********5678", which is 18 characters again.
        if (!InfoCheckUtils.checkEmpty(idcard) && idcard.length() == 18) {
            unionpaycard_code_ev.setText(idcard.substring(0, 6) + "********" + idcard.substring(14));
        } else {
            // IDs whose length is not 18 are shown unmasked, as they are stored.
            unionpaycard_code_ev.setText(idcard);
        }
    }

    @Override
    public void onClick(View v) {
        // All inputs are read on every click, but only the submit branch passes them to checkinfo.
        String name = unionpaycard_name_ev.getText().toString().trim();
        String idCard = idcard.trim();
        String bankCard = unionpaycard_card_ev.getText().toString().trim();
        String phone = unionpaycard_phone_ev.getText().toString().trim();
        String recode = register_code_edittext.getText().toString().trim();
        // Only the send and submit ids have branches, so a click on any other registered view does
        // nothing here.
        int id = v.getId();
        if (id == R.id.register_code_text_btn) {
            //发送短信验证码
            getToken();
        } else if (id == R.id.unionpaycard_btn) {
            // Submitting before an SMS send has succeeded only shows a toast, so there is no biz
            // id to pair with the code.
            if (!isSendPwd) {
                ToastTool.showToast(getActivity(), "请先发送验证码");
                return;
            }
            // Work goes on only when isFastClick returns true; otherwise the click is dropped with
            // no message.
            if (BtnClikTimeUtil.isFastClick()) {
                if (checkinfo(name, idCard, bankCard, phone, recode)) {
                    getCardResult();

                }
            }
        }

    }

    /**
     * 短信验证码
     *
     * @param phone
     */
    private void smsCode(String phone) {

        // Builds the signed request for the SMS endpoint; nonce is a random number from 0 to
        // 999999 sent as a string.
        JSONObject params = new JSONObject();
        params.put("version", "1.0");//版本号	1.0
        params.put("appId", YxdSDKManager.getInstance().getAppId());
        params.put("timestamp", System.currentTimeMillis());
        params.put("nonce", "" + new Random().nextInt(1000000));
        params.put("sendTo", phone);
        // The sign is put last, after every other field is set, and SignUtil derives it from that
        // map.
        params.put("sign", SignUtil.getSign(params));

        HttpManager.requestJSON(this, BaseData.getSmsCodeUrl(), "短信验证码", params, new HttpResListener() {

            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                String message = bean.getMessage();
                if (bean.isSuccess()) {
                    Toast.makeText(getActivity(), "短信验证码成功", Toast.LENGTH_SHORT).show();
                    register_code_edittext.requestFocus();
                    // Starts UpdateCountTime on the send button once the server accepts the
                    // request.
                    new UpdateCountTime(getActivity(), register_code_text_btn).startTime();
                    isSendPwd = true;

                } else {
                    azt.com.tools.ToastTool.showToast(getActivity(), message);
                }
            }

            @Override
            public void onError(String error) {

                azt.com.tools.ToastTool.showToast(getActivity(), error);
            }
        });

    }


    /**
     * Requests the SMS code for the entered phone and card number, using the name from the token
     * auth rather than the on-screen field. The biz id saved on success is the one getCardResult
     * submits later.
     */
    private void getToken() {
        HttpManager.getToken(this, YxdSDKManager.getTokenAuth().getName(), unionpaycard_phone_ev.getText().toString().trim(),
                unionpaycard_card_ev.getText().toString().trim(),
                new HttpResListener() {
                    @Override
                    public void onSuccess(String result) {

                        BizIdBean bean = gsonUtil.getInstance().json2Bean(result, BizIdBean.class);
                        // A null parse result counts as failure and shows a fixed message; on
                        // success, getData() is read without a null check.
                        if (bean != null && bean.isCodeSuccess()) {
                            YxdSdkMobileSSLData.setBizId(bean.getData().getBizId());
                            Toast.makeText(getActivity(), "短信验证码成功", Toast.LENGTH_SHORT).show();
                            register_code_edittext.requestFocus();
                            new UpdateCountTime(getActivity(), register_code_text_btn).startTime();
                            isSendPwd = true;
                        } else {
                            azt.com.tools.ToastTool.showToast(getActivity(), bean != null ? bean.getMessage() : "短信验证码失败");
                        }
                    }

                    @Override
                    public void onError(String error) {

                        // Network or transport errors are shown with a fixed prefix before the
                        // error text.
                        azt.com.tools.ToastTool.showToast(getActivity(), "Load onError" + error);
                    }
                });
    }

    private void getCardResult() {
        String code = register_code_edittext.getText().toString().trim();
        // Pairs the entered code with the biz id stored by the last successful getToken. A second
        // send replaces that id, so only the latest code matches.
        HttpManager.getCardResult(getActivity(), code, YxdSdkMobileSSLData.getBizId(), new HttpResListener() {
            @Override
            public void onSuccess(String result) {

                // Status 1/3 reports a fixed success text or the server message and always closes.
                // Status 2/4 reports the user token on success and stays open on failure so the user
                // can retry.
                switch (status) {
                    case 1:
                    case 3:
                        BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                        boolean isSuccess = bean != null && bean.isSuccess();
                        String message = isSuccess ? "认证成功" : (bean != null ? bean.getMessage() : "认证失败");
                        YxdSDKManager.getInstance().sendReceiver(getActivity(), status, message, isSuccess);
                        onBack();
                        break;

                    case 2:
                    case 4:
                        // The first element of the returned array is compared with "200" before
                        // any bean is parsed.
                        String[] strings = HttpManager.volatJSONObject(result);
                        boolean isOk = false;
                        if (strings[0].equals("200")) {
                            BaseResultBean resultBean = gsonUtil.getInstance().json2Bean(result, BaseResultBean.class);
                            if (resultBean != null && resultBean.isSuccess() && resultBean.getData() != null) {
                                // The data field is turned back into text with toString and parsed
                                // a second time as a TokenBean.
                                TokenBean tokenBean = gsonUtil.getInstance().json2Bean(resultBean.getData().toString(), TokenBean.class);
                                if (tokenBean != null && !StringUtil.isEmpty(tokenBean.getUserToken())) {
                                    // On success the user token itself goes out as the message of
                                    // the broadcast.
                                    YxdSDKManager.getInstance().sendReceiver(getActivity(), status, tokenBean.getUserToken(), true);
                                    onBack();
                                    isOk = true;
                                }
                            }
                        }
                        // Covers every failure path in status 2/4: a non-200 code, a missing data
                        // field or an empty token.
                        if (!isOk) {
                            YxdSDKManager.getInstance().sendReceiver(getActivity(), status, "认证失败", false);
                        }
                        break;
                }

            }

            @Override
            public void onError(String result) {
                // A request error closes the screen without calling sendReceiver, so the listener
                // gets no verdict on this path.
                onBack();

            }
        });
    }

    /**
     * Result code 1 is set on every close, whether the verification passed or failed.
     */
    private void onBack() {
        setResult(1);
        finish();
    }

    /**
     * Checks the fields in a fixed order and reports only the first empty one. The name comes from
     * the display field and the ID from the stored value, so those two fail only when the token
     * auth had no data.
     */
    private boolean checkinfo(String name, String idCard, String bankCard, String phone, String recode) {

        if (TextUtils.isEmpty(name)) {
            ToastTool.showToast(UnionPaycardActivity.this, "姓名不能为空");
            return false;
        } else if (TextUtils.isEmpty(idCard)) {
            ToastTool.showToast(UnionPaycardActivity.this, "身份证号码不能为空");
            return false;
        } else if (TextUtils.isEmpty(bankCard)) {
            ToastTool.showToast(UnionPaycardActivity.this, "银行卡不能为空");
            return false;
        } else if (TextUtils.isEmpty(phone)) {
            ToastTool.showToast(UnionPaycardActivity.this, "手机号不能为空");
            return false;
        } else if (TextUtils.isEmpty(recode)) {
            ToastTool.showToast(UnionPaycardActivity.this, "验证码不能为空");
            return false;
        }
        return true;
    }
}
