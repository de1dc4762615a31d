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
import androidx.lifecycle.Observer;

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
import com.dratetro.DigitalTrust.camera.AnimSpring;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraPreview;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.livedata.Common;
import com.dratetro.DigitalTrust.livedata.LiveEvent;
import com.dratetro.DigitalTrust.utils.AlertUtils;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.CountdownTimeUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.utils.RemoteConfirmUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.TimeUtils;
import com.dratetro.DigitalTrust.view.AlertDialogManager;
import com.dratetro.DigitalTrust.zhiyin.AztZhiyinInterface;
import com.dratetro.DigitalTrust.zhiyin.ZYManager;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseAlarmData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseCheckData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseUploadStampData;
import com.dratetro.DigitalTrust.zhiyin.callback.CheckSealSecret;
import com.dratetro.DigitalTrust.zhiyin.callback.ConnectionState;
import com.dratetro.DigitalTrust.zhiyin.callback.GetLocalTime;
import com.dratetro.DigitalTrust.zhiyin.callback.GetOverTime;
import com.dratetro.DigitalTrust.zhiyin.callback.GetPressAlarm;
import com.dratetro.DigitalTrust.zhiyin.callback.StampControl;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Deprecation warnings are suppressed for the whole class, which drives the old
 * android.hardware.Camera API (open, takePicture, autofocus callbacks) and calls
 * Resources.getColor without a theme; both are deprecated on newer Android versions.
 */
@SuppressWarnings("deprecation")
public class CameraAutoBaiheActivity extends BaseActivity implements View.OnClickListener {

    public final static String KEY_IMAGE_PATH = "imagePath";
    /**
     * Result extra read by the caller. It is set to true when the page finishes normally
     * (complete, back with save, or the disconnect dialog after a stamp). It is set to false only
     * in tokenCancel, when the session is rejected with 401.
     */
    public final static String KEY_IMAGE_FLAG = "result";//返回

    private FrameLayout mPreviewLayout;
    private Camera mCamera;
    private LinearLayout mSignButton;
    private LinearLayout mPhotoButton;
    private LinearLayout mPhotoLayout;
    private RelativeLayout mPhotoConfirmLayout;
    private LinearLayout mCompleteButton;
    /**
     * True while a sign or photo action is in progress; the sign, qifeng, batch, photo and
     * complete buttons ignore clicks while it is set. cancleSavePhoto and cancleSignPhoto clear
     * it, and stampCallback clears it just before toTakePhoto so that the next capture is allowed.
     */
    private boolean isTakePhoto;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private byte[] imageData;
    private Button takePhotoOkBtn;
    private Button takePhotoCancelBtn;
    private Button backBtn;
    /**
     * True while the next photo is of the document before stamping. initData clears it when no
     * pre-photo is required, the first stampCallback clears it, and resetData sets it back. It
     * picks the confirm flow in toCofirmPhoto, the reset used after a failed save, and the flag
     * stored on each uploaded DataBean.
     */
    private boolean isFrontTakePhoto = true;
    private RelativeLayout rlCameraTip;
    /**
     * Chooses what the confirm layout's cancel button does. True means cancleSavePhoto (back to
     * idle); false means cancleSignPhoto (stay on the prompt to retake the stamped document).
     * toCofirmPhoto sets it false for a manually confirmed stamped photo, and an accepted upload
     * sets it true again.
     */
    private boolean isOverSign = true;
    private TextView tvCameraTip;
    private TextView tvPhotoHintBtn;
    private int userTime = 0;//当前可用使用次数
    private TextView tvSealName;
    /**
     * Count of successful count updates on this page since the last resetData. The used label
     * shows usedTimes plus this value, so with usedTimes 5 and two successful updates it reads 7.
     */
    private int userdSignNumber = 0;//用印了多少次
    /**
     * Set from photoGraph "1": the unstamped document must be photographed before the sign buttons
     * appear.
     */
    private boolean isPrepareTakePhoto = false;
    /**
     * Starts from defaultCamera "2", but getTakePhotoMode overwrites it with the radio choice
     * whenever the single or qifeng sign button is pressed.
     */
    private boolean isAutoTakePhoto = true;
    private boolean isCanQifengSign = false;
    private boolean isCanBatchSign = false;
    private boolean isRemoteConfirmSign = false;
    private boolean isCanPause = false;
    private AlertView showAlert;
    /**
     * True until the first stampCallback. showOverSign uses it to decide whether its dismiss
     * button exits with a "退出用印" broadcast or finishes with a positive result.
     */
    private boolean isFirstSign = true;
    /**
     * isBatchSigning marks an open batch session; the finish-batch button and cancleSavePhoto
     * clear it. batchSigned is false between a batch unlock and the next reported stamp, and the
     * finish-batch button only resets the page when it is true.
     */
    private boolean isBatchSigning = false;
    private boolean batchSigned = true;
    private LinearLayout batchButton;
    private LinearLayout overBatchBtn;
    private LinearLayout qifengButton;
    private JsToBean signJsToBean;
    private int qifengSignTime;
    private String webSocketUrl;
    /**
     * cancleSavePhoto sets this to -1, so device callbacks that arrive after a reset skip every
     * branch that depends on the type.
     */
    private int signingType = 0;//0单页，1骑缝，2批量
    /**
     * Shared by the waiting and lock dialogs; whichever was shown last is the one dismissed by the
     * socket results and in onDestroy.
     */
    private AlertDialog waitSignDialog = null;
    /**
     * Set when initSignSocket reports type 0, and cancelled through clearSocket when the wait ends
     * or the page is destroyed.
     */
    private WebSocket remoteSocket;
    private String remoteUserName;
    private String replenishState;//添加类型
    private int usedTimes = 0;//用户用印总次数
    private TextView tvAvailableNumber;//用户剩余用印次数
    private TextView tvUsedNumber;//用户已用印多少次
    private TextView tvCanQifengSign;//本章是否可用骑缝
    private ZGJToSignBroadcastReceiver toSignReceiver;//用印广播接收
    private String updateSealCountUrl;//更新用印次数地址
    private String updateSealCountId;//更新用印次数id

