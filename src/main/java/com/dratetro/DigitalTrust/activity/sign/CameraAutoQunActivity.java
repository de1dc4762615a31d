package com.dratetro.DigitalTrust.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.ParsingBean;
import com.dratetro.DigitalTrust.bean.SealBean;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraPreview;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.livedata.Common;
import com.dratetro.DigitalTrust.livedata.LiveEvent;
import com.dratetro.DigitalTrust.qunjie.Observer;
import com.dratetro.DigitalTrust.qunjie.ObserverManager;
import com.dratetro.DigitalTrust.qunjie.QunJieManager;
import com.dratetro.DigitalTrust.utils.AlertUtils;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.CountdownTimeUtils;
import com.dratetro.DigitalTrust.utils.FileUtil;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.utils.RemoteConfirmUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.Utils;
import com.dratetro.DigitalTrust.view.AlertDialogManager;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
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
 * Registered with ObserverManager in onCreate and removed in onDestroy, so disConnected can arrive
 * only while the screen exists; a single onClick serves every button, switching on the view id.
 */
public class CameraAutoQunActivity extends BaseActivity implements View.OnClickListener, Observer {

    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Result extra: true when the screen closes after stamping or a user exit, false only from
     * tokenCancel.
     */
    public static final String KEY_IMAGE_FLAG = "result";
    private Button takePhotoCancelBtn, takePhotoOkBtn;
    private Camera mCamera;
    /**
     * JPEG bytes from the last takePicture callback; savePhoto reads them, and cancleSavePhoto and
     * cancleSignPhoto drop them.
     */
    private byte[] imageData;
    private LinearLayout mPhotoButton, mSignButton, qifengButton, batchButton, mCompleteButton, overBatchBtn;
    /**
     * isFrontTakePhoto is true while the next photo is the pre-stamp one: initData sets it false
     * when no pre-stamp photo is required, qunjieGai sets it false after each stamp, and resetData
     * sets it true again. isOverSign chooses the cancel path on the confirm layout; it turns false
     * only for a manual post-stamp photo and back to true after a successful upload.
     */
    private boolean isFrontTakePhoto = true, isOverSign = true;
    /**
     * Busy flag for the current photo or stamp; set before a photo or stamp starts, it blocks
     * repeated clicks, the complete button and tap-to-focus until a cancel path clears it.
     */
    private boolean isTakePhoto;
    private TextView tvCameraTip, tvPhotoHintBtn, tvSealName, tvUsedNumber, tvAvailableNumber, tvCanQifengSign;
    private Button backBtn;
    /**
     * userTime is the remaining count shown on screen, with -99 mapped to 40000; userdSignNumber
     * counts successful count updates since entry or the last seal switch and is added to
     * usedTimes for display.
     */
    private int userTime = 0, userdSignNumber = 0;
    /**
     * isPrepareTakePhoto, isAutoTakePhoto, isCanBatchSign, isCanQifengSign, isRemoteConfirmSign
     * and isCanPause come from the start parameters; isFirstSign stays true until the first
     * completed stamp; isBatchSigning is true from the start of a batch until the end-batch button
     * or a cancel; batchSigned turns false when the device reports an unlock during a batch and
     * true again when a stamp completes or the end button is pressed.
     */
    private boolean isPrepareTakePhoto = false, isAutoTakePhoto = true, isCanQifengSign = false,
            isCanBatchSign = false, isRemoteConfirmSign = false, isCanPause = false, isFirstSign = true,
            isBatchSigning = false, batchSigned = true;
    /**
     * Endpoints and values from the start parameters: the count update URL, the remote
     * confirmation id, the upload URL, the approver name shown in the wait dialog, and the
     * replenish state attached to each upload.
     */
    private String updateSealCountUrl, updateSealCountId, uploadUrl, remoteUserName, replenishState;
    /**
     * Gets one placeholder entry per successful upload; only its size is read, to choose between
     * the complete button and the photo button label.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    private LinearLayout mPhotoLayout;
    private RelativeLayout rlCameraTip, mPhotoConfirmLayout;
    private FrameLayout mPreviewLayout;
    /**
     * Seconds counted down after a cross-page stamp before the photo is taken automatically.
     */
    private int qifengSignTime;
    /**
     * Reference to the start parameters, read later for the use type and the replenish code.
     */
    private JsToBean signJsToBean;
    private RadioButton autoCheck, manualCheck;
    /**
     * isFoucing is true from a touch-down until the focus callback or the 3-second timeout, and
     * blocks new focus requests in between.
     */
    private boolean isFoucing, isFlashing;
    private Handler mHandler = new Handler();
    /**
     * Timeout task for the current touch focus; it is replaced on each accepted touch and removed
     * when focus ends.
     */
    private Runnable mRunnable;
    /**
     * Runs whether or not focus succeeded, clearing the focus state and removing the pending
     * timeout so its toast does not appear.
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
    private CameraPreview mCameraPreview;
    /**
     * WebSocket URL for remote approval; the open socket is kept in remoteSocket so clearSocket
     * can close it.
     */
    private String webSocketUrl;
    private WebSocket remoteSocket;
    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private ZGJToSignBroadcastReceiver toSignReceiver;
    /**
     * againShow is built once and reused for every upload retry.
     */
    private AlertView showAlert = null, againShow;
    /**
     * Latest upload body; the retry button always resends this value.
     */
    private String againJson;
    /**
     * Both the wait dialog and the lock dialog are stored here, so only the most recent one can be
     * dismissed through this field.
     */
    private AlertDialog waitSignDialog = null;
    /**
     * 0 normal, 1 cross-page and 2 batch, as set by ptgzz, qifens and piliang; cancleSavePhoto
     * sets -1, and unLock, qunjieGai and updateCountAfter branch on it.
     */
    private int signingType = 0;
    /**
     * Used count from the start parameters or the switched seal; the shown used count adds
     * userdSignNumber to it.
     */
    private int usedTimes = 0;
    /**
     * Ends the startTime loop; set by the timeout itself and by any ZGJToSignBroadcastReceiver
     * broadcast, and cleared again by resetData.
     */
    private boolean stopTime = false;
    /**
     * Message code for the 60-second timeout that startTime sends to timeHandler.
     */
    private int stampBefore_fail = 1001;
    /**
     * plStatus is true when the end-batch button was pressed after an unlock but before that stamp
     * completed, so qunjieGai closes the device once the stamp arrives.
     */
    private boolean plStatus = false, isLock = false;//批量状态处理

