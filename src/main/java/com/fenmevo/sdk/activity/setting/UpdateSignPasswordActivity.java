/*
 * Sets a new signing password using an SMS code received from ChangeSignPasswordActivity. It
 * reuses that screen's layout and shows only the new and confirm fields. On save, checkPwd
 * validates the input, then resetPwd sends the encrypted password with the code. On server success
 * it returns RESULT_OK with status 1, so the caller closes as well.
 */
package com.fenmevo.sdk.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.tools.AES;
import com.fenmevo.sdk.tools.BtnClikTimeUtil;
import com.fenmevo.sdk.tools.SignUtil;
import com.fenmevo.sdk.tools.ToastTool;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.view.ClearEditText;
import com.fenmevo.sdk.yxd_interface.HttpResListener;

/**
 * 忘记密码
 * 
 */

public class UpdateSignPasswordActivity extends YXDBaseActivity implements View.OnClickListener{

    private LinearLayout oldRelat;

    private ClearEditText newEdit,newTrueEdit;

    private Button saveBtn;
    private LinearLayout layout_yzm,layout_zhu;
    /**
     * Code typed on the previous screen; forwarded to the server as entered, without encryption.
     */
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_sign_password_activity);
        initView();
        initData();
    }

    private void initData() {

        smsCode=getIntent().getStringExtra("smsCode");

        initTitleIcon("设置新签署密码",R.drawable.yqt_back_arrow,0);

        // The shared layout has the code section and old-password row, which this screen hides
        // because the code was already entered.
        layout_yzm.setVisibility(View.GONE);
        layout_zhu.setVisibility(View.VISIBLE);

        oldRelat.setVisibility(View.GONE);


    }


    private void initView() {
        layout_zhu= (LinearLayout) findBaseViewById(R.id.layout_zhu);
        layout_yzm= (LinearLayout) findBaseViewById(R.id.layout_yzm);

        oldRelat = (LinearLayout) findBaseViewById(R.id.change_sign_Relat_ps_old);

        newEdit = (ClearEditText) findBaseViewById(R.id.change_sign_ps_new);
        newTrueEdit= (ClearEditText)findBaseViewById(R.id.change_sign_ps_new_true);

        saveBtn = (Button)findBaseViewById(R.id.change_password_sign_button_save);

        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_password_sign_button_save) {
                if(BtnClikTimeUtil.isFastClick()){
                    if(checkPwd()){
                            // The new-password field is sent; checkPwd has required it to equal
                            // the confirm field.
                            resetPwd(newEdit.getText().toString().trim());
                    }
                }
        }
    }

    /**
     * 忘记签章密码
     */
    private void resetPwd(String password) {
        JSONObject jsonParam = HttpManager.getJSONOBject();
        jsonParam.put("signPwd", AES.jiami(password));
        // Only the password goes through AES.jiami; the code is sent as entered, and both are
        // covered by the sign computed next.
        jsonParam.put("smsCode", smsCode);
        String signString = SignUtil.getSign(jsonParam);
        jsonParam.put("sign", signString);
        HttpManager.requestJSON(this, BaseData.getFindSignPwdURL(), "重新设置签章密码", jsonParam, new HttpResListener() {
            @Override
            public void onSuccess(String res) {
                BaseBean baseBean = gsonUtil.getInstance().json2Bean( res, BaseBean.class);
                String msg=baseBean.getMessage();
                if(baseBean.isSuccess()){
                    Toast.makeText(UpdateSignPasswordActivity.this,"重新设置签章密码成功",Toast.LENGTH_SHORT).show();
                    // The status 1 extra with RESULT_OK is exactly what
                    // ChangeSignPasswordActivity.onActivityResult checks before it closes.
                    Intent intent=new Intent();
                    intent.putExtra("status",1);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                else{
                    Toast.makeText(UpdateSignPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onError(String e) { Toast.makeText(UpdateSignPasswordActivity.this,"onError-->"+e,Toast.LENGTH_SHORT).show(); }
        });
    }

    /**
     * Checks run as an else-if chain, so only the first failing rule's toast is shown. Example:
     * "12345" typed in both fields passes the empty and match checks, then fails the six-character
     * rule. No old password is involved, since the SMS code takes its place.
     */
    private boolean checkPwd(){
        String pwd=newEdit.getText().toString().trim();
        String newPwd=newTrueEdit.getText().toString().trim();
        boolean isCode=true;

        if (pwd.isEmpty()){
            ToastTool.showToast(this,"修改密码不能为空");
            isCode=false;
        }else if (newPwd.isEmpty()){
            ToastTool.showToast(this,"确认密码不能为空");
            isCode=false;
        }else if (!pwd.equals(newPwd)){
            ToastTool.showToast(this,"设置密码与确认密码需一致");
            isCode=false;
        }else if (pwd.length()!=6) {
            ToastTool.showToast(this, "请设置6位纯数字签章密码");
            isCode=false;
        }

        return isCode;
    }


}
