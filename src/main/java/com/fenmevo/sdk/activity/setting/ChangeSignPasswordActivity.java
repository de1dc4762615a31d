/*
 * Lets the user set a signing password, change it with the old one, or start recovery by SMS code,
 * all on one layout whose sections are shown or hidden by mode. initData picks the mode from the
 * logged-in user's info and the "findSignPs" extra; onClick then routes the save, send-code and
 * continue buttons to validation and signed, encrypted HTTP requests. In recovery, a successful
 * code request sets isSendPwd and starts a countdown on the send button, and the entered code is
 * passed to UpdateSignPasswordActivity under request code 1. A result with status 1 closes this
 * screen too.
 */
package com.fenmevo.sdk.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.tools.AES;
import com.fenmevo.sdk.tools.BtnClikTimeUtil;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.ToastTool;
import com.fenmevo.sdk.tools.UpdateCountTime;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.view.ClearEditText;
import com.fenmevo.sdk.yxd_interface.HttpResListener;

import java.util.Random;

/**
 * 修改签名密码
 * 
 */

public class ChangeSignPasswordActivity extends YXDBaseActivity implements View.OnClickListener{

    /**
     * Row holding the old-password field; visible only in change mode.
     */
    private LinearLayout oldRelat;

    private ClearEditText oldeEdit,newEdit,newTrueEdit;
    private TextView newTv;

    private Button saveBtn;
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * Set once in initData before any click can arrive, so onClick and checkInfo can unbox it
     * without a null value.
     */
    private Boolean savetype;//true为设置密码 false为修改密码；

    /**
     * True when ChangeSignPasswordJudgeActivity was left through its "don't remember" button; it
     * switches the screen to the SMS-code section, but only in change mode.
     */
    private boolean findSignPs = false;

    private LinearLayout layout_yzm,layout_zhu;
    private TextView retrieve_code_btn;
    private Button retrieve_btn;
    private ClearEditText retrieve_code_ev;
    /**
     * Becomes true only after a code request succeeds; until then the continue button refuses to
     * open the reset screen.
     */
    private boolean isSendPwd=false;