    // 响应超时处理
    private Handler timeHandler = new Handler() {
        // The handler is created on the UI thread while the activity is built, so this runs there
        // and may touch views; on the timeout code it stops the loop and returns the screen to
        // idle.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == stampBefore_fail) {
                if (loadingView.isShowing()) {
                    loadingView.dismiss();
                }
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraAutoQunActivity.this, "响应超时，请检查网络");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camre_auto_zhiyin_layout);
        // Registration comes before the BLE callback so a disconnect during setup is reported;
        // notifyFilter runs last because its callback writes to views that initView must already
        // have found.
        ObserverManager.getInstance().addObserver(this);
        regisObserve();
        initView();
        initData();
        initBroadCastReceiver();
        setOnclickListener();
        notifyFilter();
    }

    /**
     * Type 7 only closes the dialog. Type 8 carries an Object[] whose first item is a Boolean and
     * whose second is logged; true installs the device data callback again through notifyFilter,
     * and a null payload stops right after closing the dialog.
     */
    private void regisObserve() {
        LiveEventBus.get(Common.KEY, LiveEvent.class).observe(this, new androidx.lifecycle.Observer<LiveEvent>() {
            @Override
            public void onChanged(LiveEvent value) {

                switch (value.getType()) {
                    case 7:
                        dismissDialog();
                        break;
                    case 8:
                        dismissDialog();
                        if (value.getObject() == null) {
                            return;
                        }
                        Object[] objs = (Object[]) value.getObject();
                        if ((Boolean) objs[0]) {
                            notifyFilter();
                        }
                        MyLog.e(objs[1].toString());
                        break;
                }
            }
        });
    }

    private void initBroadCastReceiver() {
        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        ContextCompat.registerReceiver(this, toSignReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initData() {
        // The screen starts on the assumption that the device is connected; connection failures
        // and reconnects change this static flag later.
        RequestConfiger.linkBlueConnection = true;
        // An empty address in the parameters keeps the address already stored.
        if (!TextUtils.isEmpty(RequestConfiger.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = RequestConfiger.jsToBean.getParamObj().getMacAddress();
        }
        updateSealCountUrl = RequestConfiger.jsToBean.getParamObj().getUrl();
        updateSealCountId = RequestConfiger.jsToBean.getParamObj().getId();
        webSocketUrl = RequestConfiger.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = RequestConfiger.jsToBean.getParamObj().getRemoteUserName();
        replenishState = RequestConfiger.jsToBean.getParamObj().getReplenishState();
        uploadUrl = RequestConfiger.jsToBean.getParamObj().getUploadUrl();
        userTime = RequestConfiger.jsToBean.getParamObj().getUseTimes();
        // Each option is a string flag compared with equals on the getter's result, so these
        // getters must not return null here.
        isPrepareTakePhoto = RequestConfiger.jsToBean.getParamObj().getPhotoGraph().equals("1");
        isAutoTakePhoto = RequestConfiger.jsToBean.getParamObj().getDefaultCamera().equals("2");
        isCanBatchSign = RequestConfiger.jsToBean.getParamObj().getLongRangeSign().equals("1");
        isCanQifengSign = RequestConfiger.jsToBean.getParamObj().getIfCross().equals("1");
        isRemoteConfirmSign = RequestConfiger.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = RequestConfiger.jsToBean.getParamObj().getIfPause().equals("1");
        signJsToBean = RequestConfiger.jsToBean;
        qifengSignTime = RequestConfiger.jsToBean.getParamObj().getCrossTime();
        usedTimes = RequestConfiger.jsToBean.getParamObj().getUsedTimes();

        // 初始化界面信息
        initViewData();

        mCompleteButton.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE); //拍照待提示信息
        // Pre-stamp mode hides every stamping button so the first step must be a photo;
        // cancleSavePhoto shows them again once dataBeanList has an entry.
        if (isPrepareTakePhoto) {
            tvCameraTip.setText("请拍摄待盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE); //拍照控制按钮
            mSignButton.setVisibility(View.GONE); //盖章按钮
            qifengButton.setVisibility(View.GONE); //骑缝盖章按钮
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            tvCameraTip.setText("");
            // Without a pre-stamp photo the first photo taken is already the post-stamp one, and
            // the buttons set by initViewData stay visible.
            isFrontTakePhoto = false;
            mPhotoButton.setVisibility(View.GONE);
        }

        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
        // When the default mode is not "2" the auto option is hidden and manual mode is forced.
        if (!isAutoTakePhoto) {
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
            manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
        }

        // Only recolours the two options; the chosen mode is read once, by getTakePhotoMode, when
        // a normal or cross-page flow starts.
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

    private void initViewData() {
        tvSealName.setText(sealName);
        //-99为无限制
        if (userTime == -99) {
            // -99 becomes 40000 so updateCountAfter can decrement it like a real count while the
            // label still shows unlimited.
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText(userTime + "");
        }
        tvUsedNumber.setText(usedTimes + "");
        // A fresh list means no photo has been uploaded yet, which keeps the complete button
        // hidden in cancleSavePhoto.
        dataBeanList = new ArrayList<>();
        qifengShow();
        batchShow();
    }

    /**
     * The camera and both overlay views are created on every resume and removed in onPause, so
     * each foreground period owns one open camera and one preview pair.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); // 摄像头设置
        mCameraPreview = new CameraPreview(this, mCamera, mPreviewLayout);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mCameraPreview);
        mPreviewLayout.addView(mOverCameraView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The views are removed before the camera is released, so the preview no longer uses it.
        mPreviewLayout.removeView(mCameraPreview);
        mPreviewLayout.removeView(mOverCameraView);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public static void startMe(Activity context, int requestCode) {
        // Starts the screen for a result only when all three permissions are granted; a denial
        // does nothing.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(context, CameraAutoQunActivity.class);
                    context.startActivityForResult(intent, requestCode);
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down with no focus pending is handled; the 3-second timeout is posted even
        // when no focus request was made, so isFoucing is still cleared.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }
            mRunnable = () -> {
                Toast.makeText(CameraAutoQunActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000);// 3秒后未聚焦成功自动解除聚焦状态的限制
        }
        return super.onTouchEvent(event);
    }

    // 电量低
    public void showBatperDialog() {
        // Shown when a stamping flow meets a battery level of 10 or less; confirm leaves through
        // goback, and cancel leaves the screen as it is.
        new android.app.AlertDialog.Builder(this)
                .setTitle("提示").setMessage("印章设备电量过低,请充电后再进行操作,是否返回待印用？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        goback();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    // 发送电量广播
    private void sendBLEBroadReceiver(String val) {
        // Runs on the UI thread; clearing isBatval first means each request yields one report,
        // sent with flag_type 2 and the level wrapped in a JSON data bean.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestConfiger.isBatval = false;
                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                dataBean.setElectricity(val + "");
                String json = JsToUtils.androidToJsBean("0", "success", dataBean);
                Intent intent = new Intent();
                intent.putExtra("flag_type", 2);
                intent.putExtra("data", json);
                intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                sendBroadcast(intent);
            }
        });
    }

    public void notifyFilter() {
        // One callback handles every device reply: battery and UNUSED replies are found by
        // substring and need a closing '$', and all other replies must match exactly.
        // dismissDialog runs first, so the loading shown by getBatval or a reconnect closes on any
        // reply.
        BleManager.getInstance().notifyindicate(new BleNotifyDataCallback() {
            @Override
            public void onIndicateSuccess() {
                MyLog.e("onNotifySuccess");
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                MyLog.e("onIndicateFailure");
            }

            @Override
            public void onDataResult(String result) {
                dismissDialog();
                MyLog.e("onDataResult：" + result);
                // For a reply such as "#batper=57$", the text between the first '=' and the last
                // '$' is "57", which is above 10, so goTask runs; a reply without '$' is ignored.
                if (result.contains("batper=")) {
                    int endAt = result.lastIndexOf('$');
                    if (endAt > -1) {
                        int startAt = result.indexOf('=') + 1;
                        int batper = Integer.valueOf(result.substring(startAt, endAt));
                        MyLog.e("剩余电量：" + batper);
                        // 10 still counts as low. With a flow flag set the low-battery dialog
                        // appears; without one the level is reported only when isBatval was set.
                        if (batper <= 10) {
                            // 电量低，分开：普通、骑缝、批量
                            if (checkDps()) {
                                showBatperDialog();
                            } else if (RequestConfiger.isBatval) {
                                sendBLEBroadReceiver(batper + "");
                            }
                        } else {
                            goTask();
                        }
                    }
                } else if (result.equals("#SealUnlock$")) {
                    // unLock changes only the tip and the buttons; the stamp itself is counted on
                    // the later UNUSED reply.
                    MyLog.e("可以使用印章");
                    unLock();
                } else if (result.equals("#SEALEND=0$")) {
                    // 盖章完成
                    sendBLE_BroadReceiver(1);
                    // Sends the flag_type 1 broadcast and shows the device as locked.
                    rlCameraTip.setVisibility(View.VISIBLE); //拍照待提示信息
                    tvCameraTip.setText("设备已锁定");
                } else if (result.equals("#SetUsedSealTypeOK$")) {
                    // 骑缝成功
                    MyLog.e("骑缝成功");
                } else if (result.equals("#SetUsedSealTypeFAIL")) {
                    //骑缝失败
                    MyLog.e("骑缝失败");
                    // A failed seal-type reply reports an invalid stamp and resets the screen.
                    qfError();
                } else if (result.equals("#sealoutsuccess$")) {
                    // 已脱离印章
                    Intent intent = new Intent();
                    // Forwards this reply as flag_type 3 with no data.
                    intent.putExtra("flag_type", 3);
                    intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                    sendBroadcast(intent);
                } else if (result.contains("UNUSED=")) {
                    // Only a reply with a closing '$' counts as a completed stamp.
                    int endInt = result.lastIndexOf('$');
                    if (endInt > -1) {
                        // 三种不同方式盖章完成：普通、骑缝、批量
                        qunjieGai();
                    }
                }
            }
        });
    }

    // 拍照界面，取消删除照片
    private void cancleSave() {
        // Same screen reset as cancleSavePhoto, but it keeps imageData, isTakePhoto, signingType
        // and isBatchSigning, does not restart the preview, and does not reset the photo label
        // when nothing was uploaded.
        MyLog.e("isFrontTakePhoto:" + isFrontTakePhoto);
        mSignButton.setClickable(true);
        if (isFrontTakePhoto) {
            tvCameraTip.setText("请拍摄待盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            rlCameraTip.setVisibility(View.VISIBLE); //拍照待提示信息
        } else {
            tvCameraTip.setText("");
            mPhotoButton.setVisibility(View.GONE);
        }
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        qifengShow();
        batchShow();
        if (dataBeanList.size() > 0) {
            if (isPrepareTakePhoto && isFrontTakePhoto) {
                mCompleteButton.setVisibility(View.GONE); //完成按钮
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
            }
            tvPhotoHintBtn.setText("继续拍照");
        } else {
            mCompleteButton.setVisibility(View.GONE);
            if (isPrepareTakePhoto) {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.GONE);
                overBatchBtn.setVisibility(View.GONE);
            }
        }
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);

        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All three types show the same tip; batch also shows the end-batch button and marks the
     * unlock as not yet stamped, which decides the end-batch path in onClick.
     */
    private void unLock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signingType == 0) {
                    tvCameraTip.setText("设备已解锁，请手动完成盖章");
                } else if (signingType == 1) {
                    tvCameraTip.setText("设备已解锁，请手动完成盖章");
                } else if (signingType == 2) {
                    tvCameraTip.setText("设备已解锁，请手动完成盖章");
                    overBatchBtn.setVisibility(View.VISIBLE);
                    batchSigned = false;//未盖章
                }
                mSignButton.setVisibility(View.GONE);
            }
        });
    }

    // 连接盖章设备
    private void connBLE(SealBean.SealData bean) {
        // Without a device serial the seal cannot be switched.
        if (StringUtils.isEmpty(bean.getInstrumentSn())) {
            ToastUtil.show(CameraAutoQunActivity.this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        // Same device and still connected: the seal data is reset only when another seal id was
        // chosen, with no reconnect. Same device but disconnected, or another device: the data is
        // reset, loading is shown, and the device is disconnected and connected again at the new
        // address.
        if (bean.getInstrumentSn().equals(RequestConfiger.macAddress)) {
            if (RequestConfiger.linkBlueConnection) {
                if (!sealId.equals(bean.getSealId())) {
                    resetData(bean);
                }
            } else {
                resetData(bean);
                showLoading();
                // 重连
                QunJieManager.getInstance().disConnect();
                RequestConfiger.macAddress = bean.getInstrumentSn();
                QunJieManager.getInstance().connection(CameraAutoQunActivity.this, RequestConfiger.macAddress);
            }
        } else {
            resetData(bean);
            showLoading();
            // 重连
            QunJieManager.getInstance().disConnect();
            RequestConfiger.macAddress = bean.getInstrumentSn();
            QunJieManager.getInstance().connection(CameraAutoQunActivity.this, RequestConfiger.macAddress);
        }
    }

    // 印章重置数据
    private void resetData(SealBean.SealData bean) {
        // Returns all per-seal state to its starting values for the newly chosen seal, with
        // isFrontTakePhoto set true, and ends with cancleSavePhoto to rebuild the buttons.
        isFrontTakePhoto = true;
        isFirstSign = true;
        isBatchSigning = false;
        batchSigned = true;
        isTakePhoto = false;
        userdSignNumber = 0;

        sealName = bean.getSealName();
        sealId = bean.getSealId();
        stopTime = false;
        userTime = bean.getSurplusTimes();
        usedTimes = bean.getUsedTimes();
        RequestConfiger.macAddress = bean.getInstrumentSn(); //切换的时候改变MAC，知道此次要连接的是哪个

        isOverSign = true;
        plStatus = false;

        tvSealName.setText(sealName);
        //-99为无限制
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText(userTime + "");
        }
        tvUsedNumber.setText(usedTimes + "");

        // Emptying the list hides the complete button again for the new seal.
        dataBeanList = new ArrayList<>();

        cancleSavePhoto();
    }

    // 拍照，确认等case
    @Override
    public void onClick(View v) {
        // A click that comes too soon after the last one is refused for every button.
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(CameraAutoQunActivity.this, "请勿过快频繁操作");
            return;
        }
        switch (v.getId()) {
            case R.id.to_switch:
                // 切换印章
                getSealList(new DialogSubmitListener() {
                    @Override
                    public void onItemSelected(SealBean.SealData bean) {
                        connBLE(bean);
                    }
                });
                break;
            case R.id.to_sign_button:
                // Each stamping button clears all flow flags and sets its own before the battery
                // query, so goTask finds exactly one flag when the reply comes.
                resetTag();
                RequestConfiger.GZ_PT = true;
                getBatval();
                break;
            case R.id.to_paging_sign_button:
                resetTag();
                RequestConfiger.GZ_QF = true;
                getBatval();
                break;
            case R.id.to_batch_sign_button:
                resetTag();
                RequestConfiger.GZ_PL = true;
                getBatval();
                break;
            case R.id.to_batch_sign_over_button:
                // Trace: an unlock during a batch sets batchSigned false; pressing this button
                // then sets plStatus and batchSigned true and only changes the tip; the next
                // UNUSED reply reaches qunjieGai with isBatchSigning false and plStatus true,
                // which sends the close command and resets the screen. If a stamp already followed
                // the unlock, the device is closed at once.
                if (RequestConfiger.linkBlueConnection) {
                    MyLog.e("batchSigned:" + batchSigned + " isBatchSigning:" + isBatchSigning);
                    isBatchSigning = false;
                    signingType = 2;//此处以"2"标示
                    if (batchSigned) {
                        plStatus = false;
                        isLock = true;
                        closeDervice();
                        cancleSavePhoto();
                    } else {
                        plStatus = true;
                        batchSigned = true;
                        tvCameraTip.setText("设备已解锁，您还未盖章\n请盖章后结束本次批量盖章");
                    }
                } else {
                    showOverSign();
                }
                break;
            case R.id.take_photo_button:
                if (!isTakePhoto) {//防止重复点击
                    takePhoto();
                    isTakePhoto = true;
                }
                break;
            case R.id.btn_take_photo_ok:
                // The confirm row is hidden before saving, so it cannot be pressed again during
                // the save.
                mPhotoConfirmLayout.setVisibility(View.INVISIBLE);
                loadingView.show();
                savePhoto();//保存拍照后照片
                break;
            case R.id.btn_take_photo_cancel:
                // 点击拍照，获取取消
                if (isOverSign) {
                    // isOverSign false means a manual post-stamp photo, whose cancel keeps the
                    // screen asking for a new photo instead of returning to idle.
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }
                break;
            case R.id.complete_button:
                // Ignored while a photo or stamp is in progress; confirming returns RESULT_OK with
                // the result flag true.
                if (!isTakePhoto) {
                    AlertView alertView = new AlertView("提示", "确定结束盖章",
                            "取消", null, new String[]{"确定"},
                            this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position -1 is the cancel button in these AlertView callbacks, as
                            // the other dialogs in this class also read it.
                            if (position != -1) {
                                Intent ddata = new Intent();
                                ddata.putExtra(KEY_IMAGE_FLAG, true);
                                setResult(Activity.RESULT_OK, ddata);
                                finish();
                            }
                        }
                    });
                    alertView.show();
                }
                break;
            case R.id.btn_sign_back:
                // 退出签章
                AlertUtils.showAlertMsg(CameraAutoQunActivity.this,
                        "提示",
                        "当前用印未完成，是否返回待用印",
                        "取消",
                        "保存并返回",
                        AlertView.Style.Alert,
                        new AlertUtils.AlertResult() {
                            @Override
                            public void getResult(int pos) {
                                if (pos != -1) {
                                    goback();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    // 是否处于普通、骑缝或批量盖章流程
    private boolean checkDps() {
        // True while any stamping flow is waiting for the battery reply.
        return RequestConfiger.GZ_PT || RequestConfiger.GZ_QF || RequestConfiger.GZ_PL;
    }

    private void piliang() {
        // Unlike the other two flows, batch does not lock the photo mode, and it sets
        // isBatchSigning before the first count so each later completion repeats the count and the
        // stamp.
        if (!isTakePhoto) {
            if (RequestConfiger.linkBlueConnection) {
                if (isCanQifengSign) {
                    qifengButton.setVisibility(View.GONE);
                }
                dismissBtn();
                isTakePhoto = true;
                signingType = 2;
                loadingView.show();
                isBatchSigning = true;
                toUpdateSealCount(signingType, true);
            } else {
                showOverSign();
            }
        }
    }

    private void goTask() {
        // Reached only on a battery level above 10; the flags are checked in order, so the normal
        // flag wins if more than one is set.
        MyLog.e("----goTask---");
        tvCameraTip.setText("");
        if (RequestConfiger.GZ_PT) {
            ptgzz();
        } else if (RequestConfiger.GZ_QF) {
            qifens();
        } else if (RequestConfiger.GZ_PL) {
            piliang();
        }
    }

    // 盖章完成
    private void qunjieGai() {
        // Announces the completed stamp with a timestamp string and clears the flow flags, so a
        // later battery reply starts nothing until a button is pressed again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent zgjIntent = new Intent();
                zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                zgjIntent.putExtra("ZGJ_flag", true);
                zgjIntent.putExtra("ZGJ_flag_type", 0);
                zgjIntent.putExtra("ZGJ_flag_mesaage", new Timestamp(System.currentTimeMillis()).toString());
                sendBroadcast(zgjIntent);

                // 重置标识
                resetTag();

                // After the first stamp, a later disconnect offers to end stamping instead of
                // leaving, and each further photo is a post-stamp one.
                isFirstSign = false;
                rlCameraTip.setVisibility(View.VISIBLE); //拍照待提示信息
                isFrontTakePhoto = false;
                if (signingType == 1) {//QF
                    // Cross-page: the tip counts down from qifengSignTime, and the photo starts
                    // when the value reaches "0".
                    CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                        @Override
                        public void getResult(boolean over, String value) {
                            if (!over) {
                                tvCameraTip.setText("盖章成功！\n请将摄像头对准已盖章文件\n" + value + "秒即将自动拍摄照片");
                                if (value.equals("0")) {
                                    tvCameraTip.setText("准备拍照中...");
                                    //前往拍照
                                    isTakePhoto = false;
                                    toTakePhoto();
                                }
                            }
                        }
                    });
                } else if (signingType == 0) {// PG
                    //前往拍照
                    isTakePhoto = false;
                    // Normal: the post-stamp photo starts at once.
                    toTakePhoto();
                } else if (signingType == 2) {//PL
                    batchSigned = true;
                    // While the batch is running, each completion counts and stamps again through
                    // toUpdateSealCount, so remote approval, when enabled, is requested again.
                    // Once the batch has ended, the device is closed only when the end-batch
                    // button set plStatus.
                    if (isBatchSigning) {
                        toUpdateSealCount(signingType, true);
                    } else {
                        isTakePhoto = false;
                        MyLog.e("plStatus:" + plStatus);
                        if (plStatus) {
                            closeDervice();
                            cancleSavePhoto();
                        }
                    }
                }
            }
        });
    }

    // 获取系统电量是否可做用印任务
    private void getBatval() {
        // The loading view stays up until the next device reply, because that callback closes it
        // first.
        showLoading();
        BleManager.getInstance().send("#batval$");
    }

    // 骑缝失败，通知并取消本次盖章
    private void qfError() {
        // Reports failure with the reason text on the ZGJ broadcast, shows it, and resets the
        // screen.
        Intent zgjIntent = new Intent();
        zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        zgjIntent.putExtra("ZGJ_flag", false);
        zgjIntent.putExtra("ZGJ_flag_type", 0);
        zgjIntent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        sendBroadcast(zgjIntent);
        ToastUtil.show(CameraAutoQunActivity.this, "非法盖章");
        cancleSavePhoto();
    }

    private void toSeal() {
        MyLog.e("================================toSeal=========================");
        // Sends the command one second later through a Handler on the calling thread's looper; a
        // successful write does nothing here, because the device's answer arrives through
        // notifyFilter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#C0ULK=1$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        ToastUtil.show(CameraAutoQunActivity.this, "启动印章失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancleSavePhoto();
                            }
                        });
                    }
                });
            }
        }, 1000);
    }

    private void toQifengSeal() {
        qifen();
    }

    @Override
    public void disConnected(BleDevice bleDevice) {
        showTipDialog();
    }

    /**
     * The seal-type command must be written before the unlock. toSeal() runs only after this write
     * succeeds. A failed write resets the screen on the UI thread.
     */
    private void qifen() {
        // 骑缝
        BleManager.getInstance().send("#SetUsedSealType=8$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                MyLog.e("发送骑缝成功:" + Utils.Decode(justWrite));
                toSeal();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                ToastUtil.show(CameraAutoQunActivity.this, "启动印章失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancleSavePhoto();
                    }
                });
            }
        });
    }

    private void toTakePhoto() {
        // When isActive() is false the user must take the photo by hand; otherwise auto mode
        // shoots after 500 ms and manual mode shows the photo button.
        if (!isActive()) {
            tvCameraTip.setText("请拍摄已盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE); //拍照控制按钮
        } else if (isAutoTakePhoto) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePhoto();//自动拍照
                }
            }, 500);
        } else {
            {
                tvCameraTip.setText("请拍摄已盖章文件");
                mPhotoButton.setVisibility(View.VISIBLE); //拍照控制按钮
            }
        }
    }

    /**
     * 照相
     */
    private void takePhoto() {
        loadingView.show();
        // Only the JPEG callback is given; the shutter, raw and postview callbacks are null.
        mCamera.takePicture(null, null, null, (imageData, camera) -> {
            this.imageData = imageData;
            // The frame stays frozen until a cancel path, or the idle reset after an upload,
            // restarts the preview.
            mCamera.stopPreview();
            toCofirmPhoto();
        });
    }

    // 取出上次拍照图片
    private void toCofirmPhoto() {
        // A pre-stamp photo always asks for confirmation; a post-stamp photo is saved at once in
        // auto mode, and in manual mode isOverSign turns false so that a cancel keeps the
        // post-stamp prompt.
        if (loadingView.isShowing()) {
            loadingView.dismiss();
        }
        if (isFrontTakePhoto) {//正面确认
            tvCameraTip.setText("确认使用此图片吗？");
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);

        } else {
            if (isAutoTakePhoto) {//自动拍照
                savePhoto();
            } else {
                isOverSign = false;
                tvCameraTip.setText("确认使用此图片吗？");
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
            }
        }
    }

    // 拍照取消，删除照片
    private void cancleSavePhoto() {
        // Central return to idle, called after an upload, each failure, the timeout, a seal switch
        // and many dialog choices.
        MyLog.e("isFrontTakePhoto:" + isFrontTakePhoto);
        mSignButton.setClickable(true);
        if (isFrontTakePhoto) {
            tvCameraTip.setText("请拍摄待盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            rlCameraTip.setVisibility(View.VISIBLE); //拍照待提示信息
        } else {
            tvCameraTip.setText("");
            mPhotoButton.setVisibility(View.GONE);
        }
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);

        qifengShow();
        batchShow();
        imageData = null;   //照片置空，取消保存
        isTakePhoto = false; //开放拍照，盖章等

        // Example: after one pre-stamp upload in pre-stamp mode the list size is 1 and
        // isFrontTakePhoto is still true, so complete stays hidden while the buttons from
        // qifengShow and batchShow remain; with an empty list in that mode they are hidden again.
        if (dataBeanList.size() > 0) {
            if (isPrepareTakePhoto && isFrontTakePhoto) {
                mCompleteButton.setVisibility(View.GONE); //完成按钮
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
            }
            tvPhotoHintBtn.setText("继续拍照");
        } else {
            tvPhotoHintBtn.setText("拍照");
            mCompleteButton.setVisibility(View.GONE);
            if (isPrepareTakePhoto) {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.GONE);
                overBatchBtn.setVisibility(View.GONE);
            }
        }
        // -1 matches no flow branch in unLock, qunjieGai or updateCountAfter, so a late reply
        // after a cancel starts no flow-specific step.
        signingType = -1;//取消后恢复默认
        isBatchSigning = false;     //批量是否锁定标识设置为否

        autoCheck.setClickable(true);
        manualCheck.setClickable(true);

        // The preview restarts only while the activity is active and holds a camera, since onPause
        // releases it.
        if (isActive && mCamera != null) {
            mCamera.startPreview();
        }
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    private void getTakePhotoMode() {
        // Reads the chosen mode once and locks both options for the rest of the session.
        isAutoTakePhoto = autoCheck.isChecked();
        //选定拍照模式后禁止再切换
        tvPhotoHintBtn.setText("拍照");
        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
    }

    // 关闭印章
    private void closeDervice() {
        // Sends "#BACKWARD$"; the result is only logged, so the screen does not wait for it.
        BleManager.getInstance().send("#BACKWARD$", new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                MyLog.e("印章已成功关闭!");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                MyLog.e("印章关闭onWriteFailure:" + exception.toString());
            }
        });
    }

    private void ptgzz() {
        // Locks the photo mode even when the busy check below rejects the click.
        getTakePhotoMode();                 //获取模式
        if (!isTakePhoto) {//防止快速点击重复执行
            if (RequestConfiger.linkBlueConnection) {
                signingType = 0;
                tvPhotoHintBtn.setText("拍照");
                dismissBtn();
                isTakePhoto = true;
                toUpdateSealCount(signingType, true);
            } else {
                showOverSign();
            }
        }
    }

    private void qifens() {
        // Same steps as ptgzz, with type 1 and an unlocking tip shown while the count request
        // runs.
        getTakePhotoMode();
        if (!isTakePhoto) {
            if (RequestConfiger.linkBlueConnection) {
                signingType = 1;//QF
                tvPhotoHintBtn.setText("拍照");
                tvCameraTip.setText("印控仪解锁中...");
                dismissBtn();
                isTakePhoto = true;
                toUpdateSealCount(signingType, true);
            } else {
                showOverSign();
            }
        }
    }

    // 退出签章
    private void goback() {
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        finishSign();
    }

    private void initView() {
        // The switch button is wired here; all other buttons get the listener in
        // setOnclickListener.
        findViewById(R.id.to_switch).setOnClickListener(this);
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

    private void dismissBtn() {
        // Hides every action button while a stamp is in progress.
        mPhotoButton.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
    }

    /**
     * 保存照片文件
     */
    // 压缩图片
    private void savePhoto() {
        // The bytes are written to a file, the bitmap is rewritten in place with angle 0, Luban
        // compresses it into a .nomedia folder, the compressed file is base64-encoded and wrapped
        // in a one-item bean list as JSON, and postPhoto uploads it.
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean ok, String filePath) {
                if (ok) {
                    //文件存在，旋转处理并保存
                    CameraBitmapUtils.saveBitmap(CameraBitmapUtils.setTakePicktrueOrientation(0, BitmapFactory.decodeFile(filePath)), filePath);
                    // Files under 2048 KB pass through without compression, and the filter
                    // excludes empty paths and GIFs.
                    Luban.with(CameraAutoQunActivity.this)
                            .load(filePath)                                   // 传入图片
                            .ignoreBy(2048)                          // 小于2048k的图片不压缩
                            .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")                        // 保存路径
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            })
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                    tvCameraTip.setText("照片正在上传中...");
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int index, File imgFile) {
                                    tvCameraTip.setText("");
                                    loadingView.dismiss();
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    AsyncTaskUtils.fileToBase(loadingView, imgFile, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean ok, String base64) {
                                            if (ok) {
                                                List<AndroidToJsListBean.DataBean> dataBeans = new ArrayList<>();
                                                // The suffix is everything after the first dot of
                                                // the name, so "IMG_1.jpg" gives "jpg".
                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(isFrontTakePhoto, imgFile.getName().substring(imgFile.getName().indexOf(".") + 1), imgFile.getName(), base64);
                                                dataBean.setApplyCode(applyCode);
                                                dataBean.setReplenishState(replenishState);
                                                dataBean.setSealId(sealId);

                                                // The replenish code is set only when the parameters
                                                // carry one.
                                                if (RequestConfiger.jsToBean != null && RequestConfiger.jsToBean.getParamObj() != null) {
                                                    if (RequestConfiger.jsToBean.getParamObj().getReplenishCode() != null) {
                                                        dataBean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                                    }
                                                }
                                                dataBean.setSealCode(sealCode);
                                                dataBean.setSealName(sealName);
                                                dataBeans.add(dataBean);
                                                AsyncTaskUtils.beanToJSON(loadingView, dataBeans, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean ok, String result) {
                                                        if (ok) {
                                                            postPhoto(result);
                                                        } else {
                                                            ToastUtil.show(CameraAutoQunActivity.this, result + ",请补拍重试");
                                                            cancleSignPhoto();
                                                        }
                                                    }
                                                });
                                            } else {
                                                ToastUtil.show(CameraAutoQunActivity.this, "此照片处理异常请重试");
                                                cancleSavePhoto();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errorCode, Throwable e) {
                                    if (loadingView.isShowing()) {
                                        loadingView.dismiss();
                                    }
                                    ToastUtil.show(CameraAutoQunActivity.this, "照片处理异常，请重试");
                                    // A compression error goes to the matching cancel: a pre-stamp
                                    // photo resets to idle, and a post-stamp photo keeps asking
                                    // for the stamped photo.
                                    if (isFrontTakePhoto) {
                                        cancleSavePhoto();
                                    } else {
                                        cancleSignPhoto();
                                    }
                                }
                            }).launch();    //启动压缩

                } else {
                    if (loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                    ToastUtil.show(CameraAutoQunActivity.this, "照片处理异常");
                    if (isFrontTakePhoto) {
                        cancleSavePhoto();
                    } else {
                        cancleSignPhoto();
                    }
                }
            }
        });

    }

    public void startTime() {
        // Runs on its own thread, sleeping one second per turn; on reaching 60 without stopTime it
        // posts the timeout message, about 60 seconds after the start unless a
        // ZGJToSignBroadcastReceiver broadcast sets stopTime first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = 0; //秒数
                int closedTimeOut = 60;
                while (time <= closedTimeOut && !stopTime) {
                    try {
                        if (time == closedTimeOut) {
                            Message message = new Message();
                            message.what = stampBefore_fail;
                            timeHandler.sendMessage(message);
                            break;
                        } else {
                            Thread.sleep(1000);
                            time++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void showTipDialog() {
        // Returning ends with RESULT_OK and isStopBack; reconnecting shows loading and connects to
        // the stored address through QunJieManager.
        new android.app.AlertDialog.Builder(this)
                .setTitle("提示").setMessage("蓝牙已断开")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, true);
                        intent.putExtra("isStopBack", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setNegativeButton("重新连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        // 重连
                        QunJieManager.getInstance().connection(CameraAutoQunActivity.this, RequestConfiger.macAddress);
                    }
                })
                .create().show();
    }

    private void sendBLE_BroadReceiver(int type) {
        // Sends only the flag_type to the BLE broadcast action, for example 1 after the lock
        // reply.
        Intent bleIntent = new Intent();
        bleIntent.putExtra("flag_type", type);
        bleIntent.setAction(RequestConfiger.BLE_BroadcastReceiver);
        sendBroadcast(bleIntent);
    }

    @Override
    protected void onDestroy() {
        // Observer removal, BLE teardown and receiver removal come before the camera release, and
        // the socket is closed in case a remote approval is still pending.
        ObserverManager.getInstance().deleteObserver(this);
        BleManager.getInstance().onDestroy();

        unregisterReceiver(toSignReceiver);

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (waitSignDialog != null) {
            waitSignDialog.dismiss();
        }
        clearSocket();
        super.onDestroy();
    }

    private void qifengShow() {
        // Sets the cross-page button and label from isCanQifengSign, which a -2 count reply can
        // switch off.
        if (isCanQifengSign) {
            tvCanQifengSign.setText("支持");
            qifengButton.setVisibility(View.VISIBLE);
        } else {
            tvCanQifengSign.setText("不支持");
            qifengButton.setVisibility(View.GONE);
        }
    }

    private void batchShow() {
        // A batch-capable session shows the batch button instead of the normal one; the end-batch
        // button is always hidden here and shown again only by unLock.
        if (isCanBatchSign) {
            mSignButton.setVisibility(View.GONE);
            batchButton.setVisibility(View.VISIBLE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            mSignButton.setVisibility(View.VISIBLE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        }
    }

    // 取消盖章
    private void cancleSignPhoto() {
        // Post-stamp retry: the preview restarts and only the photo button shows, so no new stamp
        // can start until a post-stamp photo is uploaded.
        if (mCamera != null) {
            mCamera.startPreview();
        }
        imageData = null;   //照片置空
        mPhotoLayout.setVisibility(View.VISIBLE);//当取消拍照时，显示照相按钮出来
        mPhotoConfirmLayout.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE); //拍照待提示信息
        mPhotoButton.setVisibility(View.VISIBLE); //拍照控制按钮
        tvCameraTip.setText("请拍摄已盖章文件");
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        isTakePhoto = false; //开放拍照，盖章等
    }

    private void showOverSign() {
        // Before the first stamp the cancel button leaves with a failure broadcast; after it, the
        // screen closes with RESULT_OK. The other button tries to reconnect to the last device.
        String btnStr = isFirstSign ? "返回待用印" : "结束盖章";
        showAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行",
                btnStr, null, new String[]{"重新连接"},
                this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == -1) {//返回待用印或结束盖章
                    if (isFirstSign) {
                        Intent zgjIntent = new Intent();
                        zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        zgjIntent.putExtra("ZGJ_flag", false);
                        zgjIntent.putExtra("ZGJ_flag_type", 0);
                        zgjIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                        sendBroadcast(zgjIntent);
                        finish();
                    } else {
                        Intent ddata = new Intent();
                        ddata.putExtra(KEY_IMAGE_FLAG, true);
                        setResult(RESULT_OK, ddata);
                        finish();
                    }
                } else {
                    connection();
                }
            }
        });
        showAlert.show();
    }

    private void connection() {
        // Stops any scan, then connects to the device BleManager holds; success stores the new
        // device and marks the link up, and failure marks it down, so the next stamp shows the
        // disconnect dialog again.
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().connect(BleManager.getInstance().getBleDevice(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice singleScanBleDevice, BleException exception) {
                MyLog.e("====连接失败====：" + exception.toString());
                RequestConfiger.linkBlueConnection = false;
                ToastUtil.show(CameraAutoQunActivity.this, "重连失败");
            }

            @Override
            public void onConnectSuccess(BleDevice singleBleDevice, BluetoothGatt gatt, int status) {
                MyLog.e("====重连成功====");
                BleManager.getInstance().setBleDevice(singleBleDevice);
                RequestConfiger.linkBlueConnection = true;
                ToastUtil.show(CameraAutoQunActivity.this, "重连成功");
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

            }
        });
    }

    // 提交照片
    private void postPhoto(String json) {
        // Success needs code "0": the returned image URL goes into RequestConfiger.photoOneMore,
        // which keeps only the latest upload, a flag_type 5 broadcast announces it, one list entry
        // is added, and the screen returns to idle. Any other code, a parse error or a network
        // failure opens the retry dialog with the same JSON.
        OkhttpUtils.toHttpSend(CameraAutoQunActivity.this, uploadUrl, json, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String r) {
                try {
                    JSONObject jsonObject = new JSONObject(r);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        isOverSign = true;//照片提交成功后修改状态
                        AndroidToJsListBean.DataBean originBean = new AndroidToJsListBean.DataBean();
                        String imgUrl = jsonObject.getString("data");
                        originBean.setImgUrl(imgUrl);
                        originBean.setSuffixName(FileUtil.getFileSuffixFromFileName(imgUrl));
                        originBean.setSealCode(sealCode);
                        originBean.setSealName(sealName);
                        originBean.setFileNameType(isFrontTakePhoto);
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", originBean);
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);

                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoQunActivity.this, msg);
                        againShowCommit(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoQunActivity.this, "解析异常");
                    againShowCommit(json);
                }
            }

            @Override
            public void onFailure(String s) {
                againShowCommit(json);
            }
        });
    }

    private void againShowCommit(String json) {
        // The dialog offers only a retry button; if it is still showing, it is shown again after
        // 1500 ms instead of at once.
        againJson = json;
        if (againShow == null) {
            againShow = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作",
                    null, null, new String[]{"重新上传"},
                    this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
                        postPhoto(againJson);//再次上传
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
     * 统计盖章次数统一执行方法
     */
    public void toUpdateSealCount(int type, boolean isZhuan) {
        // With remote approval on, the first call (isZhuan true) goes to toRemoteConfirm, and an
        // approval calls back with isZhuan false to post the count; without approval the count is
        // posted directly. Example: a normal stamp runs toUpdateSealCount(0,true),
        // toRemoteConfirm(0), toUpdateSealCount(0,false), then toRequestUpdate(0).
        if (isZhuan & isRemoteConfirmSign) {
            if (RequestConfiger.linkBlueConnection) {
                toRemoteConfirm(type);
            } else {
                showOverSign();
            }
        } else {
            toRequestUpdate(type);
        }
    }

    private void toRequestUpdate(int type) {
        // Body sent to updateSealCountUrl: the type as a string, such as "1" for cross-page, plus
        // applyCode, the device code, the use type and the current sealId, which changes after a
        // switch.
        JSONObject object = new JSONObject();
        try {
            object.put("type", type + "");
            object.put("applyCode", applyCode);
            object.put("deviceCode", WisConfg.DEV_QUNJIE);
            object.put("useSealType", signJsToBean.getParamObj().getUseSealType());
            object.put("sealId", sealId);//切换的时候用到
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteConfirmUtils.updateCount(this, updateSealCountUrl, object.toString(), token, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean ok, String msg) {
                updateCountAfter(ok, msg);
            }
        });
    }

    private void updateCountAfter(boolean ok, String msg) {
        // Example: with usedTimes 5 and userTime 20, the first success shows 6 used and 19 left;
        // the device command then follows signingType, with the seal-type write for cross-page and
        // toSeal for normal and batch.
        if (ok) {
            ParsingBean parsingBean = GsonHelper.getInstance().json2Bean(msg, ParsingBean.class);
            if (parsingBean.getCode().equals("0")) {
                userdSignNumber++;
                tvUsedNumber.setText((usedTimes + userdSignNumber) + "");//显示最新的使用次数
                // For an unlimited seal, userTime starts at 40000 and the label stays unlimited.
                userTime--;
                if (!"无限制".equals(tvAvailableNumber.getText().toString())) {
                    tvAvailableNumber.setText(userTime + "");
                }
                if (signingType == 1) {//QF
                    if (isCanQifengSign) {
                        toQifengSeal();
                    }
                } else if (signingType == 0) {
                    toSeal();
                } else if (signingType == 2) {//PL
                    toSeal();
                }
            } else if (parsingBean.getCode().equals("-2")) {
                // Code -2 switches cross-page off for the rest of the session; cancleSavePhoto
                // then hides its button through qifengShow.
                isCanQifengSign = false;
                cancleSavePhoto();
                ToastUtil.show(this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(this, parsingBean.getMsg());
                cancleSavePhoto();
            }
        } else {
            // A "401" message means the login is no longer valid and ends the screen through
            // tokenCancel.
            if (msg.equals("401")) {
                tokenCancel();
            } else {
                ToastUtil.show(this, msg);
                cancleSavePhoto();
            }
        }

    }

    private void toRemoteConfirm(int type) {
        // Auth states: "0" posts the count at once; "1" sends a push notice and then waits; "2"
        // waits without a new notice; "-1" shows the lock dialog; any other value does nothing
        // further.
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean ok, String msg) {
                if (ok) {
                    if (msg.equals("0")) {//state：0-已授权，成功盖章
                        MyLog.e("已经同意远程盖章");
                        toUpdateSealCount(type, false);
                    } else if (msg.equals("1")) {  //state：1-未授权，推送消息
                        // The lock countdown length is reset to its default before each new
                        // notice.
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        RemoteConfirmUtils.toMobileNotice(CameraAutoQunActivity.this, type, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean ok, String msg) {
                                if (ok) {
                                    showWaitingTimeDialog();
                                    initSignSocket(type);
                                } else {
                                    if (msg.equals("401")) {
                                        tokenCancel();
                                    } else {
                                        cancleSavePhoto();
                                        tvCameraTip.setText(msg);
                                    }
                                }

                            }
                        }, sealId);
                    } else if (msg.equals("2")) {
                        showWaitingTimeDialog();
                        initSignSocket(type);

                    } else if (msg.equals("-1")) {
                        showLockTimeDialog();
                    }
                } else {
                    if (msg.equals("401")) {
                        tokenCancel();
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(msg);
                    }
                }
            }
        }, sealId);
    }

    // 远程授权等待提示
    private void showWaitingTimeDialog() {
        // A dialog result of -1 or 0 cancels the notice on the server while the activity is
        // active; whether or not that succeeds, the dialog closes, the socket closes and the
        // screen resets.
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(CameraAutoQunActivity.this, "等待'" + remoteUserName + "'确认中", new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int resultFlag, String msg) {
                if (resultFlag == -1 || resultFlag == 0) {
                    if (isActive) {
                        RemoteConfirmUtils.cancelMobileNotice(CameraAutoQunActivity.this, updateSealCountId, token, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean ok, String msg) {
                                waitSignDialog.dismiss();
                                clearSocket();
                                if (ok) {
                                    cancleSavePhoto();
                                } else {
                                    ToastUtil.show(CameraAutoQunActivity.this, "取消失败，" + msg);
                                    cancleSavePhoto();
                                }
                            }
                        }, sealId);
                    }
                }
            }
        });
    }

    // 远程授权锁定状态
    private void showLockTimeDialog() {
        // Result -2 or 0 returns the screen to its idle state. Result -1 reports the termination,
        // destroys the BLE connection and closes the screen.
        waitSignDialog = AlertDialogManager.showLockSignDialog(CameraAutoQunActivity.this, BaseData.waiting_dialog_time, new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int resultFlag, String msg) {
                waitSignDialog.dismiss();
                if (resultFlag == -2 || resultFlag == 0) {      //重新发起用印
                    waitSignDialog.dismiss();
                    cancleSavePhoto();
                } else if (resultFlag == -1) {      //终止用印
                    Intent zgjIntent = new Intent();
                    zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    zgjIntent.putExtra("ZGJ_flag", false);
                    zgjIntent.putExtra("ZGJ_flag_type", 0);
                    zgjIntent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    sendBroadcast(zgjIntent);
                    //断开蓝牙
                    BleManager.getInstance().onDestroy();
                    finish();
                }
            }
        });
    }

    /**
     * 监听远程授权确认结果
     *
     * @param type
     */
    private void initSignSocket(int type) {
        // Socket states: 0 hands over the socket so clearSocket can close it; 1 means approved and
        // posts the count if the device is still connected; -1 means refused; -2 and -3 close the
        // dialog and show the message.
        MyLog.e("initSignSocket webSocketUrl:" + webSocketUrl);
        RemoteConfirmUtils.socketMobileNotice(CameraAutoQunActivity.this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int state, WebSocket mWebSocket, String msg) {
                switch (state) {
                    case 1://已确认
                        waitSignDialog.dismiss();//取消等待确认弹框
                        clearSocket();//关闭socket
                        if (RequestConfiger.linkBlueConnection) {
                            toUpdateSealCount(type, false);
                        } else {
                            showOverSign();
                        }
                        break;
                    case 0:
                        remoteSocket = mWebSocket;
                        break;
                    case -1: //拒绝
                        waitSignDialog.dismiss();
                        clearSocket();
                        cancleSavePhoto();
                        tvCameraTip.setText(msg);
                        AlertUtils.showAlertMsg(CameraAutoQunActivity.this,
                                "提示",
                                "您远程盖章申请已被拒绝，是否重新获取授权",
                                "终止用印",
                                "重新获取授权",
                                AlertView.Style.Alert,
                                new AlertUtils.AlertResult() {
                                    @Override
                                    public void getResult(int pos) {
                                        if (pos == -1) {
                                            Intent zgjIntent = new Intent();
                                            zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                            zgjIntent.putExtra("ZGJ_flag", false);
                                            zgjIntent.putExtra("ZGJ_flag_type", 0);
                                            zgjIntent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                            sendBroadcast(zgjIntent);
                                            finish();
                                        } else {
                                            // cancleSavePhoto above set signingType to -1, so the
                                            // type is restored before asking again; otherwise
                                            // updateCountAfter would send no device command.
                                            signingType = type;
                                            toUpdateSealCount(type, true);
                                        }
                                    }
                                });

                        break;
                    case -3:
                    case -2:
                        waitSignDialog.dismiss();
                        cancleSavePhoto();
                        tvCameraTip.setText(msg);
                        break;
                }
            }
        });
    }

    //当token被下架是需要返回重新登录
    private void tokenCancel() {
        // Returns RESULT_OK with the result flag false, the only path that does so.
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clearSocket() {
        // cancel closes the socket at once, and setting the field to null makes later calls do
        // nothing.
        if (remoteSocket != null) {
            remoteSocket.cancel();//强制关闭
            remoteSocket = null;
        }
    }

    private void finishSign() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resetTag();
    }

    // 标识初始化为false
    private void resetTag() {
        RequestConfiger.isBatval = false;
        RequestConfiger.GZ_PT = false;
        RequestConfiger.GZ_QF = false;
        RequestConfiger.GZ_PL = false;
    }

    private void destory() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen can be left only through its buttons and
        // dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;//默认返回 false
    }

    /**
     * 广播：主要处理当推出盖章时，控制定时器状态
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast stops the startTime countdown. The value "-100" leaves with a failure
            // broadcast, and any other value resets the screen with a network message. The extra
            // must be present, since equals is called on it.
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
            String str_data = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            if (str_data.equals("-100")) {
                Intent zgjIntent = new Intent();
                zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                zgjIntent.putExtra("ZGJ_flag", false);
                zgjIntent.putExtra("ZGJ_flag_type", 0);
                zgjIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                sendBroadcast(zgjIntent);
                finish();
            } else {
                cancleSavePhoto();
                ToastUtil.show(CameraAutoQunActivity.this, "请求失败，请检查网络");
            }
        }
    }
}
