/*
 * Gesture lock screen that shows the stored account and sends each drawn pattern to another part
 * of the app to be checked. A detected pattern is turned into a string, passed through
 * Base64Utils.getFromBASE64EncodeStr and then AES.jiami, packed with the account and device id
 * into a JSON message, and broadcast within the package. The verdict comes back as a main_TO_other
 * broadcast, but its details are read from the static RequestConfiger.jsToBean rather than from
 * the intent, so that field must be set before the reply is sent. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.dratetro.DigitalTrust.activity.lock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.LockDataBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.fenmevo.sdk.common.Base64Utils;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;
import com.dratetro.DigitalTrust.utils.update.AES;
import com.dratetro.DigitalTrust.view.lock.LockPatternView;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;

import java.util.List;

public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    private static final String TAG = "LockActivity";

    private TextView topTv;
    private LockPatternView lockPatternView;
    private TextView lockHintText;
    private TextView forgetTv;
    private RelativeLayout lock_back_relat;
    private RelativeLayout title_relat;

    private int lockNumber = 0;

    private List<LockPatternView.Cell> lockPattern;
    /**
     * The null check and the reset in onDestroy keep unregisterReceiver from being called on a
     * receiver that is not registered.
     */
    private MainToBroadcastReceiver mainToReceiver;

    /**
     * Built in initData; the receiver dismisses it if it is showing when a reply arrives.
     */
    private Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_signature_activity);
        lockPatternView = findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        lockHintText = findViewById(R.id.lock_password_hint);
        forgetTv = findViewById(R.id.lock_forget_pw);
        topTv = findViewById(R.id.tv_lock_top);
        lock_back_relat = findViewById(R.id.lock_back);
        title_relat = findViewById(R.id.lock_relat_title);
        forgetTv.setOnClickListener(this);
        initData();
        initBroadCastReceiver();
    }

    private void initData() {

        loadingView = new Dialog(LockActivity.this, R.style.loading_dialog);
        MyWaitingDialog.createCustomDialog(LockActivity.this, loadingView);
        // The account is read from WisdomSharedPreferencesTools under the key "account"; the same
        // key is read again each time a pattern is sent.
        String account = WisdomSharedPreferencesTools.getStorage(this, "account");
        topTv.setText(account);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so the back key cannot
        // dismiss the lock screen and the screen is still on top when the task returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPatternStart() {
        MyLog.e("onPatternStart");
    }

    @Override
    public void onPatternCleared() {
        MyLog.e("onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        MyLog.e("onPatternDetected");
        // The pattern text is not sent as drawn; it goes through both conversions before it is set
        // as the gesture password.
        String patternString = LockPatternView.patternToString(pattern);

        String lockPs = AES.jiami(Base64Utils.getFromBASE64EncodeStr(patternString));
        String DeviceId = DeviceIdUtils.getDeviceID(LockActivity.this);
        String account = WisdomSharedPreferencesTools.getStorage(this, "account");
        LockDataBean dataBean = new LockDataBean();
        dataBean.setLoginName(account);
        dataBean.setFacilityId(DeviceId);
        dataBean.setGesturePassword(lockPs);

        // JsToUtils.JSONCallback takes "0", the description and the bean, and the resulting string
        // is sent as other_flag_message.
        String data = JsToUtils.JSONCallback("0", "验证手势密码", dataBean);
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.Other_BroadcastReceiver);
        // Limiting the broadcast to this package keeps it from reaching other apps.
        intent.setPackage(getPackageName());
        // other_flag true with type 0 marks a verification request; the forget-password path below
        // sends false with type 1 and no message.
        intent.putExtra("other_flag", true);
        intent.putExtra("other_flag_type", 0);
        intent.putExtra("other_flag_message", data);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lock_back:
                finish();
                break;
            case R.id.lock_forget_pw:

                Intent intent = new Intent();
                intent.setAction(RequestConfiger.Other_BroadcastReceiver);
                intent.setPackage(getPackageName());
                intent.putExtra("other_flag", false);
                intent.putExtra("other_flag_type", 1);
                sendBroadcast(intent);
                break;
        }
    }

    final class clearStateRunnable implements Runnable {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    }

    private void initBroadCastReceiver() {
        mainToReceiver = new MainToBroadcastReceiver();
        IntentFilter mainToFilter = new IntentFilter();
        mainToFilter.addAction(RequestConfiger.main_TO_other_BroadcastReceiver);

        // With RECEIVER_NOT_EXPORTED, only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, mainToReceiver, mainToFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainToReceiver != null) {
            unregisterReceiver(mainToReceiver);
            mainToReceiver = null;
        }
    }

    public class MainToBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply dismisses the loading dialog first, whatever its type.
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
            // Only type 0 is handled; a missing extra gives -1, and such a broadcast is otherwise
            // ignored.
            int type = intent.getIntExtra("other_type", -1);
            if (type == 0) {
                if (RequestConfiger.jsToBean != null && RequestConfiger.jsToBean.getParamObj() != null) {
                    JsToBean.ParamObjBean bean = RequestConfiger.jsToBean.getParamObj();
                    String actionType = bean.getType();
                    String actionState = bean.getState();
                    String code = bean.getCode();
                    String msg = bean.getMsg();
                    // Type "1" with state "1" sends a ZGJ_TO_Sign broadcast with flag "-100" and
                    // closes the lock, and type "2" with state "2" only closes it. Any other
                    // combination shows a non-empty msg as a toast and keeps the lock screen open.
                    if(actionType.equals("1")&&actionState.equals("1")){


                        Intent signIntent = new Intent();
                        signIntent.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
                        signIntent.setPackage(getPackageName());
                        signIntent.putExtra("ZGJ_function_sign_flag", "-100");
                        sendBroadcast(signIntent);

                        finish();


                    }else if(actionType.equals("2")&&actionState.equals("2")){

                        finish();


                    } else {

                        if (!StringUtils.isEmpty(msg)) {
                            ToastUtil.show(getApplication(),msg);
                        }

                        if (!StringUtils.isEmpty(code)) {
                            switch (code) {

                                case "A0209":

                                    break;
                                case "A0208":

                                    break;
                                case "A0211":

                                    break;
                            }
                        }
                    }
                }

            }
        }
    }
}
