/*
 * Start screen where the user enters the address of the web app to open. The field is filled from
 * the stored "ipConfig" value, or a built-in address when none is stored. Start sends the trimmed
 * address to LoadAppActivity as "platformUrl" with "isPlatform" true. The settings button opens
 * ZGJPlatformSetting.
 */
package com.dratetro.DigitalTrust.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;

public class ZGJPlatformDesktop extends AppCompatActivity implements View.OnClickListener {

    private Button startBtn;
    private Button settingBtn;
    private EditText serverEdit;



    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_desktop);
        initView();
        initData();
    }

    private void initData() {
        startBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        // The edit field gets this listener, but its id matches no case in onClick, so clicking it
        // does nothing.
        serverEdit.setOnClickListener(this);
    }

    private void initView() {
        startBtn = findViewById(R.id.btn_desktop_start);
        settingBtn = findViewById(R.id.btn_desktop_setting);
        serverEdit = findViewById(R.id.edit_desktop_service);
        // A missing or empty stored value falls back to the default address.
        String ipConfig = WisdomSharedPreferencesTools.getStorage(this, "ipConfig");
        if (TextUtils.isEmpty(ipConfig)) {
            ipConfig = "http://203.0.113.10:8999/app/#/pages/login/login";
        }
        serverEdit.setText(ipConfig);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on every click, though the keyboard case does not use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.lin_all:
                // Hides the keyboard using the clicked view's window token.
                hideSoftInputFromWindow(v);
                break;

            case R.id.btn_desktop_setting:
                intent.setClass(this, ZGJPlatformSetting.class);
                startActivity(intent);
                break;

            case R.id.btn_desktop_start:
                // Trimmed, so a field of only spaces counts as empty. The address is passed on but
                // not stored here.
                String ipConfig = serverEdit.getText().toString().trim();
                if (TextUtils.isEmpty(ipConfig)) {
                    ToastUtil.show(ZGJPlatformDesktop.this, "请填写需要加载服务地址");
                    return;
                }
                intent.setClass(this, LoadAppActivity.class);
                // Marks the launch as coming from this platform screen; LoadAppActivity reads it
                // with platformUrl.
                intent.putExtra("isPlatform", true);
                intent.putExtra("platformUrl", ipConfig);
                startActivity(intent);
                break;
        }
    }

    private void hideSoftInputFromWindow(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard to be hidden with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