    private String uploadUrl;//仅拍照上传地址
    private OverCameraView mOverCameraView;
    private CameraPreview mCameraPreview;
    private boolean isFoucing;
    private RadioButton autoCheck;
    private RadioButton manualCheck;
    /**
     * Only the size of this list is read: a non-empty list makes cancleSavePhoto show the complete
     * button and label the photo button "继续拍照". postPhoto adds one entry per accepted upload.
     * initViewData replaces the list, so switching seals starts the count over.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    /**
     * Runs when the camera finishes focusing. It clears the focusing state on the overlay and
     * removes the pending timeout runnable from onTouchEvent, so the 3-second timeout toast is not
     * shown after a focus that completed in time.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_camre_auto_zhiyin_layout);
        // initView must run before initData, because initData and initViewData write to the views
        // it looks up; listeners are attached last.
        initView();
        initData();
        initBroadCastReceiver();
        setOnclickListener();
    }

    private void initBroadCastReceiver() {
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered as not exported, so only broadcasts from this app reach it;
        // onDestroy unregisters it.
        intentFilter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        //注册广播接收
        ContextCompat.registerReceiver(this, toSignReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initData() {
        regisObserve();//成功后页面会回调响应
        //已连接
        RequestConfiger.linkBlueConnection = true;
        // A non-empty mac address from the session replaces the stored one; an empty one leaves
        // the previous RequestConfiger.macAddress in place.
        if (!TextUtils.isEmpty(RequestConfiger.jsToBean.getParamObj().getMacAddress())) {
            RequestConfiger.macAddress = RequestConfiger.jsToBean.getParamObj().getMacAddress();
        }
        updateSealCountUrl = RequestConfiger.jsToBean.getParamObj().getUrl();
        updateSealCountId = RequestConfiger.jsToBean.getParamObj().getId();
        webSocketUrl=RequestConfiger.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = RequestConfiger.jsToBean.getParamObj().getRemoteUserName();
        replenishState = RequestConfiger.jsToBean.getParamObj().getReplenishState();
        uploadUrl = RequestConfiger.jsToBean.getParamObj().getUploadUrl();
        userTime = RequestConfiger.jsToBean.getParamObj().getUseTimes();//当前可用使用次数
        // Each option is a string flag: only "1" (or "2" for auto photo) turns it on, and any
        // other value leaves the feature off or manual.
        isPrepareTakePhoto = RequestConfiger.jsToBean.getParamObj().getPhotoGraph().equals("1");
        isAutoTakePhoto = RequestConfiger.jsToBean.getParamObj().getDefaultCamera().equals("2");//2自动拍照，其他手动拍照
        isCanBatchSign = RequestConfiger.jsToBean.getParamObj().getLongRangeSign().equals("1");
        isCanQifengSign = RequestConfiger.jsToBean.getParamObj().getIfCross().equals("1");
        isRemoteConfirmSign = RequestConfiger.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = RequestConfiger.jsToBean.getParamObj().getIfPause().equals("1");
        // Kept so that savePhoto and toRequestUpdate read the replenish fields and useSealType
        // from this session's parameters.
        signJsToBean = RequestConfiger.jsToBean;
        qifengSignTime = RequestConfiger.jsToBean.getParamObj().getCrossTime();
        //已经用印多少次
        usedTimes = RequestConfiger.jsToBean.getParamObj().getUsedTimes();
        // initViewData runs after userTime and usedTimes are set, because it renders them and
        // turns -99 into the unlimited value.
        initViewData();
        mCompleteButton.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);

        // When a pre-photo is required, every sign button is hidden and only the photo button
        // shows. Otherwise isFrontTakePhoto is cleared, so the first capture on this page is
        // treated as the stamped document.
        if (isPrepareTakePhoto) {
            tvCameraTip.setText("请拍摄待盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.GONE);
            qifengButton.setVisibility(View.GONE);
            batchButton.setVisibility(View.GONE);
            overBatchBtn.setVisibility(View.GONE);
        } else {
            tvCameraTip.setText("");
            isFrontTakePhoto = false;
            mPhotoButton.setVisibility(View.GONE);
        }
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.GONE);
        }
        //是否显示拍照方式切换
        if (!isAutoTakePhoto) {
            // When auto capture is not allowed, the auto option is hidden and manual is
            // preselected.
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
            manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
        }

        // The listener only recolours the two options; getTakePhotoMode reads the chosen mode
        // later.
        autoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    autoCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    manualCheck.setTextColor(getResources().getColor(R.color.white));
                }else{
                    manualCheck.setTextColor(getResources().getColor(R.color.color_orange));
                    autoCheck.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * Called by connBLE when another seal is chosen. It puts the session flags back to their
     * starting values, loads the new seal's name, id, counts and device serial, re-arms the
     * timeout flag and redraws the labels. The pre-photo step starts over because isFrontTakePhoto
     * is set back to true.
     */
    private void resetData(SealBean.SealData bean) {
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
        // The device serial becomes the mac address that connection() uses when reconnecting.
        RequestConfiger.macAddress = bean.getInstrumentSn();
        isOverSign = true;
        initViewData();
    }

