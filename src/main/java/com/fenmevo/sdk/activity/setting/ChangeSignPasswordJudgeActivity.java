/*
 * Asks whether the user remembers the signing password and opens ChangeSignPasswordActivity either
 * way. The "no" button adds findSignPs=true, which switches that screen to SMS-code recovery. This
 * screen finishes after either choice, and it shows the account masked.
 */
package com.fenmevo.sdk.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;

public class ChangeSignPasswordJudgeActivity extends YXDBaseActivity implements View.OnClickListener{

    private Button remenberBtn,noRemenberBtn;

    private TextView phoneTv;

    /**
     * Filled in initData from the token auth; only its account is read.
     */
    private UserPermanentData loginSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_sign_ps_judge);
        initView();
        initData();
    }

    private void initView() {
        initTitleIcon("修改签章密码",R.drawable.yqt_back_arrow,0);
        initTitleText("", "");
        remenberBtn = (Button) findBaseViewById(R.id.sign_ps_judge_yes);
        noRemenberBtn = (Button) findBaseViewById(R.id.sign_ps_judge_no);
        phoneTv = (TextView) findBaseViewById(R.id.judge_tv_phone);

        remenberBtn.setOnClickListener(this);
        noRemenberBtn.setOnClickListener(this);
    }

    private void initData(){
        loginSuccessInfo = YxdSDKManager.getTokenAuth();
        String str =loginSuccessInfo.getAccount();
        // Keeps the first three characters and everything from index 9 onward, with six stars
        // between; an 11-character account shows its first three and last two characters.
        phoneTv.setText(str.substring(0,3)+"******"+str.substring(9));
    }




    @Override
    public void onClick(View v) {
        Intent intent =new Intent();
        int id = v.getId();
        if (id == R.id.sign_ps_judge_no) {
                // "Don't remember" leads to SMS recovery; "remember" sends no extra, so the target
                // treats findSignPs as false.
                intent.putExtra("findSignPs", true);
                intent.setClass(ChangeSignPasswordJudgeActivity.this, ChangeSignPasswordActivity.class);
                startActivity(intent);
                finish();
        } else if (id == R.id.sign_ps_judge_yes) {
                intent.setClass(ChangeSignPasswordJudgeActivity.this, ChangeSignPasswordActivity.class);
                startActivity(intent);
                finish();
        }
    }
}
