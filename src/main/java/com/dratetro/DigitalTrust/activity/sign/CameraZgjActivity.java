/*
 * Runs one stamping session that joins a camera preview, a Bluetooth seal device driven through
 * AsyncTaskUtils.toZGJControl, and server calls. Session settings come from the static
 * RequestConfiger.jsToBean. Each sign, paging or batch tap first asks the server to count the use,
 * through remote confirmation and a WebSocket when that is enabled. It then unlocks or drives the
 * device and photographs the stamped document. The photo is compressed with Luban, turned into
 * Base64 JSON and uploaded. Fields such as isFront, isTakePhoto, signingType and isBatchSigning
 * carry the state between these callbacks, and cancleSavePhoto returns the screen to idle after
 * every round or failure.
 */
package com.dratetro.DigitalTrust.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.ParsingBean;
import com.dratetro.DigitalTrust.bean.SealBean;
import com.dratetro.DigitalTrust.bean.UPImgRsp;
import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.camera.AnimSpring;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraPreview;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.AlertUtils;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.CountdownTimeUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.utils.RemoteConfirmUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.view.AlertDialogManager;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Every action button is routed to onClick, which dispatches on the view id, so adding a button
 * means registering it in setOnclickListener and adding a case there.
 */
public class CameraZgjActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Result extra key: goBack, the complete dialog and the disconnect dialog set it to true;
     * tokenCancel sets it to false.
     */
    public static final String KEY_IMAGE_FLAG = "result";
    /**
     * isFront is true while the unstamped document is being photographed and false once a stamp
     * has happened or no pre-photo is required. isOverSign picks what the photo-cancel button
     * does: true calls cancleSavePhoto, false calls cancleSignPhoto so only the stamped photo is
     * retaken.
     */
    private boolean isFront = true, isOverSign = true;
    private Camera mCamera;
    private FrameLayout mPreviewLayout;
    /**
     * JPEG bytes from the last takePicture callback; savePhoto consumes them, and both cancel
     * paths set them back to null.
     */
    private byte[] data;
    private LinearLayout mPhotoLayout, mCompleteButton, mPhotoButton, mSignButton, qifengButton, batchButton, overBatchBtn;
    private RelativeLayout mPhotoConfirmLayout;
    private Button takePhotoCancelBtn, takePhotoOkBtn, backBtn;
    /**
     * userTime is the remaining allowance, with -99 turned into 40000 for unlimited seals.
     * userdSignNumber counts the successful count updates in this session and is added to
     * usedTimes for display.
     */
    private int userTime = 0, userdSignNumber = 0;
    /**
     * True when the parameter photoGraph is "1"; the sign buttons then stay hidden until a photo
     * of the unstamped document has been uploaded.
     */
    private boolean isPrepareTakePhoto = false;
    private RelativeLayout rlCameraTip;
    private TextView tvCameraTip, tvPhotoHintBtn, tvSealName, tvAvailableNumber, tvUsedNumber, tvCanQifengSign;
    private RadioButton autoCheck, manualCheck;
    /**
     * isAutoTakePhoto starts from defaultCamera == "2" and is overwritten by the radio choice on
     * each sign tap. isFirstSign drives the wording and outcome of the disconnect dialog.
     * isBatchSigning is true from a batch start until the over button. batchSigned is false
     * between a batch unlock and the next stamp reported by the device.
     */
    private boolean isAutoTakePhoto = true, isCanQifengSign = false, isCanBatchSign = false, isRemoteConfirmSign = false,
            isCanPause = false, isFirstSign = true, isBatchSigning = false, batchSigned = true;
    /**
     * signingType is 0 for a plain stamp, 1 for qifeng, 2 for batch and -1 after a reset, so a
     * late device callback then matches no case in aotoZgj. qifengSignTime is the device timing in
     * seconds, taken from crossTime.
     */
    private int signingType = 0, qifengSignTime = 0;
    /**
     * Set from the "isAuto" intent extra and replaced per seal in resetData. When true, toSeal
     * takes the command-23 path and the batch button may be shown.
     */
    public boolean isAuto = false;
    /**
     * Only the size is read. postPhoto adds one placeholder per successful upload, and a non-empty
     * list makes cancleSavePhoto show the complete button and the continue-photo label.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    private ZGJToSignBroadcastReceiver toSignReceiver;
    /**
     * All of these come from jsToBean.getParamObj() in initData; the update URL and id serve the
     * count update and the remote-confirm calls.
     */
    private String deviceCode, updateSealCountUrl, updateSealCountId, webSocketUrl,
            remoteUserName, replenishState, uploadUrl;
    private JsToBean signJsToBean;
    private AlertView showAlert = null;
    /**
     * The auto-capture countdown built in toTakePhoto; cancelTime stops it on destroy.
     */
    private CountDownTimer downTimer;
    /**
     * When the tap focus finishes, whether or not it succeeded, the focus flag and rectangle are
     * cleared and the pending 3-second timeout runnable is removed so its toast does not fire
     * afterwards.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };
    private OverCameraView mOverCameraView;
    /**
     * Blocks a new tap-to-focus while one is pending; it is cleared by the focus callback or by
     * the timeout runnable.
     */
    private boolean isFoucing;
    /**
     * Busy guard shared by the sign, paging, batch, photo and complete buttons. It is set when a
     * sign or photo starts and cleared by both cancel paths and just before an automatic capture.
     */
    private boolean isTakePhoto = false;
    private Runnable mRunnable;
    /**
     * Set by the device handBack callback; autoLoction only acts while it is true and clears it
     * when the status is "1", so one hand-back allows one stamp callback.
     */
    private boolean isHandBack = false;
    private long startTime = 0L;
    private int usedTimes = 0;
    /**
     * plStatus is set when the batch over button is pressed before any stamp; the next stamp in
     * aotoZgj then resets the screen. stopTime ends the 60-second loop in startTime and is set by
     * the receiver and by the timeout itself.
     */
    private boolean plStatus = false, stopTime = false;
    /**
     * Message code that the startTime thread sends to timeHandler once 60 seconds pass without a
     * stop.
     */
    private int stampBefore_fail = 1001;
    /**
     * Created on the UI thread, so handleMessage runs there. The timeout closes the loading view,
     * marks stopTime so the counter cannot fire twice, resets the screen and shows a network
     * toast.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == stampBefore_fail) {
                if (loadingView.isShowing()) {
                    loadingView.dismiss();
                }
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity.this, "响应超时，请检查网络");
            }
        }
    };
    /**
     * The remote-confirm wait dialog or lock dialog; dismissed on destroy.
     */
    private AlertDialog waitSignDialog = null;
    private AlertView againShow;
    /**
     * The JSON of the last failed upload, kept so the retry button resends the same body.
     */
    private String againJson;
    /**
     * Socket that waits for the remote confirmation result; clearSocket cancels it.
     */
    private WebSocket remoteSocket;

    /**
     * Holds the activity weakly so messages still queued after destroy cannot keep it alive. It
     * also carries the focus-timeout runnable, and onDestroy clears all its callbacks.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CameraZgjActivity> mActivity;

        public MyHandler(CameraZgjActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraZgjActivity activity = mActivity.get();
            if (activity != null) {
                // Message 12 comes from onStop and closes any dialog held by AsyncTaskUtils.
                if (msg.what == 12) {
                    AsyncTaskUtils.dismissDialog();
                }
            }
        }
    }

    private MyHandler mHandler;

    /**
     * The order matters: initView must run before initData, because initData and initViewData
     * write into the views, and the device listener is set before the buttons can be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new MyHandler(this);
        // 自动签章
        setContentView(R.layout.activity_camre_auto_zhiyin_layout);
        isAuto = getIntent().getBooleanExtra("isAuto", false);
        MyLog.e("===============" + getClass().getSimpleName() + "================:" + isAuto);
        initView();
        initData();
        initSealDevice();
        initBroadCastReceiver();
        setOnclickListener();
    }

    /**
     * The receiver is registered not exported, so other apps cannot send ZGJ_TO_Sign broadcasts to
     * it; onDestroy unregisters it.
     */
    private void initBroadCastReceiver() {
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        ContextCompat.registerReceiver(this, toSignReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads every session option from the shared jsToBean. The flag getters are compared with
     * .equals, so each must be non-null or a NullPointerException is thrown here.
     */
    private void initData() {
        // The connection is taken as live on entry; every sign button checks this global before
        // talking to the device.
        RequestConfiger.linkBlueConnection = true;
        // The MAC address is replaced only when the parameters carry one, otherwise the earlier
        // value is kept.
        if (!TextUtils.isEmpty(RequestConfiger.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = RequestConfiger.jsToBean.getParamObj().getMacAddress();
        }
        deviceCode = getDeviceCode(RequestConfiger.jsToBean);
        updateSealCountUrl = RequestConfiger.jsToBean.getParamObj().getUrl();
        updateSealCountId = RequestConfiger.jsToBean.getParamObj().getId();
        webSocketUrl = RequestConfiger.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = RequestConfiger.jsToBean.getParamObj().getRemoteUserName();
        replenishState = RequestConfiger.jsToBean.getParamObj().getReplenishState();
        uploadUrl = RequestConfiger.jsToBean.getParamObj().getUploadUrl();
        MyLog.e("============uploadUrl=============:" + uploadUrl);
        MyLog.e("============updateSealCountUrl=========:" + updateSealCountUrl);
        isPrepareTakePhoto = RequestConfiger.jsToBean.getParamObj().getPhotoGraph().equals("1");
        isAutoTakePhoto = RequestConfiger.jsToBean.getParamObj().getDefaultCamera().equals("2");
        isCanBatchSign = RequestConfiger.jsToBean.getParamObj().getLongRangeSign().equals("1");
        isCanQifengSign = RequestConfiger.jsToBean.getParamObj().getIfCross().equals("1");
        isRemoteConfirmSign = RequestConfiger.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = RequestConfiger.jsToBean.getParamObj().getIfPause().equals("1");
        signJsToBean = RequestConfiger.jsToBean;
        MyLog.e("===============" + isRemoteConfirmSign + "================:" + isRemoteConfirmSign);
        usedTimes = RequestConfiger.jsToBean.getParamObj().getUsedTimes();
        userTime = RequestConfiger.jsToBean.getParamObj().getUseTimes();
        qifengSignTime = RequestConfiger.jsToBean.getParamObj().getCrossTime();
        initViewData();
        mCompleteButton.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);
        // With a required pre-photo only the photo button shows, and the sign buttons appear once
        // batchShow runs after that upload. Without it isFront becomes false, so the first photo
        // counts as the stamped document.
        if (isPrepareTakePhoto) {
            tvCameraTip.setText("请拍摄待盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.GONE);
            qifengButton.setVisibility(View.GONE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            tvCameraTip.setText("");
            isFront = false;
            mPhotoButton.setVisibility(View.GONE);
        }
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
        // When automatic capture is not allowed, the auto radio is hidden and manual is checked,
        // so getTakePhotoMode always reads false.
        if (!isAutoTakePhoto) {
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
            manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
        }
        // Batch signing is only offered in isAuto mode.
        if (!isAuto) {
            batchButton.setVisibility(View.GONE);
        }
        // Only recolours the two radio labels; the mode itself is read later in getTakePhotoMode.
        autoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    manualCheck.setTextColor(getResources().getColor(R.color.white));
                } else {
                    manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    autoCheck.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Shows the seal name and counters, then lets qifengShow and batchShow decide which sign
     * buttons appear.
     */
    private void initViewData() {

        tvSealName.setText(sealName);
        // -99 marks an unlimited seal. It becomes 40000 so the decrement in updateCountAfter stays
        // positive, while the label "无限制" stops that number from being shown.
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText(userTime + "");
        }
        tvUsedNumber.setText(usedTimes + "");
        dataBeanList = new ArrayList<>();
        qifengShow();
        batchShow();
    }

    /**
     * A fresh preview and overlay are built on every resume, because onPause removes them and
     * releases the camera. The overlay is added second so it sits above the preview and receives
     * focus drawing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws if the camera is unavailable; the permission is requested in startMe
        // before launch.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraPreview mPreview = new CameraPreview(this, mCamera, mPreviewLayout);
        // 实例化透明View,用于拦截触摸事件
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mPreview);
        mPreviewLayout.addView(mOverCameraView);
    }

    /**
     * Releasing the camera here sets mCamera to null, which toTakePhoto and cancleSavePhoto check
     * before touching it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPreviewLayout.removeAllViews();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The camera, phone state and storage permissions are requested first, and the activity starts
     * only if all are granted; on denial nothing happens. RequestConfiger.isQunjie switches to
     * CameraAutoQunActivity, and the caller gets the result under requestCode.
     */
    public static void startMe(final Activity activity, final boolean isAuto, final int requestCode) {
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent1 = new Intent(activity, RequestConfiger.isQunjie ?
                                    CameraAutoQunActivity.class : CameraZgjActivity.class);
                            intent1.putExtra("isAuto", isAuto);
                            activity.startActivityForResult(intent1, requestCode);
                        }
                    }
                });
    }

    private void setOnclickListener() {
        mCompleteButton.setOnClickListener(this);
        mSignButton.setOnClickListener(this);
        qifengButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        overBatchBtn.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        takePhotoOkBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        takePhotoCancelBtn.setOnClickListener(this);
    }

    /**
     * A touch down starts tap-to-focus at the touch point unless a focus is already pending. The
     * 3-second runnable clears the state if the camera never answers. With no camera or during a
     * capture no focus request is made, but isFoucing still stays true until that runnable runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            if (null != mCamera && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }
            mRunnable = () -> {
                Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only handBack and autoLoction act. handBack arms isHandBack, and the next autoLoction with
     * content "01" either starts aotoZgj (status "1") or feifaZgj (any other status). The other
     * callbacks are empty.
     */
    private void initSealDevice() {
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoLoction(String json) {
                MyLog.e("autoLoction：" + json);
                if (isHandBack) {
                    // fastjson can return null for an empty payload, hence the null check before
                    // reading the fields.
                    ZGJBean bean = JSON.parseObject(json, ZGJBean.class);
                    if (bean != null && TextUtils.equals(bean.getContent(), "01")) {
                        if (TextUtils.equals(bean.getStatus(), "1")) {
                            isHandBack = false;
                            aotoZgj();

                        } else {
                            feifaZgj();
                        }
                    }
                }
            }

            @Override
            public void automaticMove(String json) {

            }

            @Override
            public void automaticStatic(String json) {

            }

            @Override
            public void autoStamp(String json) {

            }

            @Override
            public void sealIllegalUse(String json) {

            }

            @Override
            public void tiltGive(String json) {

            }

            @Override
            public void handBack(int sealStatus, String sealType) {
                MyLog.e("盖章：handBack:" + sealStatus + " " + sealType);
                isHandBack = true;
            }
        });
    }

    /**
     * Reports a failed stamp to listeners with the message "非法盖章" and returns the screen to idle.
     */
    private void feifaZgj() {
        MyLog.e("===feifaZgj====");
        Intent toSignIntent = new Intent();
        toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        toSignIntent.putExtra("ZGJ_flag", false);
        toSignIntent.putExtra("ZGJ_flag_type", 0);
        toSignIntent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        sendBroadcast(toSignIntent);
        cancleSavePhoto();
    }

    /**
     * Nulling the field keeps a second call harmless.
     */
    private void cancelTime() {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    /**
     * Enables or disables the four sign and photo buttons together.
     */
    private void setButtonClick(boolean isClick) {
        qifengButton.setEnabled(isClick);
        mPhotoButton.setEnabled(isClick);
        mSignButton.setEnabled(isClick);
        batchButton.setEnabled(isClick);
    }

    /**
     * Success broadcast of type 0 whose message text is supplied by the caller.
     */
    private void sendZGJBroadcastReceiver(String message) {
        Intent toSignIntent = new Intent();
        toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        toSignIntent.putExtra("ZGJ_flag", true);
        toSignIntent.putExtra("ZGJ_flag_type", 0);
        toSignIntent.putExtra("ZGJ_flag_mesaage", message);
        sendBroadcast(toSignIntent);
    }

    /**
     * Reacts to a stamp reported by the device. It first broadcasts the current timestamp, then
     * acts on signingType. Types 0 and 1 start the photo countdown, and type 1 also broadcasts
     * "成功". Type 2 marks the stamp as done: during a batch it asks the server to count the next
     * use, and after an early over press (plStatus) it resets the screen.
     */
    private void aotoZgj() {
        // 注意，在回调方法里不要去做更新 UI 等操作，因为此时是在子线程，做 UI 操作会抛出异常
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendZGJBroadcastReceiver(new Timestamp(System.currentTimeMillis()).toString());
                isFirstSign = false;
                rlCameraTip.setVisibility(View.VISIBLE);
                isFront = false;
                switch (signingType) {
                    case 0:
                        isTakePhoto = false;
                        toTakePhoto();
                        break;
                    case 1:
                        sendZGJBroadcastReceiver("成功");
                        isTakePhoto = false;
                        toTakePhoto();
                        break;
                    case 2:
                        batchSigned = true;
                        if (isBatchSigning) {
                            // Each stamp in a batch is counted separately; with remote
                            // confirmation on, this call goes through confirmation again because
                            // both last arguments are true.
                            toUpdateSealCount(2, 0, 0, true, true);
                        } else {
                            isTakePhoto = false;
                            MyLog.e("plStatus:" + plStatus);
                            if (plStatus) {
                                cancleSavePhoto();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends command 20 and passes the result to the web page through JsToUtils, with "0" for
     * success and "1" for failure.
     */
    private void lockZGJ() {
        AsyncTaskUtils.toZGJControl(20, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                if (flag) {
                    JsToUtils.androidToJs("0", "锁章成功", "");
                } else {
                    JsToUtils.androidToJs("1", "锁章失败", "");
                }
            }
        });
    }

    /**
     * In isAuto mode the device timing is set first (qifengSignTime, or 4 when it is 0 or
     * negative), then command 23 is sent and the tip tells the user to stamp by hand. The photo
     * starts later, when autoLoction calls aotoZgj. Otherwise toSealAuto drives the device
     * directly.
     */
    private void toSeal() {
        if (isAuto) {
            AsyncTaskUtils.setSignTime(qifengSignTime > 0 ? qifengSignTime : 4);
            AsyncTaskUtils.toZGJControl(23, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean flag, ZGJBean bean) {
                    MyLog.e(flag ? "解锁成功" : "解锁失败");
                    if (flag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (signingType) {
                                    case 0:
                                        tvCameraTip.setText("设备已解锁，请手动完成盖章");
                                        break;
                                    case 1:
                                        tvCameraTip.setText("设备已解锁，请手动完成骑缝盖章");
                                        break;
                                    // For a batch, the over button appears and batchSigned becomes
                                    // false, so pressing over before any stamp goes to connZGJ
                                    // instead of finishing.
                                    case 2:
                                        tvCameraTip.setText("设备已解锁，请手动完成批量盖章");
                                        overBatchBtn.setVisibility(View.VISIBLE);
                                        batchSigned = false;
                                        mSignButton.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        });
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText("解锁失败，超时时间设置异常");
                    }
                }
            });
        } else {
            toSealAuto();
        }


    }

    /**
     * Sends command 4 and broadcasts its outcome with the device's content text. On success the
     * photo countdown starts at once; on failure the device message is shown and the screen is
     * reset.
     */
    private void toSealAuto() {
        AsyncTaskUtils.toZGJControl(4, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                mSignButton.setVisibility(View.GONE);
                Intent toSignIntent = new Intent();
                toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                toSignIntent.putExtra("ZGJ_flag", flag);
                toSignIntent.putExtra("ZGJ_flag_type", 0);
                toSignIntent.putExtra("ZGJ_flag_mesaage", bean.getContent());
                sendBroadcast(toSignIntent);
                if (flag) {
                    isFirstSign = false;
                    rlCameraTip.setVisibility(View.VISIBLE);
                    isFront = false;
                    isTakePhoto = false;
                    toTakePhoto();
                } else {
                    ToastUtil.show(getBaseContext(), bean.getContent());
                    cancleSavePhoto();
                }
            }
        });
    }

    /**
     * Returns the screen to idle through cancleSavePhoto.
     */
    private void showZGJControlMessage(String content) {
        cancleSavePhoto();
    }

    /**
     * Chains command 25 and then command 26. The caller gets true once 26 answers, whatever 26
     * returned. If 25 fails, its result and bean are passed straight through.
     */
    private void toZGJControl(AsyncTaskUtils.GetZGJResult getZGJResult) {
        AsyncTaskUtils.toZGJControl(25, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                if (flag) {
                    AsyncTaskUtils.toZGJControl(26, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean flag, ZGJBean bean) {
                            getZGJResult.getResult(true, bean);
                        }
                    });
                } else {
                    getZGJResult.getResult(flag, bean);
                }
            }
        });

    }


    /**
     * Sets the timing to qifengSignTime with no fallback, runs the 25/26 chain, then unlocks with
     * command 23. No countdown is started here; the photo follows from the device's stamp callback
     * through aotoZgj with signingType 1.
     */
    private void toQifengSeal() {
        AsyncTaskUtils.setSignTime(qifengSignTime);
        toZGJControl(new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                if (flag) {
                    AsyncTaskUtils.toZGJControl(23, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean flag, ZGJBean bean) {
                            mSignButton.setVisibility(View.GONE);
                            if (flag) {
                                tvCameraTip.setText("设备已解锁，请手动完成盖章");
                                isFront = false;
                                rlCameraTip.setVisibility(View.VISIBLE);
                                isFirstSign = false;
                                isTakePhoto = false;
                            } else {
                                cancleSavePhoto();
                                showZGJControlMessage(bean.getContent());
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    showZGJControlMessage(bean.getContent());
                }
            }
        });
    }

    /**
     * Sends command 6, broadcasts its outcome, and on success counts down qifengSignTime seconds
     * in the tip. For example, with 10 the tip shows 10 down to 0, and the "0" update starts the
     * capture.
     */
    private void toQifengSealAuto() {
        AsyncTaskUtils.setSignTime(qifengSignTime);
        AsyncTaskUtils.toZGJControl(6, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                mSignButton.setVisibility(View.GONE);
                Intent successToSignIntent = new Intent();
                successToSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                successToSignIntent.putExtra("ZGJ_flag", flag);
                successToSignIntent.putExtra("ZGJ_flag_type", 0);
                successToSignIntent.putExtra("ZGJ_flag_mesaage", bean.getContent());
                sendBroadcast(successToSignIntent);
                if (flag) {
                    isFront = false;
                    rlCameraTip.setVisibility(View.VISIBLE);
                    isFirstSign = false;
                    tvCameraTip.setText("请在" + qifengSignTime + "秒内完成骑缝盖章...");
                    CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                        @Override
                        public void getResult(boolean flag, String time) {
                            // Only updates with flag false are used; the capture is tied to the
                            // time text reaching "0".
                            if (!flag) {
                                tvCameraTip.setText("请在" + time + "秒内完成骑缝盖章...");
                                if (time.equals("0")) {
                                    isTakePhoto = false;
                                    toTakePhoto();
                                }
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    ToastUtil.show(getBaseContext(), bean.getContent());
                }
            }
        });
    }

    /**
     * If the activity is no longer active, the user is asked to photograph by hand instead of
     * starting a timer.
     */
    private void toTakePhoto() {
        if (!isActive()) {
            tvCameraTip.setText("请拍摄已盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            return;
        }
        if (isAutoTakePhoto) {
            // A 6000 ms timer with 1000 ms ticks. A tick at 5990 ms shows 5, and a last tick under
            // 1000 ms shows the "about to capture" text because the integer division gives 0.
            downTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long time = millisUntilFinished / 1000;
                    if (time > 0) {
                        tvCameraTip.setText("盖章成功!\n请将摄像头对准已盖章文件\n" + time + " 秒后即将自动拍摄照片");
                    } else {
                        tvCameraTip.setText("即将自动拍照...");
                    }
                }

                @Override
                public void onFinish() {
                    tvCameraTip.setText("");
                    // The camera is null after onPause, so the capture falls back to the manual
                    // photo button.
                    if (mCamera == null) {
                        tvCameraTip.setText("请拍摄已盖章文件");
                        mPhotoButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // cancel() after takePicture keeps this timer from running again.
                    takePhoto();
                    cancel();
                }
            };
            downTimer.start();
        } else {
            tvCameraTip.setText("请拍摄已盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requires an open camera. Only the JPEG callback is used; it stores the bytes and stops the
     * preview, which both cancel paths restart.
     */
    private void takePhoto() {
        loadingView.show();
        mCamera.takePicture(null, null, null, (data, camera) -> {
            this.data = data;
            mCamera.stopPreview();
            toCofirmPhoto();
        });
    }


    /**
     * A photo of the unstamped document always needs confirmation. A stamped photo is saved at
     * once in auto mode. In manual mode isOverSign becomes false, so cancel retakes only the
     * stamped photo and does not reset the signing.
     */
    private void toCofirmPhoto() {
        if (loadingView.isShowing()) {
            loadingView.dismiss();
        }
        if (isFront) {
            tvCameraTip.setText("确认使用此图片吗？");
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        } else {
            if (isAutoTakePhoto) {
                savePhoto();
            } else {
                isOverSign = false;
                tvCameraTip.setText("确认使用此图片吗？");
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The central reset after success, failure or cancel: restores buttons and tips for the
     * current isFront, clears the photo bytes and busy flag, sets signingType to -1, ends any
     * batch, unlocks the mode radios and restarts the preview.
     */
    private void cancleSavePhoto() {
        mSignButton.setClickable(true);
        if (isFront) {
            mPhotoButton.setVisibility(View.VISIBLE);
            tvCameraTip.setText("请拍摄待盖章文件");
            rlCameraTip.setVisibility(View.VISIBLE);
        } else {
            mPhotoButton.setVisibility(View.GONE);
            tvCameraTip.setText("");
        }
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        // These two run before the list check below, so that branch can still override which
        // buttons are visible.
        qifengShow();
        batchShow();
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120, 360f);
        data = null;
        isTakePhoto = false;
        // Once at least one upload has succeeded the complete button is offered, except while the
        // unstamped document is still being photographed in pre-photo mode.
        if (dataBeanList.size() > 0) {
            if (isPrepareTakePhoto && isFront) {
                mCompleteButton.setVisibility(View.GONE);
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
            }
            tvPhotoHintBtn.setText("继续拍照");
            batchButton.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        } else {
            tvPhotoHintBtn.setText("拍照");
            mCompleteButton.setVisibility(View.GONE);
            if (isPrepareTakePhoto == true) {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.GONE);
                overBatchBtn.setVisibility(View.GONE);
            }
        }
        // -1 matches no case in aotoZgj, so a late device callback after a reset starts no
        // capture.
        signingType = -1;
        isBatchSigning = false;
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);
        // The preview is restarted only when the activity is active and the camera is held,
        // because takePhoto stopped it.
        if (isActive && mCamera != null) {
            mCamera.startPreview();
        }
        // 允许中断时，重置返回按钮
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fixes the capture mode for this round from the radio and locks both radios until
     * cancleSavePhoto unlocks them.
     */
    private void getTakePhotoMode() {
        isAutoTakePhoto = autoCheck.isChecked();
        tvPhotoHintBtn.setText("拍照");
        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
    }

    /**
     * Switches to another seal from the list. An empty serial or no remaining uses is refused with
     * a toast. The same device while still connected only resets the data when the seal id
     * differs. Any other device resets the data, shows loading, sends command -1 and then
     * reconnects to the new MAC through connection().
     */
    private void connBLE(SealBean.SealData data) {
        if (StringUtils.isEmpty(data.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        if (data.getSurplusTimes() <= 0) {
            ToastUtil.show(getApplicationContext(), "您的授权盖章次数已用完！");
            return;
        }
        if (data.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(data.getSealId())) {
                resetData(data);
            }
            return;
        }
        resetData(data);
        showLoading();
        AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                RequestConfiger.macAddress = data.getInstrumentSn();
                connection();
            }
        });
    }

    /**
     * Loads the chosen seal's mode, counters and identity. Counters and flags return to their
     * start values, and it ends in cancleSavePhoto so the buttons follow the new isAuto.
     */
    private void resetData(SealBean.SealData data) {
        photoSucCount = 0;
        isFront = true;
        isFirstSign = true;
        isBatchSigning = false;
        batchSigned = true;
        isTakePhoto = false;
        isAuto = data.isZGJAuto();
        deviceCode = data.getManufacturerCode();
        userdSignNumber = 0;
        sealName = data.getSealName();
        sealId = data.getSealId();
        stopTime = false;
        userTime = data.getSurplusTimes();
        usedTimes = data.getUsedTimes();
        RequestConfiger.macAddress = data.getInstrumentSn();
        isOverSign = true;
        plStatus = false;
        tvSealName.setText(sealName);
        // The same -99 unlimited rule as in initViewData.
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText(userTime + "");
        }
        tvUsedNumber.setText(usedTimes + "");
        dataBeanList = new ArrayList<>();
        cancleSavePhoto();
    }

    /**
     * All taps are debounced by ClickTimeUtils; a tap that is too fast shows a toast and does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(CameraZgjActivity.this, "请勿过快频繁操作");
            return;
        }
        switch (view.getId()) {
            case R.id.to_switch:
                // The seal list is requested, and the chosen entry goes to connBLE.
                getSealList(new DialogSubmitListener() {
                    @Override
                    public void onItemSelected(SealBean.SealData data) {
                        connBLE(data);
                    }
                });
                break;
            // Plain stamp: the chain runs toUpdateSealCount, updateCountAfter, then toSeal.
            // getTakePhotoMode runs before the busy check, so the radios are locked even when the
            // tap is ignored.
            case R.id.to_sign_button:
                getTakePhotoMode();
                if (isTakePhoto) {
                    return;
                }
                if (RequestConfiger.linkBlueConnection) {
                    MyLog.e("userdSignNumber->:" + userdSignNumber + " " + "userTime->:" + userTime);
                    signingType = 0;
                    tvPhotoHintBtn.setText("拍照");
                    dismissBtn();
                    isTakePhoto = true;
                    toUpdateSealCount(0, 0, 0, true, true);
                } else {
                    showOverSign();
                }
                break;
            // Paging tap: the same chain with type 1, showing loading and an unlocking tip;
            // updateCountAfter then picks toQifengSeal or toQifengSealAuto.
            case R.id.to_paging_sign_button:
                getTakePhotoMode();
                if (isTakePhoto) return;
                if (RequestConfiger.linkBlueConnection) {
                    signingType = 1;
                    tvPhotoHintBtn.setText("拍照");
                    tvCameraTip.setText("印控仪解锁中...");
                    dismissBtn();
                    isTakePhoto = true;
                    loadingView.show();
                    toUpdateSealCount(1, 0, 0, true, true);
                } else {
                    showOverSign();
                }
                break;
            // Batch start: the device manager is put into batch mode and the first use is counted;
            // every later stamp is counted from aotoZgj while isBatchSigning stays true.
            case R.id.to_batch_sign_button:
                if (isTakePhoto) return;
                if (RequestConfiger.linkBlueConnection) {
                    if (isCanQifengSign) {
                        qifengButton.setVisibility(View.GONE);
                    }
                    dismissBtn();
                    isTakePhoto = true;
                    signingType = 2;
                    loadingView.show();
                    isBatchSigning = true;
                    TTCBLEManage.getInstance().setBatch(true);
                    toUpdateSealCount(2, 0, 0, true, true);
                } else {
                    showOverSign();
                }

                break;
            // Ends a batch. If the last unlock was already used (batchSigned), the screen resets.
            // Otherwise the device is unlocked again, and plStatus makes the next stamp reset the
            // screen.
            case R.id.to_batch_sign_over_button:
                if (RequestConfiger.linkBlueConnection) {
                    isBatchSigning = false;
                    signingType = 2;
                    if (batchSigned) {
                        plStatus = false;
                        cancleSavePhoto();
                    } else {
                        connZGJ();
                        plStatus = true;
                        tvCameraTip.setText("设备已解锁，请手动完成盖章\n您还未盖章，请盖章后重试当前操作");
                    }
                } else {
                    showOverSign();
                }
                break;
            // Manual capture; isTakePhoto is set after the request so a second tap is ignored.
            case R.id.take_photo_button:
                if (isTakePhoto) return;
                takePhoto();
                isTakePhoto = true;
                break;
            // The confirmation layout is made invisible rather than gone while the upload runs.
            case R.id.btn_take_photo_ok:
                mPhotoConfirmLayout.setVisibility(View.INVISIBLE);
                loadingView.show();
                savePhoto();
                break;
            case R.id.btn_take_photo_cancel:
                if (isOverSign) {
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }
                break;
            // Blocked while busy; confirming returns RESULT_OK with the flag true.
            case R.id.complete_button:
                if (isTakePhoto) return;
                new AlertView("提示", "确定结束盖章", "取消", null, new String[]{"确定"}, this,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != AlertView.CANCELPOSITION) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(KEY_IMAGE_FLAG, true);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                }).show();
                break;
            // Only shown when pausing is allowed; confirming goes through goBack, which also sends
            // the device command.
            case R.id.btn_sign_back:
                AlertUtils.showAlertMsg(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int result) {
                        if (result != AlertView.CANCELPOSITION) {
                            goBack();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Works like the isAuto path of toSeal but also reports unlock success or failure to the web
     * page. For a batch it runs the 25/26 chain before showing the over button again and clearing
     * batchSigned.
     */
    private void connZGJ() {
        AsyncTaskUtils.setSignTime(qifengSignTime > 0 ? qifengSignTime : 4);
        AsyncTaskUtils.toZGJControl(23, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                JsToUtils.androidToJs(flag ? "0" : "1", flag ? "解锁成功" : "解锁失败" , "");
                MyLog.e(flag ? "解锁成功" : "解锁失败");
                if (flag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (flag) {
                                switch (signingType) {
                                    case 0:
                                        tvCameraTip.setText("设备已解锁，请手动完成盖章");
                                        break;
                                    case 1:
                                        tvCameraTip.setText("设备已解锁，请手动完成骑缝盖章");
                                        break;
                                    case 2:
                                        tvCameraTip.setText("设备已解锁，请手动完成批量盖章");
                                        toZGJControl(new AsyncTaskUtils.GetZGJResult() {
                                            @Override
                                            public void getResult(boolean flag, ZGJBean bean) {
                                                if (flag) {
                                                    overBatchBtn.setVisibility(View.VISIBLE);
                                                    batchSigned = false;
                                                    mSignButton.setVisibility(View.GONE);
                                                } else {
                                                    tvCameraTip.setText(bean.getContent());
                                                }
                                            }
                                        });
                                        break;
                                }
                            } else {
                                cancleSavePhoto();
                                tvCameraTip.setText("启动失败");
                            }
                        }
                    });
                } else {
                    cancleSavePhoto();
                    tvCameraTip.setText("解锁失败，超时时间设置异常");
                }
            }
        });
    }

    /**
     * Returns isStopBack true; the activity closes only after finishSign's device command answers.
     */
    protected void goBack() {
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        finishSign();
    }

    private void initView() {
        findViewById(R.id.to_switch).setOnClickListener(this);
        // The seal-switch button is hidden when isSealCount() is true.
        if (isSealCount()) {
            findViewById(R.id.to_switch).setVisibility(View.GONE);
        }
        tvSealName = findViewById(R.id.tv_sealName);
        mCompleteButton = findViewById(R.id.complete_button);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoConfirmLayout = findViewById(R.id.take_photo_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        mSignButton = findViewById(R.id.to_sign_button);
        qifengButton = findViewById(R.id.to_paging_sign_button);
        batchButton = findViewById(R.id.to_batch_sign_button);
        overBatchBtn = findViewById(R.id.to_batch_sign_over_button);
        takePhotoCancelBtn = findViewById(R.id.btn_take_photo_cancel);
        takePhotoOkBtn = findViewById(R.id.btn_take_photo_ok);
        backBtn = findViewById(R.id.btn_sign_back);
        rlCameraTip = findViewById(R.id.camera_tip);
        tvCameraTip = findViewById(R.id.camera_tip_tv);
        tvPhotoHintBtn = findViewById(R.id.tv_take_photo_hint);
        tvUsedNumber = findViewById(R.id.auto_used_number);
        tvAvailableNumber = findViewById(R.id.auto_remain_number);
        tvCanQifengSign = findViewById(R.id.auto_can_qifeng_sign);
        autoCheck = findViewById(R.id.rb_auto_take_photo);
        manualCheck = findViewById(R.id.rb_manual_take_photo);
    }

    /**
     * Hides every action button while a server or device request is running; cancleSavePhoto or
     * cancleSignPhoto brings them back.
     */
    private void dismissBtn() {
        mPhotoButton.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
    }

    /**
     * getSaveFile writes the bytes to a file path. The file is decoded, rotated by 0 and written
     * back, then compressed by Luban into a .nomedia folder. The result is Base64 encoded, wrapped
     * in a DataBean with the apply and seal ids, turned into JSON and uploaded. A failure at any
     * step resets through cancleSavePhoto for the unstamped photo or cancleSignPhoto for the
     * stamped one.
     */
    private void savePhoto() {
        AsyncTaskUtils.getSaveFile(loadingView, data, (flag, result) -> {
            if (flag) {
                Bitmap bMap = BitmapFactory.decodeFile(result);
                bMap = CameraBitmapUtils.setTakePicktrueOrientation(0, bMap);
                CameraBitmapUtils.saveBitmap(bMap, result);
                Luban.with(this)
                        .load(result)
                        .ignoreBy(2048)
                        .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                // 压缩开始前调用，可以在方法内启动 loading UI
                                loadingView.show();
                            }

                            @Override
                            public void onSuccess(int index, File file) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                loadingView.dismiss();
                                // 删除原图
                                AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                    @Override
                                    public void getResult(boolean flag, String base64String) {
                                        if (flag) {
                                            // The suffix is everything after the first dot of the
                                            // compressed file name: "123.jpg" gives "jpg", but
                                            // "a.b.jpg" would give "b.jpg".
                                            AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(isFront, file.getName().substring(file.getName().indexOf(".") + 1),
                                                    file.getName(), base64String);
                                            bean.setApplyCode(applyCode);
                                            bean.setSealId(sealId);
                                            bean.setReplenishState(signJsToBean.getParamObj().getReplenishState());
                                            bean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                            AsyncTaskUtils.beanToJSON(loadingView, bean, new AsyncTaskUtils.GetBase64String() {
                                                @Override
                                                public void getResult(boolean flag, String jsonString) {
                                                    if (flag) {
                                                        // 上传图片
                                                        postPhoto(jsonString);
                                                    } else {
                                                        ToastUtil.show(CameraZgjActivity.this, jsonString + ",请补拍重试");
                                                        cancleSignPhoto();
                                                    }
                                                }
                                            });
                                        } else {
                                            ToastUtil.show(CameraZgjActivity.this, "此照片处理异常请重试");
                                            cancleSavePhoto();
                                        }
                                    }
                                });
                            }

                            // On a compression error the loading view is closed and the photo is retaken.
                            @Override
                            public void onError(int index, Throwable e) {
                                // 当压缩过程出现问题时调用
                                // 关闭 loading UI
                                if (loadingView.isShowing()) {
                                    loadingView.dismiss();
                                }
                                ToastUtil.show(CameraZgjActivity.this, "此照片处理异常请重试");
                                if (isFront) {
                                    cancleSavePhoto();
                                } else {
                                    cancleSignPhoto();
                                }
                            }
                        }).launch();
            } else {
                if (loadingView.isShowing()) {
                    loadingView.dismiss();
                }
                ToastUtil.show(CameraZgjActivity.this, "照片处理异常");
                if (isFront) {
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }
            }
        });
    }

    /**
     * A background thread sleeps one second per loop; after 60 sleeps, about a minute, it sends
     * stampBefore_fail unless stopTime was set first, and then it ends.
     */
    public void startTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = 0;
                // 60 秒内未被停止则发送一次超时消息
                while (time <= 60 && !stopTime) {
                    try {
                        if (time == 60) {
                            Message msg = new Message();
                            msg.what = stampBefore_fail;
                            timeHandler.sendMessage(msg);
                            break;
                        }
                        Thread.sleep(1000);
                        time++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Disconnects the device, removes the receiver, timer, camera, dialog, handler callbacks and
     * socket before calling super, so no later callback can reach a destroyed activity through
     * them.
     */
    @Override
    protected void onDestroy() {
        TTCBLEManage.getInstance().disConnectDevice();
        unregisterReceiver(toSignReceiver);
        cancelTime();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (waitSignDialog != null) {
            waitSignDialog.dismiss();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        clearSocket();
        super.onDestroy();
    }

    /**
     * Shows whether qifeng signing is supported and shows or hides its button to match.
     */
    private void qifengShow() {
        if (isCanQifengSign) {
            tvCanQifengSign.setText("支持");
            qifengButton.setVisibility(View.VISIBLE);
        } else {
            tvCanQifengSign.setText("不支持");
            qifengButton.setVisibility(View.GONE);
        }
    }

    /**
     * The batch button needs both isAuto and isCanBatchSign. When batch is allowed the plain sign
     * button is hidden, except that in pre-photo mode with isOverSign true it is shown anyway. For
     * example, isAuto false with batch allowed and no pre-photo leaves both sign buttons hidden.
     */
    private void batchShow() {

        batchButton.setVisibility(isAuto ? View.VISIBLE : View.GONE);
        if (isCanBatchSign) {
            mSignButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            mSignButton.setVisibility(View.VISIBLE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        }
        if (isPrepareTakePhoto == true) {
            if (isOverSign) {
                mSignButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Retakes only the stamped photo without a new stamp: the preview restarts, only the photo
     * button shows, and every sign and back control is hidden.
     */
    private void cancleSignPhoto() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
        data = null;
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);
        mPhotoButton.setVisibility(View.VISIBLE);
        tvCameraTip.setText("请拍摄已盖章文件");
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        isTakePhoto = false;
    }

    /**
     * The back key finishes at once, with no result set and no device command.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shown whenever a sign action finds the link down. Before any stamp, the cancel button
     * broadcasts an exit and closes; after a stamp it returns RESULT_OK with the flag true. The
     * other button retries with connection().
     */
    private void showOverSign() {
        String button = isFirstSign ? "返回待用印" : "结束盖章";
        showAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", button, null, new String[]{"重新连接"}, this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == AlertView.CANCELPOSITION) {
                    if (isFirstSign) {
                        Intent toSignIntent = new Intent();
                        toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        toSignIntent.putExtra("ZGJ_flag", false);
                        toSignIntent.putExtra("ZGJ_flag_type", 0);
                        toSignIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        sendBroadcast(toSignIntent);
                        finish();
                    } else {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(KEY_IMAGE_FLAG, true);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                } else {
                    connection();
                }
            }
        });
        showAlert.show();
    }

    /**
     * Sends command 0 and stores the outcome in the global link flag that every sign button
     * checks.
     */
    private void connection() {
        AsyncTaskUtils.toZGJControl(0, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                RequestConfiger.linkBlueConnection = flag;
                dismissDialog();
                if (flag) {
                    ToastUtil.show(CameraZgjActivity.this, "连接成功");
                } else {
                    RequestConfiger.linkBlueConnection = false;
                    ToastUtil.show(CameraZgjActivity.this, "连接失败");
                }
            }
        });
    }

    /**
     * Reset to 0 by resetData and only logged in postPhoto.
     */
    private int photoSucCount = 0;

    /**
     * Uploads the photo JSON with the session token. A code of "0" builds a DataBean from the
     * server's data, hands it to the web page (the return value is kept in photoOneMore),
     * broadcasts type 5, records a placeholder and resets. Any other code, a parse error or a
     * network failure opens the retry dialog with the same JSON.
     */
    private void postPhoto(String jsonString) {
        OkhttpUtils.toHttpSend(this, uploadUrl, jsonString, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        isOverSign = true;
                        MyLog.e("===========上传成功=========" + photoSucCount);
                        AndroidToJsListBean.DataBean androidToJsListBean = new AndroidToJsListBean.DataBean();
                        String data = jsonObject.getString("data");
                        UPImgRsp upImgRsp = GsonHelper.getInstance().json2Bean(data, UPImgRsp.class);
                        androidToJsListBean.setImgUrl(upImgRsp.getFilePath());
                        androidToJsListBean.setFileId(upImgRsp.getFileId());
                        androidToJsListBean.setSealId(upImgRsp.getSealId());
                        androidToJsListBean.setSuffixName("jpg");
                        androidToJsListBean.setFileState(upImgRsp.getFileState());
                        androidToJsListBean.setFileNameType(isFront);
                        androidToJsListBean.setSealName(sealName);
                        androidToJsListBean.setSealCode(sealCode);
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", androidToJsListBean);
                        Intent successToSignIntent = new Intent();
                        successToSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        successToSignIntent.putExtra("ZGJ_flag", true);
                        successToSignIntent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(successToSignIntent);
                        // Only the count matters; the placeholder makes cancleSavePhoto offer the
                        // complete button.
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFront, "", "", ""));
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraZgjActivity.this, msg);
                        againShowCommit(jsonString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraZgjActivity.this, "解析异常");
                    againShowCommit(jsonString);
                }
            }

            @Override
            public void onFailure(String error) {
                againShowCommit(jsonString);
            }
        });
    }

    /**
     * One AlertView is built once and reused, and its only button resends againJson. If it is
     * still showing, show() is called again after 1500 ms on a new Handler on the current thread.
     */
    private void againShowCommit(String jsonString) {
        againJson = jsonString;
        if (againShow == null) {
            againShow = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{"重新上传"}, this,
                    AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != AlertView.CANCELPOSITION) {
                        postPhoto(againJson);
                        againShow.dismiss();
                    }
                }
            });
        }
        if (againShow.isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    againShow.show();
                }
            }, 1500);
        } else {
            againShow.show();
        }
    }

    /**
     * When the isFront argument and firstToConfirm are both true and remote confirmation is on,
     * the count waits for remote approval. The approval paths call back with isFront false to skip
     * that step. Otherwise the body carries type, applyCode, deviceCode, useSealType and sealId,
     * plus the batch counters only when signingType is 2.
     */
    public void toUpdateSealCount(final int isSignType, int allUsedTimes, int batchTime, boolean firstToConfirm, boolean isFront) {
        if (isFront & firstToConfirm && isRemoteConfirmSign) {
            if (RequestConfiger.linkBlueConnection) {
                toRemoteConfirm(isSignType);
            } else {
                showOverSign();
            }
        } else {
            final JSONObject object = new JSONObject();
            try {
                MyLog.e(signJsToBean.getParamObj().getUseSealType());
                object.put("type", isSignType + "");
                object.put("applyCode", applyCode);
                object.put("deviceCode", deviceCode);
                object.put("useSealType", signJsToBean.getParamObj().getUseSealType());
                object.put("sealId", sealId);
                if (signingType == 2) {
                    object.put("allUsedTimes", allUsedTimes);
                    object.put("batchUsedTimes", batchTime);
                }
                MyLog.e("toRequestUpdate for allUsedTimes:" + allUsedTimes + " batchTime:" + batchTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RemoteConfirmUtils.updateCount(this, updateSealCountUrl, object.toString(), token, loadingView, new RemoteConfirmUtils.RemoteResult() {
                @Override
                public void getResult(boolean flag, String result) {
                    updateCountAfter(flag, result);
                }
            });
        }
    }

    /**
     * On code "0" the counters move on: for example, usedTimes 5 and userTime 10 show 6 and 9
     * after the first success. Type 1 continues only if qifeng is allowed, through toQifengSeal
     * when isAuto or toQifengSealAuto otherwise, and types 0 and 2 go to toSeal. Code "-2" turns
     * qifeng off, any other code shows the server message, and a "401" failure ends the session
     * through tokenCancel.
     */
    private void updateCountAfter(boolean isSuccess, String result) {
        if (isSuccess) {
            ParsingBean parsingBean = GsonHelper.getInstance().json2Bean(result, ParsingBean.class);
            if (parsingBean.getCode().equals("0")) {
                userdSignNumber++;
                tvUsedNumber.setText((userdSignNumber + usedTimes) + "");
                userTime--;
                // Unlimited seals keep their label, because userTime there is only the 40000
                // placeholder.
                if (!TextUtils.equals(tvAvailableNumber.getText(), "无限制")) {
                    tvAvailableNumber.setText(userTime + "");
                }
                if (signingType == 1) {
                    if (isCanQifengSign) {
                        if (isAuto) {
                            toQifengSeal();
                        } else {
                            toQifengSealAuto();
                        }
                    }
                } else if (signingType == 0) {
                    toSeal();
                } else if (signingType == 2) {
                    toSeal();
                }
            } else if (parsingBean.getCode().equals("-2")) {
                isCanQifengSign = false;
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity.this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(CameraZgjActivity.this, parsingBean.getMsg());
                cancleSavePhoto();
            }
        } else {
            if (result.equals("401")) {
                tokenCancel();
            } else {
                ToastUtil.show(CameraZgjActivity.this, result);
                MyLog.e("updateCountAfter：" + result);
                cancleSavePhoto();
            }
        }
    }

    /**
     * The server's type decides the path. "0" counts at once with isFront false; "1" sends a phone
     * notice first, then waits on the dialog and socket; "2" waits without a new notice; "-1"
     * opens the lock dialog. A failure with "401" ends the session, and any other failure resets
     * and shows the text.
     */
    private void toRemoteConfirm(final int isSignType) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean flag, String type) {
                if (flag) {
                    if (type.equals("0")) {
                        toUpdateSealCount(isSignType, 0, 0, true, false);
                    } else if (type.equals("1")) {
                        // The dialog timeout is reset to its default before each new notice.
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraZgjActivity.this, isSignType, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean flag, String result) {
                                if (flag) {
                                    showWaitingTimeDialog();
                                    initSignSocket(isSignType);
                                } else {
                                    if (result.equals("401")) {
                                        tokenCancel();
                                    } else {
                                        cancleSavePhoto();
                                        tvCameraTip.setText(result);
                                    }
                                }
                            }
                        }, sealId);
                    } else if (type.equals("2")) {
                        showWaitingTimeDialog();
                        initSignSocket(isSignType);
                    } else if (type.equals("-1")) {
                        showLockTimeDialog();
                    }
                } else {
                    if (type.equals("401")) {
                        tokenCancel();
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(type);
                    }
                }
            }
        }, sealId);
    }

    /**
     * The dialog names the remote user being waited on. Positions -1 or 0 ask the server to cancel
     * the notice, then close the dialog and socket and reset whether the cancel worked or not;
     * they are ignored once the activity is inactive.
     */
    private void showWaitingTimeDialog() {
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, "等待'" + remoteUserName + "'确认中",
                new AlertDialogManager.setWaitingDialogListener() {
                    @Override
                    public void getResult(int position, String password) {
                        if (position == -1 || position == 0) {
                            if (!isActive) {
                                return;
                            }
                            RemoteConfirmUtils.cancelMobileNotice(CameraZgjActivity.this, updateSealCountId, token,
                                    loadingView, new RemoteConfirmUtils.RemoteResult() {
                                        @Override
                                        public void getResult(boolean flag, String result) {
                                            waitSignDialog.dismiss();
                                            clearSocket();
                                            if (flag) {
                                                cancleSavePhoto();
                                            } else {
                                                ToastUtil.show(CameraZgjActivity.this, "取消失败，" + result);
                                                cancleSavePhoto();
                                            }
                                        }
                                    }, sealId);
                        }
                    }
                });
    }

    /**
     * Position -1 broadcasts "终止用印" and closes the activity; 0 or -2 only reset the screen.
     */
    private void showLockTimeDialog() {
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time,
                new AlertDialogManager.setWaitingDialogListener() {
                    @Override
                    public void getResult(int position, String password) {
                        waitSignDialog.dismiss();
                        if (position == -1) {
                            Intent toSignIntent = new Intent();
                            toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                            toSignIntent.putExtra("ZGJ_flag", false);
                            toSignIntent.putExtra("ZGJ_flag_type", 0);
                            toSignIntent.putExtra("ZGJ_flag_mesaage", "终止用印");
                            sendBroadcast(toSignIntent);
                            finish();
                        } else if (position == 0 || position == -2) {
                            waitSignDialog.dismiss();
                            cancleSavePhoto();
                        }
                    }
                });
    }

    /**
     * Sends message 12 so any AsyncTaskUtils dialog is closed when the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.sendEmptyMessage(12);
    }

    /**
     * Result 0 keeps the opened socket for clearSocket. Result 1 closes the wait and counts the
     * use with isFront false, or shows the disconnect dialog if the link dropped. Result -1 resets
     * and offers either ending the session or asking again with full confirmation. Results -2 and
     * -3 reset and show the message.
     */
    private void initSignSocket(final int isSignType) {
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId,
                new RemoteConfirmUtils.RemoteSocketResult() {
                    @Override
                    public void getResult(int result, WebSocket webSocket, String message) {
                        if (result == 0) {
                            remoteSocket = webSocket;
                        } else if (result == 1) {
                            waitSignDialog.dismiss();
                            clearSocket();
                            if (RequestConfiger.linkBlueConnection) {
                                toUpdateSealCount(isSignType, 0, 0, true, false);
                            } else {
                                showOverSign();
                            }

                        } else if (result == -1) {
                            waitSignDialog.dismiss();
                            clearSocket();
                            cancleSavePhoto();
                            tvCameraTip.setText(message);
                            AlertUtils.showAlertMsg(CameraZgjActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                                @Override
                                public void getResult(int position) {
                                    if (position == -1) {
                                        Intent toSignIntent = new Intent();
                                        toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                        toSignIntent.putExtra("ZGJ_flag", false);
                                        toSignIntent.putExtra("ZGJ_flag_type", 0);
                                        toSignIntent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                        sendBroadcast(toSignIntent);
                                        finish();
                                    } else {
                                        signingType = isSignType;
                                        toUpdateSealCount(isSignType, 0, 0, true, true);
                                    }
                                }
                            });
                        } else if (result == -2 || result == -3) {
                            waitSignDialog.dismiss();
                            cancleSavePhoto();
                            tvCameraTip.setText(message);
                        }
                    }
                });
    }

    /**
     * Returns RESULT_OK with the flag false, which sets it apart from the normal finishes that
     * return true.
     */
    private void tokenCancel() {
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Cancelling the OkHttp WebSocket drops it at once; nulling the field makes repeated calls
     * no-ops.
     */
    private void clearSocket() {
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    /**
     * Any broadcast here stops the startTime counter. "-100" broadcasts an exit and closes; any
     * other value resets with a network toast. The "ZGJ_function_sign_flag" extra must be present,
     * or equals throws a NullPointerException.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
            String string = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            if (string.equals("-100")) {
                Intent toSignIntent = new Intent();
                toSignIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                toSignIntent.putExtra("ZGJ_flag", false);
                toSignIntent.putExtra("ZGJ_flag_type", 0);
                toSignIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(toSignIntent);
                finish();
            } else {
                cancleSavePhoto();
                ToastUtil.show(CameraZgjActivity.this, "请求失败，请检查网络");
            }
        }
    }

    /**
     * Sends device command -1, then marks the link closed and finishes in its callback, so the
     * activity stays open until the device answers.
     */
    private void finishSign() {
        AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean bean) {
                RequestConfiger.linkBlueConnection = false;
                CameraZgjActivity.this.finish();
            }
        });
    }


}