    private void initViewData() {
        tvSealName.setText(sealName);
        // -99 is the "no limit" value. It is swapped for 40000 so that updateCountAfter can keep
        // subtracting one per seal without going negative. The label keeps reading "无限制".
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText("" + userTime);
        }
        tvUsedNumber.setText("" + usedTimes);
        dataBeanList = new ArrayList<>();
        qifengShow();
        batchShow();
    }

    /**
     * Created on the main thread during construction, so messages from the startTime thread are
     * handled on the UI thread. Any message stops the timer and resets the page; only
     * stampBefore_fail also closes the dialog.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == stampBefore_fail) {
                dismissDialog();
            }
            stopTime = true;
            cancleSavePhoto();
            ToastUtil.show(CameraAutoBaiheActivity.this, "响应超时，请检查网络");
        }
    };

    /**
     * Camera 0 is opened here and released in onPause. The overlay is added after the preview so
     * it draws on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Camera id 0 is opened on every resume, and a new preview and overlay are built around
        // it, because onPause removes both views and releases the camera.
        mCamera = Camera.open(0);
        mCameraPreview = new CameraPreview(this, mCamera, mPreviewLayout);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mCameraPreview);
        mPreviewLayout.addView(mOverCameraView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the views here keeps the next onResume from stacking a second preview and
        // overlay in the layout.
        mPreviewLayout.removeView(mCameraPreview);
        mPreviewLayout.removeView(mOverCameraView);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Asks for camera, phone state and storage permissions, and starts the capture page only when
     * the combined result is true. When RequestConfiger.isQunjie is set, CameraAutoQunActivity is
     * started instead of this class. The caller gets the result in onActivityResult under
     * requestCode.
     */
    public static void startMe(final Activity activity, final int requestCode) {
        RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent;
                    if (RequestConfiger.isQunjie) {
                        intent = new Intent(activity, CameraAutoQunActivity.class);
                    } else {
                        intent = new Intent(activity, CameraAutoBaiheActivity.class);
                    }
                    activity.startActivityForResult(intent, requestCode);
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
     * Tap to focus: a touch down starts a focus on the tapped point unless a focus is already
     * running or a photo is in progress. The timeout runnable is posted whenever a new focus round
     * begins. If no focus starts or the callback never comes, the flag is cleared after 3 seconds
     * and the next tap can focus again.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下并且没有对焦时触发对焦
            float x = event.getX();//点击屏幕的X坐标
            float y = event.getY();//点击屏幕的Y坐标
            if (!isFoucing) {
                isFoucing = true;

                if (mCamera != null && !isTakePhoto) {
                    mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
                }

                mRunnable = () -> {
                    Toast.makeText(CameraAutoBaiheActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                    isFoucing = false;
                    mOverCameraView.setFoucuing(false);
                    mOverCameraView.disDrawTouchFocusRect();
                };
                mHandler.postDelayed(mRunnable, 3 * 1000);//设置超时
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Callback for pressAlarm, used by both toSeal and toQifengSeal. It sets the device overtime,
     * then calls startSeal with a deadline. startSealCallback reports whether the device unlocked,
     * and stampCallback reports each stamp; both hop to the main thread with runOnUiThread before
     * touching views.
     */
    private GetPressAlarm press = new GetPressAlarm() {
        @Override
        public void getPressAlarm(boolean alarm, final int id) {
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(new Date());//取时间
            // Deadline passed to startSeal: the current time plus 60 minutes, taken when the alarm
            // callback runs, so a callback at 14:20 gives 15:20.
            nowTime.add(Calendar.MINUTE, 60);//60分钟后
            AztZhiyinInterface.overTime(1, 10, new GetOverTime() {
                @Override
                public void getOverTime(boolean overTime, int time) {
                    // Only a successful overTime leads to unlocking; otherwise the page resets
                    // with an error prompt.
                    if (overTime) {
                        AztZhiyinInterface.startSeal(1, nowTime.getTime(), new StampControl() {

                            @Override
                            public void startSealCallback(final boolean check) {//请在指定时间内完成盖章指令回调
                                MyLog.e("startSealCallback........");
                                CameraAutoBaiheActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (check) {
                                            // The prompt depends on signingType. In batch mode the
                                            // finish button appears, and batchSigned turns false
                                            // until the device reports a stamp.
                                            if (signingType == 0) {
                                                tvCameraTip.setText("设备已解锁，请手动完成盖章");
                                            } else if (signingType == 1) {
                                                tvCameraTip.setText("请在" + qifengSignTime + "秒内手动完成骑缝盖章...");
                                            } else if (signingType == 2) {
                                                tvCameraTip.setText("设备已解锁，请手动完成盖章");
                                                overBatchBtn.setVisibility(View.VISIBLE);
                                                batchSigned = false;
                                            }
                                            mSignButton.setVisibility(View.GONE);
                                        } else {
                                            cancleSavePhoto();
                                            tvCameraTip.setText("启动失败");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void stampCallback(ResponseUploadStampData responseUploadStampData) {
                                MyLog.e("stampCallback........");
                                CameraAutoBaiheActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports a successful stamp to the listener of
                                        // ZGJ_BroadcastReceiver, with the device's stamp time
                                        // formatted as text.
                                        Intent intent = new Intent();
                                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                        intent.putExtra("ZGJ_flag", true);
                                        intent.putExtra("ZGJ_flag_type", 0);
                                        intent.putExtra("ZGJ_flag_mesaage", TimeUtils.format(responseUploadStampData.getStampTime(), "yyyy-MM-dd HH:mm:ss"));
                                        CameraAutoBaiheActivity.this.sendBroadcast(intent);

                                        // After the first stamp, the disconnect dialog finishes
                                        // with a result instead of exiting, and later photos count
                                        // as stamped-document photos.
                                        isFirstSign = false;
                                        //显示提示语
                                        rlCameraTip.setVisibility(View.VISIBLE);
                                        isFrontTakePhoto = false;
                                        // Qifeng: the countdown runs for qifengSignTime seconds,
                                        // and the photo is taken when the remaining time reads
                                        // "0". Single: the photo flow starts at once. Batch: no
                                        // photo is taken here; each stamp marks batchSigned, and
                                        // while the session is open the next count update is
                                        // requested right away, which unlocks the device again.
                                        if (signingType == 1) {
                                            CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                                                @Override
                                                public void getResult(boolean upData, String time) {
                                                    if (!upData) {
                                                        tvCameraTip.setText("请在" + time + "秒内手动完成骑缝盖章...");
                                                        if (time.equals("0")) {
                                                            isTakePhoto = false;
                                                            toTakePhoto();
                                                        }
                                                    }
                                                }
                                            });
                                        } else if (signingType == 0) {
                                            //已经盖章，准备拍照
                                            isTakePhoto = false;
                                            toTakePhoto();
                                        } else if (signingType == 2) {
                                            batchSigned = true;
                                            if (isBatchSigning) {
                                                // Passing true means a remote authorization is
                                                // required again for each further batch stamp when
                                                // the session enables it.
                                                toUpdateSealCount(2, true);
                                            } else {
                                                isTakePhoto = false;
                                            }
                                        }
                                    }
                                });
                            }

                            // Reports an illegal stamp to the listener with a failure flag, then
                            // resets the page.
                            @Override
                            public void stampWarningCallback(ResponseAlarmData responseAlarmData) {
                                MyLog.e("stampWarningCallback........");
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 0);
                                intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
                                CameraAutoBaiheActivity.this.sendBroadcast(intent);
                                ToastUtil.show(CameraAutoBaiheActivity.this, "非法盖章");
                                cancleSavePhoto();
                            }
                        });
                    } else {
                        CameraAutoBaiheActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancleSavePhoto();
                                tvCameraTip.setText("解锁失败，超时时间设置异常");
                            }
                        });
                    }
                }
            });
        }
    };


    /**
     * Set by the receiver, timeHandler and resetData, and read by the startTime thread to end its
     * count early.
     */
    private boolean stopTime = false;
    /**
     * Message code the startTime thread sends when 60 seconds pass; timeHandler closes the dialog
     * only for this code.
     */
    private int stampBefore_fail = 1001;

    /**
     * Starts a single or batch unlock. The device clock is set to the phone's time first, and only
     * after that succeeds is pressAlarm requested with press as its callback.
     */
    private void toSeal() {
        AztZhiyinInterface.localTime(1, new Date(), new GetLocalTime() {
            @Override
            public void getLocalTime(boolean sucesses, Date time) {
                if (sucesses) {
                    //获取按压告警
                    AztZhiyinInterface.pressAlarm(1, 5, press);
                } else {
                    ToastUtil.show(CameraAutoBaiheActivity.this, "启动印章失败");
                    cancleSavePhoto();
                }
            }
        });
    }

    /**
     * Same as toSeal but for qifeng stamps: pressAlarm is issued 2 seconds after the clock is set,
     * with different arguments. The Timer cancels itself after its one run, so its thread ends.
     */
    private void toQifengSeal() {
        AztZhiyinInterface.localTime(1, new Date(), new GetLocalTime() {
            @Override
            public void getLocalTime(boolean sucesses, Date time) {
                if (sucesses) {
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            AztZhiyinInterface.pressAlarm(1, 8, press);
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 2 * 1000);
                } else {
                    ToastUtil.show(CameraAutoBaiheActivity.this, "启动印章失败");
                    cancleSavePhoto();
                }
            }
        });
    }

    /**
     * Starts capture of the stamped document. When the page is not active, it shows the manual
     * prompt instead of counting down. In auto mode a 6-second countdown ticks every second and
     * calls takePhoto when it ends; in manual mode the photo button is shown.
     */
    private void toTakePhoto() {
        if (!isActive()) {
            tvCameraTip.setText("请拍摄已盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            return;
        }
        if (isAutoTakePhoto) {//设置自动拍照
            CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long l) {
                    // Whole seconds left, rounded down: a tick at 4980 ms shows 4, and a tick
                    // under 1000 ms shows the "即将自动拍照..." text instead.
                    long next = l / 1000;
                    if (next > 0) {
                        tvCameraTip.setText("盖章成功!\n请将摄像头对准已盖章文件" +
                                "\n" + next + " 秒后即将自动拍摄照片");
                    } else {
                        tvCameraTip.setText("即将自动拍照...");
                    }

                }

                @Override
                public void onFinish() {
                    this.cancel();
                    tvCameraTip.setText("");
                    takePhoto();
                }
            };
            countDownTimer.start();
        } else {//手动拍照
            tvCameraTip.setText("请拍摄已盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading view and captures a JPEG. The callback keeps the bytes, freezes the
     * preview and moves on to toCofirmPhoto. The preview is restarted by cancleSavePhoto or
     * cancleSignPhoto.
     */
    private void takePhoto() {
        if (loadingView != null) {
            loadingView.show();
        }
        mCamera.takePicture(null, null, null, (data, camera) -> {
            imageData = data;
            mCamera.stopPreview();
            toCofirmPhoto();
        });
    }

    /**
     * Photos of the unstamped document always wait for the user's confirmation. A stamped-document
     * photo is saved directly in auto mode. In manual mode it also waits for confirmation, and
     * isOverSign turns false so that cancel leads to a retake.
     */
    private void toCofirmPhoto() {
        if (loadingView.isShowing()) {
            loadingView.dismiss();
        }
        if (isFrontTakePhoto) {//拍摄待盖章文件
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
     * Returns the page to idle after a finished, cancelled or failed step. Photo bytes are
     * dropped, the sign buttons are redrawn through qifengShow and batchShow, the photo mode
     * radios unlock, the preview restarts and signingType becomes -1. Its button layout depends on
     * the pre-photo rule and on whether any upload has succeeded.
     */
    private void cancleSavePhoto() {
        mSignButton.setClickable(true);
        // Before the first stamp the page asks again for the unstamped document photo; after it,
        // the photo button stays hidden until a stamp needs one.
        if (isFrontTakePhoto) {
            mPhotoButton.setVisibility(View.VISIBLE);
            tvCameraTip.setText("请拍摄待盖章文件");
            rlCameraTip.setVisibility(View.VISIBLE);
        } else {
            mPhotoButton.setVisibility(View.GONE);
            tvCameraTip.setText("");
        }
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        qifengShow();
        batchShow();
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120, 360);
        imageData = null;
        isTakePhoto = false;
        // Once something has been uploaded, the complete button appears. The exception is
        // pre-photo mode before the first stamp, where the sign buttons are left showing instead.
        // With nothing uploaded and a pre-photo required, the sign buttons just drawn are hidden
        // again, so the photo must come first.
        if (dataBeanList.size() > 0) {//回传数组有数据
            if (isPrepareTakePhoto && isFrontTakePhoto) {
                mCompleteButton.setVisibility(View.GONE);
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
        signingType = -1;
        isBatchSigning = false;
        //设置拍照方式可选
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);
        // The preview is restarted only while the page is active and the camera is open, since
        // onPause releases the camera.
        if (isActive && mCamera != null) {
            mCamera.startPreview();
        }
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the auto or manual choice at the moment a single or qifeng sign starts, and locks both
     * options until cancleSavePhoto unlocks them. The batch button does not call it, so batch
     * keeps the previous mode.
     */
    private void getTakePhotoMode() {
        isAutoTakePhoto = autoCheck.isChecked();
        tvPhotoHintBtn.setText("拍照");
        //点盖章后不可在选择拍照方式
        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
    }

    /**
     * Listens on the LiveEventBus key for the connection result (type 8) that follows
     * ZYManager.resetConnect in connBLE. It closes the loading dialog and shows success or failure
     * from the first element of the event's array; other event types are only logged.
     */
    private void regisObserve() {
        LiveEventBus.get(Common.KEY, LiveEvent.class).observe(this, new Observer<LiveEvent>() {
            @Override
            public void onChanged(LiveEvent liveEvent) {
                MyLog.e("regisObserve:" + liveEvent.getType());
                if (liveEvent.getType() == 8) {//连接结果
                    dismissDialog();
                    if (liveEvent.getObject() == null) {
                        return;
                    }
                    Object[] data = (Object[]) liveEvent.getObject();
                    boolean con = (boolean) data[0];
                    ToastUtil.show(getApplication(), con ? "连接成功" : "连接失败");
                }
            }
        });
    }

    /**
     * Switching seals. Without a device serial, nothing changes. A different device, or a lost
     * connection, resets the page state and reconnects through ZYManager. When the same device is
     * still connected, the state is reset only for a different seal id, so picking the current
     * seal again keeps the session as it is.
     */
    private void connBLE(SealBean.SealData bean) {
        if (StringUtils.isEmpty(bean.getInstrumentSn())) {
            ToastUtil.show(this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }
        //选择印章和当前印章相同并且连接上
        if (!bean.getInstrumentSn().equals(RequestConfiger.macAddress) || !RequestConfiger.linkBlueConnection) {//未连接蓝牙
            resetData(bean);
            showLoading();
            ZYManager.getInstance().resetConnect(this, bean);
        } else {//已连接
            if (!sealId.equals(bean.getSealId())) {
                resetData(bean);
            }
        }
    }

    /**
     * All buttons share this handler. A click inside the ClickTimeUtils interval is rejected with
     * a toast before any case runs.
     */
    @Override
    public void onClick(View view) {
        if (!ClickTimeUtils.isFastClick()) {//在其间快速点击一次也不可以
            ToastUtil.show(CameraAutoBaiheActivity.this, "请勿过快频繁操作");
            return;
        }
        switch (view.getId()) {
            case R.id.to_switch://切换印章
                getSealList(new DialogSubmitListener() {
                    @Override
                    public void onItemSelected(SealBean.SealData bean) {
                        connBLE(bean);
                    }
                });
                break;
            // Single stamp: the count update is requested as type 0 with remote authorization
            // allowed, and the flow continues in updateCountAfter. When the device is not
            // connected, only the disconnect dialog appears.
            case R.id.to_sign_button://去盖章
                getTakePhotoMode();
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        signingType = 0;
                        tvPhotoHintBtn.setText("拍照");
                        dismissBtn();
                        isTakePhoto = true;
                        loadingView.show();//弹出对话框
                        toUpdateSealCount(0, true);
                    } else {
                        showOverSign();
                    }
                }
                break;
            // Qifeng stamp: same path as the single stamp but with type 1, which later goes
            // through toQifengSeal and the countdown before the photo.
            case R.id.to_paging_sign_button://去骑缝章
                getTakePhotoMode();
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        signingType = 1;
                        tvPhotoHintBtn.setText("拍照");
                        tvCameraTip.setText("印控仪解锁中...");
                        dismissBtn();
                        isTakePhoto = true;
                        loadingView.show();
                        toUpdateSealCount(1, true);
                    } else {
                        showOverSign();
                    }

                }
                break;
            // Batch: opens a batch session and requests a type 2 count. Each later stamp chains
            // the next request from stampCallback until the finish button closes the session.
            case R.id.to_batch_sign_button://去批量印
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        if (isCanQifengSign) {
                            qifengButton.setVisibility(View.GONE);
                        }
                        dismissBtn();
                        isTakePhoto = true;
                        signingType = 2;
                        loadingView.show();//弹出对话框
                        isBatchSigning = true;
                        toUpdateSealCount(2, true);
                    } else {
                        showOverSign();
                    }
                }
                break;
            // Finishing a batch resets the page only when the last unlock was followed by a stamp.
            // Otherwise the session is closed but the page waits for that stamp, after which
            // stampCallback clears isTakePhoto without requesting another count.
            case R.id.to_batch_sign_over_button://完成批量印
                if (RequestConfiger.linkBlueConnection) {
                    if (batchSigned) {
                        isBatchSigning = false;
                        cancleSavePhoto();
                        signingType = 2;
                    } else {
                        isBatchSigning = false;
                        signingType = 2;
                        tvCameraTip.setText("设备已解锁，请手动完成盖章\n您还未盖章，请盖章后重试当前操作");
                    }
                } else {
                    showOverSign();
                }

                break;
            // Manual capture; isTakePhoto blocks a second click until the photo is saved or
            // cancelled.
            case R.id.take_photo_button://拍照
                if (!isTakePhoto) {
                    takePhoto();
                    isTakePhoto = true;
                }
                break;
            // Confirmed photo: the confirm layout is hidden and the save and upload chain starts.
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
            // Ends the session with a positive result, but only when no action is in progress and
            // after the user confirms.
            case R.id.complete_button:
                if (!isTakePhoto) {
                    AlertView alertView = new AlertView("提示", "确定结束盖章", "取消", null,
                            new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position != -1) {
                                Intent checkRootIntent = new Intent();
                                checkRootIntent.putExtra(KEY_IMAGE_FLAG, true);
                                setResult(RESULT_OK, checkRootIntent);
                                //销毁当前的Activity
                                CameraAutoBaiheActivity.this.finish();
                            }
                        }
                    });
                    alertView.show();
                }
                break;
            // Leaves with a positive result plus isStopBack, and disconnects the device before
            // finishing.
            case R.id.btn_sign_back:
                AlertUtils.showAlertMsg(this,"提示",
                        "当前用印未完成，是否返回待用印",
                        "取消","保存并返回",
                        AlertView.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int postion) {
                        if (postion!=-1) {
                            Intent checkRootIntent = new Intent();
                            checkRootIntent.putExtra(KEY_IMAGE_FLAG, true);
                            checkRootIntent.putExtra("isStopBack", true);
                            setResult(RESULT_OK, checkRootIntent);
                            finishSign();
                        }
                    }
                });
                break;
        }
    }

    private void initView() {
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

    /**
     * Hides every action button while a sign step runs, including back and complete, so only the
     * device and photo callbacks move the page on.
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
     * Turns imageData into an upload. The bytes are written to a file, decoded, run through
     * setTakePicktrueOrientation with 0 and saved over the same path. The file is then compressed
     * with Luban, encoded as base64, wrapped in a DataBean with the apply code, seal id and
     * replenish fields, serialised to JSON and passed to postPhoto. Any failure shows a toast and
     * resets: an unstamped document photo goes back to idle, a stamped one back to the retake
     * prompt.
     */
    private void savePhoto() {
        /**将拍照字节保存为文件*/
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean upData, String str) {
                if (upData) {
                    Bitmap previewBitmap = BitmapFactory.decodeFile(str);
                    Bitmap rotateBmp = CameraBitmapUtils.setTakePicktrueOrientation(0, previewBitmap);
                    CameraBitmapUtils.saveBitmap(rotateBmp, str);

                    // Luban leaves files below about 2048 KB uncompressed and writes its output to
                    // the .nomedia folder under the camera path.
                    Luban.with(CameraAutoBaiheActivity.this)
                            .load(str)
                            .ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Empty paths and GIF files are skipped by the compressor.
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            })
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int i, File file) {
                                    loadingView.dismiss();
                                    //清除拍照文件夹下所有文件
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    //压缩后的照片转为base64
                                    AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean upData, String json) {
                                            if (upData) {
                                                // The suffix is everything after the first dot of
                                                // the file name: "123.jpg" gives "jpg", while
                                                // "a.b.jpg" would give "b.jpg".
                                                AndroidToJsListBean.DataBean jsBean = new AndroidToJsListBean.DataBean(
                                                        isFrontTakePhoto, file.getName().substring(file.getName().indexOf(".") + 1),
                                                        file.getName(), json);
                                                //添加参数为了预览和最终列表展示显示修改
                                                jsBean.setApplyCode(applyCode);
                                                jsBean.setSealId(sealId);
                                                jsBean.setReplenishState(signJsToBean.getParamObj().getReplenishState());
                                                jsBean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                                AsyncTaskUtils.beanToJSON(loadingView, jsBean, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean formSucess, String formJson) {
                                                        //上传图片
                                                        if (formSucess) {
                                                            postPhoto(formJson);
                                                        } else {
                                                            // A JSON failure always leads to the
                                                            // stamped-document retake reset, whatever
                                                            // isFrontTakePhoto is.
                                                            ToastUtil.show(CameraAutoBaiheActivity.this, formJson + ",请补拍重试");
                                                            cancleSignPhoto();
                                                        }
                                                    }
                                                });
                                            } else {
                                                ToastUtil.show(CameraAutoBaiheActivity.this, "此照片处理异常请重试");
                                                cancleSavePhoto();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int i, Throwable throwable) {
                                    if (loadingView.isShowing()) {
                                        loadingView.dismiss();
                                    }
                                    ToastUtil.show(CameraAutoBaiheActivity.this, "此照片处理异常请重试");
                                    if (isFrontTakePhoto) {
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
                    ToastUtil.show(CameraAutoBaiheActivity.this, "照片处理异常");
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
        // Counts on a background thread so the UI thread is not blocked; timeHandler receives the
        // timeout on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int time = 0;
                while (true) {
                    try {
                        // The thread counts up one second at a time. When time reaches 60 it posts
                        // stampBefore_fail once and ends. The loop also ends once stopTime is
                        // true, which the receiver sets on any result broadcast.
                        if (time > 60 || stopTime) {
                            break;
                        } else if (time == 60) {
                            Message message = new Message();
                            message.what = stampBefore_fail;
                            timeHandler.sendMessage(message);
                            break;
                        }
                        Thread.sleep(1000);
                        time++;
                    } catch (InterruptedException e) {

                        // An interrupt skips one sleep without advancing time, so the count simply
                        // continues.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Tear-down order: the receiver is unregistered, the camera is released if onPause has not
        // already done so, any waiting or lock dialog is closed, the WebSocket is cancelled and
        // the seal device is disconnected.
        unregisterReceiver(toSignReceiver);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        if (waitSignDialog != null) {
            waitSignDialog.dismiss();
        }
        clearSocket();
        AztZhiyinInterface.disConnect();
        super.onDestroy();
    }

    /**
     * isCanQifengSign can turn false during the session when the server answers -2; after that,
     * the qifeng button stays hidden.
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
     * Batch mode replaces the single sign button; the finish-batch button only appears after a
     * batch unlock.
     */
    private void batchShow() {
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

    /**
     * Reset used when the stamped document has to be photographed again: the preview restarts and
     * only the photo button is shown. signingType, the counts and the upload list are left
     * unchanged, and the page returns to idle only after an upload is accepted.
     */
    private void cancleSignPhoto() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
        imageData = null;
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
     * 弹出 离线盖章提醒
     */
    private void showOverSign() {
        // The dismiss button's label and action depend on isFirstSign. Position -1 is that button,
        // and any other position reconnects.
        String btnText = isFirstSign ? "返回待用印" : "结束盖章";
        showAlert = new AlertView("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", btnText,
                null,
                new String[]{"重新连接"},
                this, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == -1) {
                            if (isFirstSign) {
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 0);
                                intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                                CameraAutoBaiheActivity.this.sendBroadcast(intent);
                                finish();
                            } else {
                                Intent checkRootIntent = new Intent();
                                checkRootIntent.putExtra(KEY_IMAGE_FLAG, true);
                                setResult(RESULT_OK, checkRootIntent);
                                //销毁当前的Activity
                                CameraAutoBaiheActivity.this.finish();
                            }

                        } else {
                            connection();
                        }
                    }
                });
        showAlert.show();
    }

    /**
     * Reconnects to RequestConfiger.macAddress after dropping any old link. linkBlueConnection
     * follows the connection result, and a failed secret check disconnects again and sets it back
     * to false. The sign buttons read this flag before each attempt.
     */
    private void connection() {
        AztZhiyinInterface.disConnect();
        AztZhiyinInterface.connect(this, RequestConfiger.macAddress, new ConnectionState() {
            @Override
            public void connection(boolean blueStatus) {
                RequestConfiger.linkBlueConnection = blueStatus;
                if (blueStatus) {
                    //连接成功检验秘钥
                    AztZhiyinInterface.checkSecret(new CheckSealSecret() {
                        @Override
                        public void checkSecret(boolean success, ResponseCheckData responseCheckData) {
                            if (success) {
                                ToastUtil.show(CameraAutoBaiheActivity.this, "重连成功");
                            } else {
                                //断开蓝牙
                                AztZhiyinInterface.disConnect();//断开状态
                                RequestConfiger.linkBlueConnection = false;
                                ToastUtil.show(CameraAutoBaiheActivity.this, "连接失败，秘钥校验异常");
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Uploads the JSON to uploadUrl with the session token. A code of "0" builds the result bean
     * from the response data, stores it as a JS string in RequestConfiger.photoOneMore, broadcasts
     * type 5, records the upload in dataBeanList and returns the page to idle. Any other code, a
     * parsing exception or a transport failure keeps the payload and opens the retry dialog.
     */
    private void postPhoto(String photoFile) {
        OkhttpUtils.toHttpSend(this, uploadUrl, photoFile, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String obj) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(obj);
                    String resultCode = jsonObject.getString("code");//0成功
                    String msg = jsonObject.getString("msg");

                    if (resultCode.equals("0")) {
                        isOverSign = true;
                        //上传成功回调显示
                        MyLog.e("===========上传成功=========");
                        AndroidToJsListBean.DataBean jsBean = new AndroidToJsListBean.DataBean();
                        String data = jsonObject.getString("data");
                        UPImgRsp rsp = GsonHelper.getInstance().json2Bean(data, UPImgRsp.class);
                        jsBean.setImgUrl(rsp.getFilePath());
                        jsBean.setFileId(rsp.getFileId());
                        jsBean.setSealId(rsp.getSealId());
                        jsBean.setSuffixName("jpg");
                        jsBean.setFileState(rsp.getFileState());
                        jsBean.setFileNameType(isFrontTakePhoto);
                        jsBean.setSealName(sealName);
                        jsBean.setSealCode(sealCode);
                        //将文件id回传js补章时好使用
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", jsBean);
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        CameraAutoBaiheActivity.this.sendBroadcast(intent);
                        //更新参数集合
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoBaiheActivity.this, msg);
                        againShowCommit(photoFile);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoBaiheActivity.this, "解析异常");
                    againShowCommit(photoFile);
                }
            }

            @Override
            public void onFailure(String obj) {
                againShowCommit(photoFile);
            }
        });
    }

    /**
     * One retry dialog is kept for the page. againJson always holds the payload of the latest
     * failed upload, which the retry button sends again.
     */
    private AlertView againShow;
    private String againJson;

    /**
     * If the dialog is already on screen, show() is called again after 1.5 seconds rather than at
     * once.
     */
    private void againShowCommit(String photoFile) {
        againJson = photoFile;
        if (againShow == null) {
            againShow = new AlertView("上传通知", "拍照文件上传失败，请完成上传后继续操作", null,
                    null, new String[]{"重新上传"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != -1) {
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
     * 是否需要远程授权
     *
     * @param signingTypes 0 单页  1 骑缝  2 批量
     * @param noRemote     为true且需要远程授权时先进行远程确认
     */
    public void toUpdateSealCount(int signingTypes, boolean noRemote) {
        // Remote authorization is used only when the session enables it and the caller allows it.
        // toRemoteConfirm and the socket result call back with false, so one authorization leads
        // to exactly one count request. The bitwise & on two booleans gives the same result as &&
        // here.
        if (isRemoteConfirmSign & noRemote) {
            if (RequestConfiger.linkBlueConnection) {
                toRemoteConfirm(signingTypes);
            } else {
                showOverSign();
            }
        } else {
            toRequestUpdate(signingTypes);
        }
    }

    /**
     * 请求更新
     */
    private void toRequestUpdate(int signingTypes) {
        // Builds the count request from the sign type, apply code, device code, use-seal type and
        // seal id. A JSONException is only printed, and the request is still sent with the fields
        // added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "" + signingTypes);
            jsonObject.put("applyCode", applyCode);
            jsonObject.put("deviceCode", getDeviceCode(signJsToBean));
            jsonObject.put("useSealType", signJsToBean.getParamObj().getUseSealType());
            jsonObject.put("sealId", sealId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RemoteConfirmUtils.updateCount(this, updateSealCountUrl, jsonObject.toString(), token, loadingView,
                new RemoteConfirmUtils.RemoteResult() {
                    @Override
                    public void getResult(boolean upState, String msg) {
                        updateCountAfter(upState, msg);
                    }
                });
    }

    /**
     * Handles the count response. Code "0" counts the stamp locally and starts the device: qifeng
     * goes through toQifengSeal while qifeng is still allowed, and single and batch go through
     * toSeal. For example, userTime 3 becomes 2 and the label shows 2, while an unlimited seal
     * goes from 40000 to 39999 and its label keeps "无限制". Code "-2" turns qifeng off for the rest
     * of the page, a transport message of "401" ends the session, and every other outcome shows
     * the message and resets.
     */
    private void updateCountAfter(boolean upState, String msg) {
        if (upState) {
            ParsingBean parsingBean = GsonHelper.getInstance().json2Bean(msg, ParsingBean.class);
            if (parsingBean.getCode().equals("0")) {
                userdSignNumber = userdSignNumber + 1;
                tvUsedNumber.setText("" + (usedTimes + userdSignNumber));
                userTime = userTime - 1;
                if (!"无限制".equals(tvAvailableNumber.getText().toString())) {
                    tvAvailableNumber.setText("" + userTime);
                }
                if (signingType == 1) {
                    if (isCanQifengSign) {
                        toQifengSeal();
                    }
                } else if (signingType == 0 || signingType == 2) {
                    toSeal();
                }
            } else if (parsingBean.getCode().equals("-2")) {
                isCanQifengSign = false;
                cancleSavePhoto();
                ToastUtil.show(CameraAutoBaiheActivity.this, "当前系统不支持使用骑缝用印");
            } else {
                ToastUtil.show(CameraAutoBaiheActivity.this, parsingBean.getMsg());
                cancleSavePhoto();
            }
        } else if (msg.equals("401")) {
            tokenCancel();
        } else {
            ToastUtil.show(CameraAutoBaiheActivity.this, msg);
            cancleSavePhoto();
        }
    }

    /**
     * 调用远程授权弹窗
     */
    private void toRemoteConfirm(int signingType) {
        // Asks the server whether this stamp needs authorization. "0" goes straight to the count
        // request; "1" sends a notice to the approver and then waits; "2" means a request is
        // already pending, so it only waits; "-1" shows the lock dialog. Waiting means showing the
        // waiting dialog and calling initSignSocket, whose result decides whether the stamp goes
        // ahead.
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView,
                new RemoteConfirmUtils.RemoteResult() {
                    @Override
                    public void getResult(boolean state, String msg) {
                        if (state) {
                            if (msg.equals("0")) {//无需授权
                                toUpdateSealCount(signingType, false);
                            } else if (msg.equals("1")) {//需要通知授权
                                BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                                RemoteConfirmUtils.toMobileNotice(CameraAutoBaiheActivity.this,
                                        signingType,
                                        token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                                            @Override
                                            public void getResult(boolean state, String msg) {
                                                if (state) {//已通知,显示取消授权
                                                    showWaitingTimeDialog();
                                                    initSignSocket(signingType);
                                                } else if (msg.equals("401")) {
                                                    tokenCancel();
                                                } else {
                                                    cancleSavePhoto();
                                                    tvCameraTip.setText(msg);
                                                }
                                            }
                                        }, sealId);
                            } else if (msg.equals("2")) {//弹出等待确认的dialog
                                showWaitingTimeDialog();
                                initSignSocket(signingType);
                            } else if (msg.equals("-1")) {
                                showLockTimeDialog();
                            }
                        } else if (msg.equals("401")) {
                            tokenCancel();
                        } else {
                            cancleSavePhoto();
                            tvCameraTip.setText(msg);
                        }

                    }
                }, sealId);
    }

    private void showWaitingTimeDialog() {
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, "等待'" + remoteUserName + "'确认中", new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int which, String value) {
                // Positions -1 and 0 both cancel the request, but only while the page is active.
                // Either answer from the server closes the dialog and the socket and resets the
                // page, with a toast when the cancel failed.
                if (which == -1 || which == 0) {//取消远程授权
                    if (isActive) {
                        RemoteConfirmUtils.cancelMobileNotice(CameraAutoBaiheActivity.this, updateSealCountId,
                                token, loadingView, new RemoteConfirmUtils.RemoteResult() {
                                    @Override
                                    public void getResult(boolean state, String msg) {
                                        waitSignDialog.dismiss();
                                        clearSocket();
                                        if (state) {
                                            cancleSavePhoto();
                                        } else {
                                            ToastUtil.show(CameraAutoBaiheActivity.this, "取消失败，" + msg);
                                            cancleSavePhoto();
                                        }
                                    }
                                }, sealId);
                    }
                }
            }
        });
    }

    private void showLockTimeDialog() {
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time, new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int which, String obj) {
                // -2 or 0 returns the page to its idle state. -1 reports "终止用印" and closes
                // the page.
                waitSignDialog.dismiss();
                if (which == -2 || which == 0) {
                    waitSignDialog.dismiss();
                    cancleSavePhoto();
                } else if (which == -1) {
                    Intent intent = new Intent();
                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 0);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    CameraAutoBaiheActivity.this.sendBroadcast(intent);
                    finish();
                }
            }
        });

    }

    /**
     * 建立socket连接，提交updateSealCount
     */
    private void initSignSocket(int signingTypes) {
        // Opens the WebSocket that reports the approver's answer. Confirmation (type 1) closes the
        // socket and requests the count with remote authorization turned off; rejection offers the
        // choice to stop or to ask again.
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int type, WebSocket webSockets, String obj) {
                /**
                 * type 0 建立连接
                 * type -1 申请被拒绝
                 * type -2、-3 结束等待并显示原因
                 * type 1 已确认，继续用印
                 */
                switch (type) {
                    case -1:
                        waitSignDialog.dismiss();
                        clearSocket();
                        cancleSavePhoto();
                        tvCameraTip.setText(obj);
                        AlertUtils.showAlertMsg(CameraAutoBaiheActivity.this, "提示",
                                "您远程盖章申请已被拒绝，是否重新获取授权"
                        ,"终止用印","重新获取授权",AlertView.Style.Alert,new AlertUtils.AlertResult() {
                            @Override
                            public void getResult(int postion) {
                                if (postion==-1) {
                                    Intent intent = new Intent();
                                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                    intent.putExtra("ZGJ_flag", false);
                                    intent.putExtra("ZGJ_flag_type", 0);
                                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                    CameraAutoBaiheActivity.this.sendBroadcast(intent);
                                    finish();
                                }else{
                                    // cancleSavePhoto has just set signingType to -1, so it is
                                    // restored before asking again; otherwise the device callbacks
                                    // would not know which flow to follow.
                                    signingType = signingTypes;
                                    toUpdateSealCount(signingTypes, true);
                                }
                            }
                        });
                        break;
                    case 0:
                        // The socket is stored here so that clearSocket can cancel it later.
                        remoteSocket = webSockets;
                        break;
                    case -2:
                        waitSignDialog.dismiss();
                        cancleSavePhoto();
                        tvCameraTip.setText(obj);
                        break;
                    case 1:
                        waitSignDialog.dismiss();
                        clearSocket();
                        // The device connection is checked again after the wait; a lost link shows
                        // the disconnect dialog instead of requesting the count.
                        if (RequestConfiger.linkBlueConnection) {
                            toUpdateSealCount(signingTypes, false);
                        } else {
                            showOverSign();
                        }
                        break;
                    case -3:
                        waitSignDialog.dismiss();
                        cancleSavePhoto();
                        tvCameraTip.setText(obj);
                        break;
                }
            }
        });


    }

    /**
     * Handles a 401: after a toast, the page finishes with a false result.
     */
    private void tokenCancel() {
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent checkRootIntent = new Intent();
        checkRootIntent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(RESULT_OK, checkRootIntent);
        //销毁当前的Activity
        finish();
    }

    /**
     * The back key is consumed, so the page can only be left through its buttons; other keys
     * return false without reaching the superclass.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        //禁用返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Cancels the remote WebSocket if one is open and drops the reference, so repeated calls do
     * nothing.
     */
    private void clearSocket() {
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    /**
     * Disconnects the seal device before closing; used by the back-button path.
     */
    private void finishSign(){
        AztZhiyinInterface.disConnect();
        finish();
    }


    /**
     * 用印结果广播接收
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {

        /**
         * Any broadcast on this action stops the timeout count. A flag of "-100" reports "退出用印" to
         * the listener and closes the page; every other value resets the page with a network error
         * toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
            String zgj_sign_Flag = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            if (zgj_sign_Flag.equals("-100")) {
                Intent zgjIntent = new Intent();
                zgjIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                zgjIntent.putExtra("ZGJ_flag", false);
                zgjIntent.putExtra("ZGJ_flag_type", 0);
                zgjIntent.putExtra("ZGJ_flag_mesaage", "退出用印");
                CameraAutoBaiheActivity.this.sendBroadcast(zgjIntent);
                finish();
            } else {
                cancleSavePhoto();
                ToastUtil.show(CameraAutoBaiheActivity.this,
                        "请求失败，请检查网络");
            }
        }
    }

}