    /**
     * Countdown bound to the send-code button; created on each successful code request and
     * released in closeTime.
     */
    private UpdateCountTime updateCountTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_sign_password_activity);
        initView();
        initData();
    }

    /**
     * Mode rule: getHaveSignPwd() equal to "1" means a password already exists, giving change mode
     * (savetype false); any other value gives set mode (savetype true), which hides the
     * old-password row and never shows the code section.
     */
    private void initData() {

      loginSuccessInfo=YxdSDKManager.getUserInfo();

        findSignPs = getIntent().getBooleanExtra("findSignPs", false);
        if (loginSuccessInfo.getHaveSignPwd().equals("1")){//修改
            savetype=false;
            oldRelat.setVisibility(View.VISIBLE);
            initTitleIcon("修改签章密码",R.drawable.yqt_back_arrow,0);
            initTitleText("", "");
            newTv.setText("新密码");
            // Recovery swaps the password form (layout_zhu) for the SMS-code form (layout_yzm) on
            // this same layout.
            if (findSignPs){
                layout_yzm.setVisibility(View.VISIBLE);
                layout_zhu.setVisibility(View.GONE);
            }
        }else{
            savetype=true;
            oldRelat.setVisibility(View.GONE);
            initTitleIcon("设置签章密码",R.drawable.yqt_back_arrow,0);
            initTitleText("", "");
            newTv.setText("设置密码");
        }
    }


    private void initView() {
        layout_zhu= (LinearLayout) findBaseViewById(R.id.layout_zhu);
        layout_yzm= (LinearLayout) findBaseViewById(R.id.layout_yzm);

        TextView IvPhone= (TextView) findBaseViewById(R.id.ivPhone);
        // Shows the account from the token auth, which is also the sendTo target of smsCode.
        IvPhone.setText(YxdSDKManager.getTokenAuth().getAccount());
        retrieve_code_ev= (ClearEditText) findBaseViewById(R.id.retrieve_code_ev);;
        retrieve_code_btn= (TextView) findBaseViewById(R.id.retrieve_code_btn);
        retrieve_btn= (Button) findBaseViewById(R.id.retrieve_btn);

        oldRelat = (LinearLayout) findBaseViewById(R.id.change_sign_Relat_ps_old);
        oldeEdit = (ClearEditText) findBaseViewById(R.id.change_sign_ps_old);
        newEdit = (ClearEditText) findBaseViewById(R.id.change_sign_ps_new);
        newTrueEdit= (ClearEditText)findBaseViewById(R.id.change_sign_ps_new_true);

        saveBtn = (Button)findBaseViewById(R.id.change_password_sign_button_save);
        newTv = (TextView)findBaseViewById(R.id.change_sign_tv_ps_new);

        retrieve_code_btn.setOnClickListener(this);
        retrieve_btn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch proceeds only when BtnClikTimeUtil.isFastClick() returns true, so repeated
        // taps it rejects are ignored.
        if (id == R.id.change_password_sign_button_save) {
                if(BtnClikTimeUtil.isFastClick()){
                    if(checkInfo(savetype)){
                        if( savetype){//设置签章密码
                            // Only the confirm field is sent; checkInfo has already required it to
                            // equal the new-password field.
                            setPassword(newTrueEdit.getText().toString().trim());
                        }else{
                            updatePassword(oldeEdit.getText().toString().trim(),newTrueEdit.getText().toString().trim());//修改签章密码
                        }
                    }
                }
        } else if (id == R.id.retrieve_btn) {
                if(BtnClikTimeUtil.isFastClick()){
                    if(!isSendPwd){
                        ToastTool.showToast(getActivity(),"还未获取验证码");
                        return;
                    }
                    if(TextUtils.isEmpty(retrieve_code_ev.getText().toString().trim())){
                        ToastTool.showToast(getActivity(),"验证码不能为空");
                        return;
                    }else{
                        // The code is not checked here; it is passed on and sent to the server
                        // later by UpdateSignPasswordActivity.resetPwd.
                        Intent intent=new Intent(this,UpdateSignPasswordActivity.class);
                        intent.putExtra("smsCode",retrieve_code_ev.getText().toString().trim());
                        // Request code 1 is what onActivityResult matches to close this screen
                        // after a successful reset.
                        startActivityForResult(intent,1);
                    }
                }
        } else if (id == R.id.retrieve_code_btn) {
                if(BtnClikTimeUtil.isFastClick()) {
                    smsCode();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes only when all three hold: request code 1, RESULT_OK and a "status" extra of 1,
        // which UpdateSignPasswordActivity sets on success; any other result leaves the screen
        // open.
        if(requestCode==1 && resultCode==Activity.RESULT_OK && data.getIntExtra("status",0)==1){
            finish();
        }



        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 修改签章密码
     */
    private void updatePassword(String oldPwd, String newPwd) {
        // Both passwords go through AES.jiami before sending. The sign is computed before the
        // "sign" key is added, so that key is not in the object passed to SignUtil.getSign.
        JSONObject jsonParam = HttpManager.getJSONOBject();
        jsonParam.put("signPwd", AES.jiami(newPwd));
        jsonParam.put("oldSignPwd", AES.jiami(oldPwd));
        String signString = SignUtil.getSign(jsonParam);
        jsonParam.put("sign", signString);
        HttpManager.requestJSON(this, BaseData.getModifySignPwdURL(), "修改签章密码", jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String res) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean( res, BaseBean.class);
                String msg=baseBean.getMessage();
                // On success the screen closes; on failure the server's message is shown and the
                // inputs stay for another try.
                if(baseBean.isSuccess()){
                    Toast.makeText(ChangeSignPasswordActivity.this,"签章密码修改成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else{
                    Toast.makeText(ChangeSignPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String e) { Toast.makeText(ChangeSignPasswordActivity.this,"onError-->"+e,Toast.LENGTH_SHORT).show(); }
        });
    }
    /**
     * 设置签章密码
     */
    private void setPassword(String password) {
        // The same encrypted value fills both signPwd and confirmPwd, since checkInfo has already
        // made the two fields match.
        JSONObject jsonParam = HttpManager.getJSONOBject();
        jsonParam.put("signPwd", AES.jiami(password));
        jsonParam.put("confirmPwd", AES.jiami(password));
        String signString = SignUtil.getSign(jsonParam);
        jsonParam.put("sign", signString);
        HttpManager.requestJSON(this, BaseData.getSetSignPwdURL(), "设置签章密码", jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String res) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean( res, BaseBean.class);
                String msg=baseBean.getMessage();
                if(baseBean.isSuccess()){
                    Toast.makeText(ChangeSignPasswordActivity.this,"签章密码设置成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else{
                    Toast.makeText(ChangeSignPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String e) { Toast.makeText(ChangeSignPasswordActivity.this,"onError-->"+e,Toast.LENGTH_SHORT).show(); }
        });
    }

    /**
     * Stops and drops the countdown; the null check makes repeat calls harmless, including when no
     * code was ever requested.
     */
    private void closeTime() {
        if ( updateCountTime != null) {
            updateCountTime.destory();
            updateCountTime = null;
        }
    }

    /**
     * 获取短信验证码
     */
    private void smsCode() {
        // Unlike the other requests, this body is built by hand: version, appId, millisecond
        // timestamp, and a nonce from 0 to 999999 sent as a string, signed over those fields.
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("version","1.0");
        jsonParam.put("appId",YxdSDKManager.getInstance().getAppId());
        jsonParam.put("timestamp",System.currentTimeMillis());
        jsonParam.put("nonce",new Random().nextInt(1000000)+"");
        jsonParam.put("sendTo",YxdSDKManager.getTokenAuth().getAccount());
        String signString = SignUtil.getSign(jsonParam);
        jsonParam.put("sign", signString);
        HttpManager.requestJSON(this, BaseData.getSmsCodeUrl(), "短信验证码", jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String res) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean( res, BaseBean.class);
                String msg=baseBean.getMessage();
                // The countdown starts and isSendPwd is set only after the server confirms the
                // send, so a failed request leaves the continue button blocked.
                if(baseBean.isSuccess()){
                    Toast.makeText(ChangeSignPasswordActivity.this,"短信验证码成功",Toast.LENGTH_SHORT).show();
                    retrieve_code_ev.requestFocus();
                    updateCountTime = new UpdateCountTime(getActivity(), retrieve_code_btn);
                    updateCountTime.startTime();
                    isSendPwd=true;
                }
                else{
                    Toast.makeText(ChangeSignPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String e) { Toast.makeText(ChangeSignPasswordActivity.this,"onError-->"+e,Toast.LENGTH_SHORT).show(); }
        });
    }

    /**
     * Shows a toast for the first rule that fails and returns false. In set mode an empty old
     * password is allowed. Example: set mode with old "", new and confirm "123456" passes every
     * check; change mode with old "123456" and new "123456" fails the last check. The length rule
     * counts trimmed characters, so "12345" fails it.
     */
    private Boolean checkInfo(Boolean isSetType){
        Boolean flag = true;
        String oldPwd=oldeEdit.getText().toString().trim();
        String newPwd=newEdit.getText().toString().trim();
        String confirmPwd=newTrueEdit.getText().toString().trim();


        // Only change mode requires the old password; set mode skips this check.
        if(oldPwd.isEmpty() && !isSetType ){//原始密码为空且不是设置模式
            ToastTool.showToast(this,"原始密码不能为空");
            flag=false;
        }
        if(flag) {
            if (newPwd.isEmpty()){
                ToastTool.showToast(this,"修改密码不能为空");
                return false;
            }
            if (confirmPwd.isEmpty()){
                ToastTool.showToast(this,"确认密码不能为空");
                return false;
            }
            if (!newPwd.equals(confirmPwd)){
                ToastTool.showToast(this,"设置密码与确认密码需一致");
                return false;
            }
            if (newPwd.length()!=6) {
                ToastTool.showToast(this, "请设置6位纯数字签章密码");
                return false;
            }
            // In set mode oldPwd may be empty, and newPwd can't equal it here because an empty
            // newPwd was already rejected.
            if (newPwd.equals(oldPwd)){
                ToastTool.showToast(this,"修改密码与原始密码一致");
                return false;
            }
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the countdown when the screen is destroyed.
        closeTime();
    }



}
