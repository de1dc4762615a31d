/*
 * Shows the installed version name and asks a remote service whether a newer build exists, then
 * switches between an update button and a download button according to the reply. onCreate binds
 * the views, and initData fills the version label, wires the three buttons, starts the
 * asynchronous check and builds a loading dialog. The reply is parsed into the up field, which the
 * download handler reads later. A tap that comes before the reply arrives finds up null and only
 * shows a toast.
 */
package com.dratetro.DigitalTrust.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.UpdateBean;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.VersionTool;
import com.dratetro.DigitalTrust.utils.update.UpdateUtil;
import com.dratetro.DigitalTrust.utils.update.UpdaterHelper;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;

public class ZGJPlatformUpdate extends AppCompatActivity implements View.OnClickListener {


    private TextView versionTv, updateTv;
    private ImageView backBtn,updateBtn, downloadBtn;
    private LinearLayout updateLin;

    private Dialog loadingView;

    /**
     * Stays null until a reply is parsed; the download click handler reads it.
     */
    private UpdateBean up = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_update);
        initView();
        initData();
    }

    private void initData() {
        // If the version name cannot be read, the error is only printed and the label keeps its
        // layout text.
        try {

            String versionName=VersionTool.getVersionName(this);
            versionTv.setText(versionName);

        } catch (Exception e) {

            e.printStackTrace();

        }

        updateBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // The check runs asynchronously after the buttons are wired, so they can be tapped before
        // any result is in.
        initUpdate();

        loadingView = new Dialog(this, R.style.loading_dialog);
        MyWaitingDialog.createCustomDialog(this, loadingView);


    }

    private void initView() {

        versionTv = findViewById(R.id.tv_about_version);
        updateBtn = findViewById(R.id.btn_about_update);
        downloadBtn = findViewById(R.id.btn_about_download);
        updateTv = findViewById(R.id.tv_about_version_update);
        updateLin = findViewById(R.id.lin_update_info);
        backBtn=findViewById(R.id.img_platform_setting_back);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_about_download:

                // The download starts only when the last parsed reply had version "1"; a null up
                // or any other value falls through to the up-to-date toast.
                if (up != null && up.version.equals("1")) {
                    ToastUtil.show(ZGJPlatformUpdate.this,"正在下载最新版本");
                    // Made unclickable so repeated taps do not start more downloads; only a later
                    // reply with version "1" makes it clickable again.
                    downloadBtn.setClickable(false);
                    UpdaterHelper.upDownFile(ZGJPlatformUpdate.this, up.getVersionUrl1());
                } else {
                    ToastUtil.show(ZGJPlatformUpdate.this,"当前已是最新版");
                }

                break;
            case R.id.btn_about_update:
                // This button is visible only when the reply offered no new version, so it always
                // reports that the app is current.
                ToastUtil.show(ZGJPlatformUpdate.this,"当前已是最新版");

                break;

            case R.id.img_platform_setting_back:

                finish();

                break;
        }
    }


    private void initUpdate() {
        String getUpdate = "https://update.example/checkAuthAndCheckUpgrade";
        // The request data comes from UpdateUtil.getUpdateInfo for this activity, and the result
        // comes back through the GetResult callback.
        AsyncTaskUtils.getUpdateMessage(getUpdate, UpdateUtil.getUpdateInfo(ZGJPlatformUpdate.this),
                new GetResult() {
                    @Override
                    public void getResult(boolean boo, String str) {
                        // When boo is false the screen is left unchanged and up keeps its previous
                        // value.
                        if (boo) {
                            up = UpdateUtil.parsingUpdateData(str);
                            // A code of "0" means the check succeeded. Otherwise msg, already
                            // decoded by parsingUpdateData, is shown as a toast.
                            if (up.code.equals("0")) {
                                if (up.version.equals("1")) {

                                    // Shows the update info row and the new version text, and
                                    // swaps the update button for the download button.
                                    updateLin.setVisibility(View.VISIBLE);
                                    updateBtn.setVisibility(View.GONE);
                                    downloadBtn.setVisibility(View.VISIBLE);
                                    downloadBtn.setClickable(true);
                                    updateTv.setText(up.newVersion);

                                } else {

                                    updateLin.setVisibility(View.GONE);
                                    updateBtn.setVisibility(View.VISIBLE);
                                    downloadBtn.setVisibility(View.GONE);

                                }
                            } else {
                                ToastUtil.show(ZGJPlatformUpdate.this, up.msg);
                            }
                        }

                    }
                });
    }





}
