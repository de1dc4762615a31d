package com.fenmevo.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevo.sdk.HttpManager;
import com.fenmevo.sdk.R;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.tools.gsonUtil;
import com.fenmevo.sdk.yxd_interface.HttpResListener;

/**
 * Base of the SDK screens: the title bar of layout yxd_title_bar (included by each screen's
 * layout), messages, the sign-password reset prompt and the certificate DN lookup.
 */
public class YXDBaseActivity extends Activity {

    /**
     * Right-hand button of the title bar.
     */
    protected TextView add;

    /**
     * Title with the back button; the back button finishes the screen.
     */
    public void initTitleIcon(String title, int iconRes, int iconRes2) {
        initTitleIcon(title, iconRes, iconRes2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Title with the back button running backListener. iconRes2 is the icon of the right-hand
     * button, which is hidden when it is 0.
     */
    public void initTitleIcon(String title, int iconRes, int iconRes2, View.OnClickListener backListener) {
        TextView back = findViewById(R.id.yxd_title_back);
        back.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        back.setOnClickListener(backListener);
        ((TextView) findViewById(R.id.yxd_title_name)).setText(title);
        add = findViewById(R.id.yxd_title_add);
        add.setCompoundDrawablesWithIntrinsicBounds(iconRes2, 0, 0, 0);
        add.setVisibility(iconRes2 == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Texts beside the back button and on the right-hand button.
     */
    public void initTitleText(String backText, String addText) {
        ((TextView) findViewById(R.id.yxd_title_back)).setText(backText);
        add.setText(addText);
        if (addText.length() > 0) {
            add.setVisibility(View.VISIBLE);
        }
    }

    public View findBaseViewById(int id) {
        return findViewById(id);
    }

    public Activity getActivity() {
        return this;
    }

    public void showErrorMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The server has reset the sign password (code "10000"): the user sets a new one through the
     * SMS-code flow.
     */
    public void showResetPwdDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("重新设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), ChangeSignPasswordActivity.class);
                        intent.putExtra("findSignPs", true);
                        startActivity(intent);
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

    /**
     * Fetches the certificate DN for an application that has no certificate yet and hands the
     * response data to cb; failures are shown with showErrorMsg.
     */
    public void getDN(String applyId, final DNResult cb) {
        HttpManager.getDeviceCertDn(this, applyId, new HttpResListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = gsonUtil.getInstance().json2Bean(result, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    cb.onSuccess(JSON.parseObject(result).getString("data"));
                } else {
                    showErrorMsg(bean != null ? bean.getMessage() : result);
                }
            }

            @Override
            public void onError(String error) {
                showErrorMsg(error);
            }
        });
    }

    public interface DNResult {
        void onSuccess(String result);
    }
}
