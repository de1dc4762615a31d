/*
 * Runs a landscape camera screen that stamps documents with a Bluetooth seal device and records
 * proof of each stamp. initData reads the job settings from RequestConfiger.jsToBean. Each button
 * starts a round: it sets signingType, sends device command 11, and has the server count the use
 * in toRequestUpdate (after a remote check when one is configured). updateCountAfter then sends
 * the device step for that round type. Device callbacks from TTCBLEManage and the AsyncTaskUtils
 * result callbacks drive the photo or video capture, compression, upload and ZGJ_BroadcastReceiver
 * broadcasts. cancleSavePhoto returns the screen to its idle layout, and button visibility goes
 * through a CameraSignModel LiveData that refreshUI applies.
 */
package com.dratetro.DigitalTrust.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.AndroidToJsStringBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.SealBean;
import com.dratetro.DigitalTrust.bean.SignModelBean;
import com.dratetro.DigitalTrust.bean.UPImgRsp;
import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.camera.AnimSpring;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraVideoPreviewlands;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.model.CameraSignModel;
import com.dratetro.DigitalTrust.utils.AlertUtils;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.CountdownTimeUtils;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.DialogUtil;
import com.dratetro.DigitalTrust.utils.EaseThreadManager;
import com.dratetro.DigitalTrust.utils.FileSaveTools;
import com.dratetro.DigitalTrust.utils.FileUtil;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.utils.RemoteConfirmUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.TimeUtils;
import com.dratetro.DigitalTrust.view.AlertDialogManager;
import com.dratetro.DigitalTrust.view.CircleBarView;
import com.dratetro.DigitalTrust.view.VerticalSeekBar;
import com.dratetro.DigitalTrust.view.alert.AlertViewLand;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraAutoPlatformActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These message codes match the literal what values that SecondHandler.handleMessage switches
     * on: conseBLE sends 8, requestSealList 11, resetConnBleDialog 12, connBLE 14, and a
     * successful reconnect in case 14 queues 13.
     */
    public static final int HANDLER_CLOSE_BLE = 8;
    public static final int HANDLER_CONNECT_BLE = 14;
    public static final int HANDLER_DISMISS = 9;
    public static final int HANDLER_LOADING = 10;
    public static final int HANDLER_QR = 13;
    public static final int HANDLER_REQEUST = 11;
    public static final int HANDLER_RESET_BLE = 12;

    /**
     * Ignores the bean it is given and returns the code that WisConfg derives from this context.
     */
    @Override
    public String getDeviceCode(JsToBean jsToBean) {
        return WisConfg.getDeviceCode(this);
    }


    private RelativeLayout sealHelpFrameRelat;//a3辅助框布局

    private RadioButton a3Check, a4Check, manualCheck, autoCheck, a3HelpFrameShowCheck, a3HelpFrameHiddenCheck;
    private LinearLayout linTakePhotoModel, linTakePhotoSize, linHelpFrameShow;//拍照的模式\a3a4模式布局

    private RelativeLayout rlCameraTip;
    private LinearLayout mPhotoButton, mCompleteButton, mSignButton, qifengButton, batchBtn, batchOverBtn;
    private LinearLayout takePhotoOkBtn, takePhotoCancelBtn;

    private View mPhotoLayout, mPhotoConfirmLayout, funtionAllLin;

    private Button stopBtn;
    private TextView tvTitleHint, tvAvailableNumber, tvUsedNumber;
    private TextView tvCameraTip;
    private TextView tvPhotoHintBtn;
    public static final String KEY_IMAGE_PATH = "imagePath";
    public static final String KEY_IMAGE_FLAG = "result";

    private Camera mCamera;
    public FrameLayout mPreviewLayout;

    private CameraVideoPreviewlands preview;
    private AlertDialog swdialog;
    private VerticalSeekBar mSeekBarZoomVertical;//缩放
    private ImageView mImageView;
    private AlertDialog dialog;
    private CircleBarView barView;
    private TextView tv_ddd;
    private View to_switch;

    /**
     * Holds the JPEG bytes delivered by takePhoto until savePhoto reads them; startPreview,
     * cancleSignPhoto and cancleSavePhoto set it back to null, and savePhoto refuses to run on
     * null or empty data.
     */
    private byte[] imageData;
    private Runnable mRunnable;
    private boolean isFlashing;
    private boolean isFoucing;
    /**
     * Chooses what the confirm-layout cancel button does: true runs cancleSavePhoto, false runs
     * cancleSignPhoto to retake the photo. toCofirmPhoto sets it false in manual mode after a
     * stamp, and a successful base64 conversion in savePhoto sets it back to true.
     */
    private boolean isOverSign = true;
    /**
     * Works as the busy flag for the action buttons. onClick ignores normal, cross-page, batch,
     * photo and complete clicks while it is true. Starting a round or a photo sets it, and toSeal
     * success, cancleSignPhoto, cancleSavePhoto and resetData clear it.
     */
    private boolean isTakePhoto;

    private int qifengSignTime = 8; //默认秒数
    private boolean isPrepareTakePhoto = false; //是否提前拍照(不盖章) 默认进入直接打开相机拍照
    private boolean isCanQifengSign = false;//是否能骑缝盖章
    private boolean isCanBatchSign = false;//是否能批量盖章
    private boolean isRemoteConfirmSign = false;//是否远程确认盖章
    private boolean isCanPause = false;//是否显示返回按钮
    private boolean isShowChoosePhotoModel = false;//是否显示拍照模式
    private boolean isAutoTakePhoto = true; //是否获取自动拍照模式
    private boolean isCheckInfraredQifeng = false;//是否检测骑缝盖章红外感应
    private boolean isFirstSign = true;//是否第一次盖章
    private boolean isFirstBatch = true;//是否首次批量拍照
    private boolean videoState = false;  //盖章是否录像

    private ImageView mFlashButton;
    private String uploadPhotoUrl;//拍照上传地址
    private String updateSealCountUrl;//更新盖章次数地址
    private String updateSealCountId;//更新盖章次数id

    private String ownerCode;//远程盖章所用的
    private String webSocketUrl;//webSocket地址
    private String remoteUserName;//远程盖章批准人名字
    private int usedTimes;//已经使用的次数
    /**
     * userTime is the number of uses still allowed, and initViewData turns -99 into 40000.
     * userdSignNumber counts the stamps made in this session and is added to usedTimes for the
     * used-count label.
     */
    private int userTime, userdSignNumber = 0;
    private int batchTime = 0;//批量盖章时候更新盖章次数需要用
    /**
     * The time of the last device callback that was accepted. autoStamp and handBack share it and
     * drop any callback that arrives less than 800 ms after it. resetData sets it to 0 so the next
     * callback always passes.
     */
    private long startTime = 0;
    public boolean isUILoading = true;
    private boolean isStartVideo = false;//是否已经开始拍摄视频
    private int signingType;// 本次盖章的类型(0是普通盖章\1骑缝\2批量)
    /**
     * The session stamp count at which the next random batch snapshot is taken; creatRandomSnap
     * moves it ahead by 0 to 9 stamps each time it is reached or passed.
     */
    private int randomSnap;//本次之后本次批量抓拍的时机
    public boolean isAuto = false;

    /**
     * Gets one placeholder entry for each successful photo or video upload. cancleSavePhoto reads
     * its size to hide the sign buttons when nothing has been stamped or uploaded yet.
     * initViewData replaces it with an empty list, so switching seals starts the count again.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    private OverCameraView mOverCameraView;
    List<View> mListViews = new ArrayList<>();
    private int mposition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_camre_auto_layout1);
        // Only the three-argument startMe puts this extra; otherwise it is false until resetData
        // copies the chosen seal's own flag.
        isAuto = getIntent().getBooleanExtra("isAuto", false);
        // The handler is created before any view setup because later steps queue work on it, such
        // as the delayed stop-and-upload in uploadVideo and the reconnect messages.
        mHandler = new SecondHandler(this);
        MyLog.e("===============" + this.getClass().getSimpleName() + "================");
        initView();
        // Without a job bean, no settings are read, no device listener or broadcast receiver is
        // registered, and the screen has only views and click handlers; onDestroy checks
        // toSignReceiver for null for this reason.
        if (RequestConfiger.jsToBean != null) {
            initData();
            initSealDevice();
            initBroadCastReceiver();
        }
        setOnclickListener();
    }

    private void initZoom() {
        mSeekBarZoomVertical = findViewById(R.id.mSeekBar);
        mImageView = findViewById(R.id.mImageView);

        mSeekBarZoomVertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Passes the slider position straight to the current preview. initCamera replaces
                // preview on every resume, so the listener reads the field at the moment of each
                // change.
                preview.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initView() {
        tvSealName = findViewById(R.id.tv_sealName);
        to_switch = findViewById(R.id.to_switch);
        tv_ddd = findViewById(R.id.tv_ddd);
        initZoom();
        mCompleteButton = findViewById(R.id.complete_button);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        sealHelpFrameRelat = findViewById(R.id.relat_seal_frame_a3);
        funtionAllLin = findViewById(R.id.lin_funtion);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoConfirmLayout = findViewById(R.id.take_photo_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        tvPhotoHintBtn = findViewById(R.id.tv_take_photo_hint);
        linTakePhotoModel = findViewById(R.id.lin_platform_take_photo_model);
        linTakePhotoSize = findViewById(R.id.lin_platform_take_photo_size);
        linHelpFrameShow = findViewById(R.id.lin_platform_seal_frame);
        mSignButton = findViewById(R.id.to_sign_button);
        qifengButton = findViewById(R.id.to_qifeng_sign_button);
        batchBtn = findViewById(R.id.to_batch_sign_button);
        stopBtn = findViewById(R.id.btn_sign_back);
        batchOverBtn = findViewById(R.id.to_batch_sign_over_button);
        takePhotoCancelBtn = findViewById(R.id.btn_take_photo_cancel);
        takePhotoOkBtn = findViewById(R.id.btn_take_photo_ok);
        rlCameraTip = findViewById(R.id.camera_tip);
        tvCameraTip = findViewById(R.id.camera_tip_tv);
        tvTitleHint = findViewById(R.id.tv_plat_title);
        tvAvailableNumber = findViewById(R.id.tv_plat_remain_number);
        tvUsedNumber = findViewById(R.id.tv_plat_used_number);
        autoCheck = findViewById(R.id.rb_auto_take_photo);
        manualCheck = findViewById(R.id.rb_manual_take_photo);
        a4Check = findViewById(R.id.rb_a4_take_photo);
        a3Check = findViewById(R.id.rb_a3_take_photo);
        a3HelpFrameShowCheck = findViewById(R.id.rb_show_frame);
        a3HelpFrameHiddenCheck = findViewById(R.id.rb_hidden_frame);


        // Every postValue on the control event runs refreshUI on the main thread while this
        // activity is active. Other methods post SignModelBean values instead of setting the
        // button visibility themselves.
        mCameraSignModel = ViewModelProviders.of(this).get(CameraSignModel.class);
        mCameraSignModel.getControlEvent().observe(this, new Observer<SignModelBean>() {
            @Override
            public void onChanged(SignModelBean signModelBean) {
                refreshUI(signModelBean);
            }
        });
        to_switch.setOnClickListener(this::onClick);
    }

    /**
     * 初始化蓝牙设备
     */
    private void initSealDevice() {
        // Installs this screen's listener on the shared TTCBLEManage instance; only autoStamp and
        // handBack act, and the other callbacks are left empty.
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoStamp(String signResult) {
                // 自动盖章
                Log.e("hexy", "[CameraAutoPlatform] initSealDevice autoStamp " + signResult);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only batch rounds are counted here. The same counting runs in piliang
                        // when a batch handBack arrives, and both read and write userdSignNumber,
                        // randomSnap, isFirstBatch and startTime.
                        if (signingType == 2) {
                            long currentTime = System.currentTimeMillis();
                            // Debounce: a second stamp within 800 ms is logged and ignored.
                            // Example: callbacks at 1000 ms and 1500 ms count one stamp, and a
                            // third at 1900 ms counts again.
                            if (currentTime - startTime >= 800) {
                                startTime = currentTime;
                                userdSignNumber++;
                                MyLog.e("userdSignNumber-->" + userdSignNumber);
                                tvUsedNumber.setText(userdSignNumber + usedTimes + "");
                                //用印完桌
                                if (userdSignNumber >= userTime || RequestConfiger.isStopBatch) {
                                    overBatchSign(false);
                                }
                                //10次更新一次
                                if (userdSignNumber % 10 == 0) {
                                    updateSignNumber();
                                }
                                //随机抓拍
                                if (isFirstBatch || userdSignNumber == randomSnap) {
                                    creatRandomSnap(isFirstBatch);
                                    isFirstBatch = false;
                                    snapTakePhoto();
                                }
                                if (userdSignNumber > randomSnap) {
                                    creatRandomSnap(false);
                                }
                            } else {
                                Log.i("hexy", "==请勿多次点击" + userdSignNumber);
                            }

                        }
                    }
                });


            }

            @Override
            public void autoLoction(String s) {

            }

            @Override
            public void automaticMove(String s) {

            }

            @Override
            public void automaticStatic(String s) {

            }

            @Override
            public void handBack(int status, String result) {
                Log.i("hexy", "handBack" + status + " " + result);
                // Shares the 800 ms window with autoStamp, so a handle event that comes right
                // after an accepted auto stamp is dropped too. The parsing and the status check
                // run before onHandBack moves the work to the UI thread.
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime >= 800) {
                    startTime = currentTime;
                }else {
                    return;
                }
                MyLog.e("盖章：handBack:" + status + " " + result);
                // 手柄点击事件
                ZGJBean zgjBean = JSON.parseObject(result, ZGJBean.class);
                // Only status "1" counts as success. Any other status goes on as a failure
                // together with that bean; a result that parses to null is dropped.
                if (zgjBean == null) {
                    return;
                }
                if (TextUtils.equals(zgjBean.getStatus(), "1")) {
                    onHandBack(true, zgjBean);
                } else {
                    onHandBack(false, zgjBean);
                }
            }

            @Override
            public void sealIllegalUse(String s) {

            }

            @Override
            public void tiltGive(String s) {

            }
        });
    }

    /**
     * 手柄盖章回调
     *
     * @param isSuccess
     * @param zgjBean
     */
    private void onHandBack(final boolean isSuccess, ZGJBean zgjBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // signingType is -1 after cancleSavePhoto, so a late device result that arrives
                // after a reset matches no case and is dropped.
                switch (signingType) {
                    case 0:
                        toSeal(isSuccess, zgjBean);
                        break;
                    case 1:
                        qifengAfter(isSuccess, zgjBean);
                        break;
                    case 2:
                        sendGzResultToH5(isSuccess, zgjBean);
                        piliang();
                        break;
                }
            }
        });
    }

    /**
     * 自动普通盖章
     */
    private void autoPuTong() {
        // Used for a normal round when isAuto is false; it sends command 12 and passes the device
        // result to toSeal, which reports it and moves on to the photo step.
        AsyncTaskUtils.toZGJControl(12, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                toSeal(isSuccess, zgjBean);
            }
        });
    }

    private void putong() {
        // Used for a normal round when isAuto is true. Command 21 only updates the hint, and the
        // stamp result is left to a later handBack, which reaches toSeal through onHandBack when
        // signingType is 0.
        AsyncTaskUtils.toZGJControl(21, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                MyLog.e("putong:" + JsToUtils.androidToJs(isSuccess ? "0" : "1", isSuccess ? "解锁成功" : "解锁失败", ""));
                if (isSuccess) {
                    tvCameraTip.setText("请将印章放置在预览区域范围内进行手动盖章！");
                }
            }
        });
    }


    private void piliang() {
        // Counts one batch stamp that came through handBack. This is the same limit, ten-stamp
        // sync and random-snapshot logic as autoStamp, without the 800 ms window, because handBack
        // has already applied it.
        userdSignNumber++;
        Log.i("hexy", "userdSignNumber-->" + userdSignNumber);
        tvUsedNumber.setText(userdSignNumber + usedTimes + "");
        //用印完桌
        if (userdSignNumber >= userTime || RequestConfiger.isStopBatch) {
            overBatchSign(false);
        }
        //10次更新一次
        if (userdSignNumber % 10 == 0) {
            updateSignNumber();
        }
        //随机抓拍
        if (isFirstBatch || userdSignNumber == randomSnap) {
            creatRandomSnap(isFirstBatch);
            isFirstBatch = false;
            snapTakePhoto();
        }
        if (userdSignNumber > randomSnap) {
            creatRandomSnap(false);
        }
    }

    private void sendGzResultToH5(boolean isSuccess, ZGJBean zgjBean) {
        // Flag type 2 carries the stamp result to the receivers of ZGJ_BroadcastReceiver. zgjBean
        // must not be null because its content is read; handBack drops null beans before they get
        // here.
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        //   2 代表向h5传递用印结果
        intent.putExtra("ZGJ_flag", isSuccess);
        intent.putExtra("ZGJ_flag_type", 2);
        intent.putExtra("ZGJ_flag_mesaage", zgjBean.getContent());
        sendBroadcast(intent);
    }

    private JsToBean signJsToBean;

    private void initBroadCastReceiver() {
        // Listens for ZGJ_TO_Sign_BroadcastReceiver actions, which carry a continue, refused or
        // failed answer for the current round. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app, and onDestroy unregisters it.
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        ContextCompat.registerReceiver(this, toSignReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void uploadVideo() {
        // Runs 3 s after the recording-started callback: it clears isStartVideo so the next round
        // can record, stops the preview's recorder and hands the saved path to videoAndUpload.
        // This no-argument overload differs from uploadVideo(String), which posts a file.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isStartVideo = false;
                if (preview != null) {
                    preview.stopVideoRecord();
                    videoAndUpload(preview.getVideoSavePath());
                }

            }
        }, 3000);
    }


    private CameraSignModel mCameraSignModel;

    /**
     * 初始化数据
     */
    private void initData() {
        // Treats the device as connected on entry; later connect attempts replace this shared flag
        // with their real result.
        RequestConfiger.linkBlueConnection = true;
        // A video state of 1 turns on videoState; every other value leaves it false.
        videoState = RequestConfiger.jsToBean.getParamObj().getVideoState() == 1;
        uploadPhotoUrl = RequestConfiger.jsToBean.getParamObj().getUploadUrl();
        updateSealCountUrl = RequestConfiger.jsToBean.getParamObj().getUrl();
        updateSealCountId = RequestConfiger.jsToBean.getParamObj().getId();
        webSocketUrl = RequestConfiger.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = RequestConfiger.jsToBean.getParamObj().getRemoteUserName();
        userTime = RequestConfiger.jsToBean.getParamObj().getUseTimes();
        usedTimes = RequestConfiger.jsToBean.getParamObj().getUsedTimes();
        replenishState = RequestConfiger.jsToBean.getParamObj().getReplenishState();

        // Each of these string getters must return non-null, because equals is called on the
        // result. Example: a default camera value of "2" selects the automatic photo mode, and any
        // other value selects manual.
        isPrepareTakePhoto = RequestConfiger.jsToBean.getParamObj().getPhotoGraph().equals("1");
        isAutoTakePhoto = RequestConfiger.jsToBean.getParamObj().getDefaultCamera().equals("2");
        isCheckInfraredQifeng = RequestConfiger.jsToBean.getParamObj().getInfraredCrossSign().equals("1");
        isShowChoosePhotoModel = RequestConfiger.jsToBean.getParamObj().getCameraSwicth().equals("1");
        isCanQifengSign = RequestConfiger.jsToBean.getParamObj().getIfCross().equals("1");
        isCanBatchSign = RequestConfiger.jsToBean.getParamObj().getLongRangeSign().equals("1");
        isRemoteConfirmSign = RequestConfiger.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = RequestConfiger.jsToBean.getParamObj().getIfPause().equals("1");

        // The cross-page countdown length in seconds; toQifengSign hands it to
        // AsyncTaskUtils.setSignTime and qifengAfter counts it down on screen.
        qifengSignTime = RequestConfiger.jsToBean.getParamObj().getCrossTime();
        ownerCode = RequestConfiger.jsToBean.getParamObj().getOwnerCode();
        signJsToBean = RequestConfiger.jsToBean;
            // Switches the preview between A3 and A4 capture sizes. Leaving A3 also forces the
            // help frame hidden and makes its show option unclickable, because the frame only
            // applies to A3.
            a3Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preview.sizeChange(isChecked);
                    if (isChecked) {
                        a3HelpFrameShowCheck.setClickable(true);
                    } else {
                        a3HelpFrameShowCheck.setClickable(false);
                        a3HelpFrameShowCheck.setChecked(false);
                        a3HelpFrameHiddenCheck.setChecked(true);
                    }
                }
            });
            // Only the A3 help frame overlay follows this option; the preview itself is not
            // changed.
            a3HelpFrameShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        sealHelpFrameRelat.setVisibility(View.VISIBLE);
                    } else {
                        sealHelpFrameRelat.setVisibility(View.GONE);
                    }
                }
            });

        initViewData();
    }


    /**
     * 跳入界面
     *
     * @param activity
     * @param requestCode
     */
    public static void startMe(final Activity activity, final int requestCode) {
        //动态申请权限
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // RxPermissions emits one combined result here, so the screen opens only
                        // when all three permissions are granted. This overload adds no isAuto
                        // extra, so onCreate reads false.
                        if (granted) {
                            Intent intent = new Intent(activity, CameraAutoPlatformActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    /**
     * 启动预览
     */
    private void startPreview() {
        // Called after a seal switch reconnects, in handler case 14; it also drops any photo bytes
        // left from before the switch.
        mCamera.startPreview();

        imageData = null;
    }

    /**
     * 显示二维码界面
     */
    private void showQR() {
        // Automatic-seal devices skip this step; the others get command 27, and the result is
        // ignored.
        if (isAuto) {
            return;
        }
        AsyncTaskUtils.toZGJControl(27, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean bean) {

            }
        });

    }

    private void resetConnBleDialog() {
        // The cancel label depends on whether any stamp has succeeded yet. Position -1 is the
        // cancel button, and position 0 queues message 12 after 300 ms, which runs resetConn.
        String cancelStr = isFirstSign ? "返回" : "结束盖章";

        showAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancelStr, null, new String[]{"重新连接"},
                this, AlertViewLand.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Cancelling before the first stamp goes through goBack and marks the result as a
                // stop. After a stamp, the result carries only the success flag before conseBLE
                // closes the device link and finishes.
                switch (position) {
                    case -1:
                        if (isFirstSign) {  //第一次盖章则直接关闭界面
                            goBack();
                        } else {  //不是第一次盖章则返回结果并关闭界面
                            Intent intent = new Intent();
                            intent.putExtra(KEY_IMAGE_FLAG, true);
                            setResult(RESULT_OK, intent);
                            conseBLE();
                        }
                        break;
                    case 0:
                        mHandler.sendEmptyMessageDelayed(12, 300);
                        break;
                    default:
                        break;
                }
            }
        });
        showAlert.show();
    }

    /*
     切换印章后连接印控仪
    */
    private void connBLE(SealBean.SealData data) {
        // The checks run in order and stop at the first failure: the seal needs a device serial
        // number, that device must be bound to this phone's Bluetooth ID, and at least one use
        // must remain.
        if (StringUtils.isEmpty(data.getInstrumentSn())) {
            ToastUtil.show(CameraAutoPlatformActivity.this, "当前印章列表未包含macAddress,无法切换印章！");
            return;
        }

        // 判断印控仪序列号与本机是否绑定
        boolean isBind = data.checkSerialNumber(DeviceIdUtils.getBlueDeviceID(this));
        if (!isBind) {
            ToastUtil.show(CameraAutoPlatformActivity.this, "当前设备未绑定该印章");
            return;
        }

        if (data.getSurplusTimes() <= 0) {
            ToastUtil.show(CameraAutoPlatformActivity.this, "您的授权盖章次数已用完！");
            return;
        }

        // If the same device is still connected, only the seal data changes, and only when the
        // seal ID differs; sealId must be non-null here because equals is called on it.
        if (data.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            // 用印机未切换且已连接，只更新印章数据
            if (!sealId.equals(data.getSealId())) {
                resetData(data);
            }
        } else {
            // 切换印章
            resetData(data);

            ProgressDialogShow();
            // Switching devices first sends command -1, whatever its result. It then posts message
            // 14 with the seal data after 200 ms, and the handler connects to the new serial
            // number with command 0.
            AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {

                @Override
                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = data;
                    msg.what = 14;
                    mHandler.sendMessageDelayed(msg, 200);
                }
            });
        }
    }

    /**
     * 尝试重新连接
     */
    private void resetConn() {
        // Reconnects with command 0 and stores the result in the shared connection flag. zgjBean
        // must be non-null because its content is shown. Success also resets the screen, because
        // any photo preview state from before the disconnect no longer applies.
        ProgressDialogShow();
        AsyncTaskUtils.toZGJControl(0, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(final boolean isSuccess, ZGJBean zgjBean) {
                ProgressDialogDismiss();
                RequestConfiger.linkBlueConnection = isSuccess;
                ToastUtil.show(CameraAutoPlatformActivity.this, zgjBean.getContent());
                if (isSuccess) {
                    // 蓝牙的状态改变了，需要取消之前如果是拍照预览的状态
                    cancleSavePhoto();
                } else {
                    ToastUtil.show(CameraAutoPlatformActivity.this, zgjBean.getContent());
                }
            }
        });
    }

    /**
     * 隐藏dialog
     */
    private void dismiss() {
        mHandler.sendEmptyMessage(9);
    }

    /**
     * 显示dialog
     */
    private void loading() {
        mHandler.sendEmptyMessage(10);
    }

    /**
     * 切换印章
     *
     * @param data
     */
    private void resetData(final SealBean.SealData data) {
        // Resets every per-seal session value when a seal is chosen: the session count, batch sync
        // base, debounce time and busy flags. The seal's own isAuto flag and remaining and used
        // counts replace the job values, and stopTime is cleared so a new timeout can run.
        userdSignNumber = 0;
        sealName = data.getSealName();
        sealId = data.getSealId();

        stopTime = false;

        isAuto = data.isZGJAuto();
        userTime = data.getSurplusTimes();
        usedTimes = data.getUsedTimes();
        RequestConfiger.macAddress = data.getInstrumentSn();
        batchTime = 0;

        startTime = 0;
        isTakePhoto = false;
        isOverSign = true;

        // Re-renders the counts and clears dataBeanList, so the new seal starts with no counted
        // uploads.
        initViewData();
    }

    private TextView tvSealName;

    /**
     * 视图显示
     */
    private void initViewData() {
        // -99 marks an unlimited allowance; it is replaced by 40000 so the limit checks in batch
        // mode still have a number to compare against.
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("无限制");
        } else {
            tvAvailableNumber.setText(userTime + "");
        }
        tvSealName.setText(sealName);
        tvUsedNumber.setText(usedTimes + "");
        dataBeanList = new ArrayList<>();
        functionShow();
    }

    public void getSealList() {
        // Opens the seal list through the inherited dialog; choosing an entry runs connBLE with
        // that seal.
        getSealList(new DialogSubmitListener() {
            @Override
            public void onItemSelected(SealBean.SealData data) {
                connBLE(data);
            }
        });
    }

    /**
     * 设置点击事件
     */
    private void setOnclickListener() {
        mCompleteButton.setOnClickListener(this);
        mSignButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        takePhotoOkBtn.setOnClickListener(this);
        takePhotoCancelBtn.setOnClickListener(this);
        qifengButton.setOnClickListener(this);
        batchBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        batchOverBtn.setOnClickListener(this);
    }

    private void refreshUI(SignModelBean signModelBean) {
        //隐藏所有UI
        dismissBtn();
        // dismissBtn hides every action button first, so a bean whose all-show flag is false
        // leaves them all hidden. Otherwise each group is shown again from its own flag.
        if (signModelBean.getAllShow()) {

            if (signModelBean.getShowPhotoBtn()) {
                mPhotoButton.setVisibility(View.VISIBLE);
            } else {
                mPhotoButton.setVisibility(View.GONE);
            }

            // While the photo confirm layout is showing, the A3/A4 options are locked so the size
            // cannot change between the capture and the save.
            if (signModelBean.getShowPhotoConfirmBtn()) {
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
                a4Check.setClickable(false);
                a3Check.setClickable(false);
            } else {
                a4Check.setClickable(true);
                a3Check.setClickable(true);
                mPhotoConfirmLayout.setVisibility(View.GONE);
                mPhotoLayout.setVisibility(View.VISIBLE);
            }

            // qifengShow and batchBtnShow decide which round buttons appear, and the complete
            // button is shown only after at least one stamp in this session.
            if (signModelBean.getShowSignFunctionBtn()) {
                qifengShow();
                batchBtnShow();
                if (userdSignNumber > 0) {
                    mCompleteButton.setVisibility(View.VISIBLE);
                } else {
                    mCompleteButton.setVisibility(View.GONE);
                }
            } else {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchBtn.setVisibility(View.GONE);
                batchOverBtn.setVisibility(View.GONE);
            }

            // The stop button follows the isCanPause job setting, whatever the bean says.
            if (isCanPause) {
                stopBtn.setVisibility(View.VISIBLE);
            } else {
                stopBtn.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 普通盖章
     *
     * @param isSuccess
     * @param zgjBean
     */
    private void toSeal(boolean isSuccess, ZGJBean zgjBean) {
        // Automatic-seal devices are locked again before the result is reported, so the device
        // does not stay unlocked after the round.
        if (isAuto) {
            //锁章
            lockZGJ();
        }
        // 章管家回调，给h5传递用印结果
        sendGzResultToH5(isSuccess, zgjBean);
        // On success, the round counts as the first stamp and the screen moves to photographing
        // the stamped document. Auto mode hides the seal switch and starts polling; manual mode
        // shows the photo button.
        if (isSuccess) {  //盖章成功
            isFirstSign = false;
            isFrontTakePhoto = false;
            mCameraSignModel.getControlEvent().postValue(new SignModelBean(false, false, true, false, false));
            isTakePhoto = false;//已经盖章,可以进行拍照或开始下一轮盖章
            tvTitleHint.setText("对盖章后的文件拍摄");
            if (isAutoTakePhoto) {
                //自动拍照模式
                to_switch.setVisibility(View.GONE);
                tvCameraTip.setText("请把印控仪移出摄像头外,进行盖章文件拍摄。");
                toAutoTakePhoto();
            } else {

                tvCameraTip.setText("请对准已经盖章的文件，点击‘拍照按钮’进行拍照");
                mCameraSignModel.getControlEvent().postValue(new SignModelBean(true, false, true, false, false));
            }

        } else {
            // A failed stamp resets the screen and shows the device's own message for every
            // status.
            cancleSavePhoto();
            if (zgjBean.getStatus().equals("2801") || zgjBean.getStatus().equals("2802") || zgjBean.getStatus().equals("2803")) {
                tvCameraTip.setText(zgjBean.getContent());
            } else {
                tvCameraTip.setText(zgjBean.getContent());
            }
        }
    }

    /**
     * 锁定章管家
     */
    private void lockZGJ() {
        // Sends command 22 twice: first with the loading view, then, only if that succeeds, a
        // second time whose result is reported through JsToUtils.androidToJs. If the first call
        // fails, only the hint text changes.
        AsyncTaskUtils.toZGJControl(loadingView, 22, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                if (isSuccess) {
                    AsyncTaskUtils.toZGJControl(22, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                            if (isSuccess) {
                                JsToUtils.androidToJs("0", "锁章成功", "");
                            } else {
                                JsToUtils.androidToJs("1", "锁章失败", "");
                            }
                        }
                    });
                } else {
                    tvCameraTip.setText("请将印章放置在预览区域范围内进行！");
                }
            }
        });
    }


    /**
     * 骑缝盖章
     */
    private void toQifengSign() {
        // Cross-page capture is A4-only, so an A3 choice is switched to A4 before the device step
        // starts.
        if (a3Check.isChecked()) {
            a4Check.setChecked(true);
            ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
        }
        // Automatic devices are unlocked with command 21 before recording starts. If the recording
        // cannot start, the device is locked again and the screen is reset.
        if (isAuto) {
            AsyncTaskUtils.toZGJControl(21, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                    MyLog.e("toZGJControl:" + JsToUtils.androidToJs(isSuccess ? "0" : "1", isSuccess ? "解锁成功" : "解锁失败", ""));
                    if (isSuccess) {
                        tvCameraTip.setText("请放置在预览区域内进行盖章!");
                        // The listener must be in place before toControl(1) starts recording, or
                        // the start result would have no listener.
                        preview.setVideoStateListening(new CameraVideoPreviewlands.videoResult() {
                            @Override
                            public void getResult(int status, boolean isSuccess, String result) {
                                if (status != 0 || !isSuccess) {
                                    tvCameraTip.setText("录制开启异常，请检查设备重试");
                                    lockZGJ();
                                    cancleSavePhoto();
                                }
                            }
                        });
                        preview.toControl(1);
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(zgjBean.getContent());
                    }
                }
            });
        } else {
            // Manual devices get the countdown length first. Once recording has started, command
            // 13 (with the infrared check) or command 6 (without it) runs the cross-page step, and
            // its result goes to qifengAfter.
            AsyncTaskUtils.setSignTime(qifengSignTime); //骑缝盖章倒计时
            preview.setVideoStateListening(new CameraVideoPreviewlands.videoResult() {
                @Override
                public void getResult(int status, boolean isSuccess, String result) {
                    if (status == 0 && isSuccess) {
                        if (isCheckInfraredQifeng) {
                            AsyncTaskUtils.toZGJControl(13, new AsyncTaskUtils.GetZGJResult() {
                                @Override
                                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                    qifengAfter(isSuccess, zgjBean);
                                }
                            });
                        } else {
                            AsyncTaskUtils.toZGJControl(6, new AsyncTaskUtils.GetZGJResult() {
                                @Override
                                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                    qifengAfter(isSuccess, zgjBean);
                                }
                            });
                        }
                    } else {
                        tvCameraTip.setText("录制开启异常，请检查设备重试");
                        cancleSavePhoto();
                    }
                }
            });
            preview.toControl(1);
        }


    }

    /**
     * 骑缝盖章结果处理
     *
     * @param isSuccess
     * @param zgjBean
     */
    private void qifengAfter(boolean isSuccess, ZGJBean zgjBean) {
        // Automatic devices are locked again here, as in toSeal, before the result is broadcast.
        if (isAuto) {
            //锁章
            lockZGJ();
        }
        // 章管家回调，给h5传递用印结果
        sendGzResultToH5(isSuccess, zgjBean);
        if (isSuccess) {
            isFirstSign = false;
            isFrontTakePhoto = false;
            // Automatic devices stop recording at once. An empty save path means the press ended
            // before anything was recorded, so the screen is reset instead of uploading.
            if (isAuto) {
                preview.toControl(2);
                if (preview.getVideoSavePath() != null && !preview.getVideoSavePath().equals("")) {
                    compressVideoAndUpload(preview.getVideoSavePath());
                } else {
                    ToastUtil.show(this, "按压时间太短");
                    cancleSavePhoto();
                }
            } else {
                tvCameraTip.setText("请在" + qifengSignTime + "秒内完成完成骑缝盖章...");
                // Manual devices keep recording for qifengSignTime seconds. Each tick updates the
                // hint, and the tick whose remaining time reads "0" stops the recording and
                // compresses and uploads it.
                CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                    @Override
                    public void getResult(boolean isEnd, String remainTime) {
                        if (!isEnd) {
                            tvCameraTip.setText("请在" + remainTime + "秒内完成骑缝盖章...");
                            if (remainTime.equals("0")) {
                                preview.toControl(2);
                                String videoSavePath = preview.getVideoSavePath();
                                compressVideoAndUpload(videoSavePath);
                            }
                        }
                    }
                });
            }

        } else {
            // On failure, recording stops and the video folder is deleted so no partial file gets
            // uploaded later; only manual devices reset the screen here.
            preview.toControl(2);
            FileSaveTools.deleteDir(new File(Constants.videoPath));
            if (!isAuto) {
                cancleSavePhoto();
            }
            if (zgjBean.getStatus().equals("2801") || zgjBean.getStatus().equals("2802") || zgjBean.getStatus().equals("2803")) {
                tvCameraTip.setText(zgjBean.getContent());
            } else {
                tvCameraTip.setText(zgjBean.getContent());
            }
        }
    }

    /**
     * Counts failed background count syncs. updateCountAfter resets it only when a round's count
     * update succeeds, and the fourth failure after that sets isStopBatch: the checks see 0, 1 and
     * 2 before the value 3 trips the stop.
     */
    private int batchErroNumber = 0;

    /**
     * 批量盖章
     */
    private void toBatchSign() {
        // Automatic devices unlock with command 21 and manual devices with command 14. Success
        // resets the batch flags and leaves only the end-batch button, after which stamps are
        // counted in autoStamp or piliang.
        if (isAuto) {
            AsyncTaskUtils.toZGJControl(21, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                    if (isSuccess) {
                        isFirstBatch = true;
                        isFirstSign = false;
                        isFrontTakePhoto = false;
                        RequestConfiger.isStopBatch = false;
                        tvCameraTip.setText("请放置在预览区域内进行盖章!");
                        dismissBtn();
                        batchOverBtn.setVisibility(View.VISIBLE);
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(zgjBean.getContent());
                    }
                }
            });
        } else {
            AsyncTaskUtils.toZGJControl(14, new AsyncTaskUtils.GetZGJResult() {

                @Override
                public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                    if (isSuccess) {
                        isFirstBatch = true;
                        isFirstSign = false;
                        isFrontTakePhoto = false;
                        RequestConfiger.isStopBatch = false;
                        tvCameraTip.setText("请放置在预览区域内进行盖章，系统将随机抓拍存证\n\n注：暂停当次可通印控仪数位屏下方按钮暂停");
                        dismissBtn();
                        batchOverBtn.setVisibility(View.VISIBLE);
                    } else {
                        cancleSavePhoto();
                        tvCameraTip.setText(zgjBean.getContent());
                    }
                }
            });
        }

    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // Camera.takePicture delivers the JPEG through its last callback. The preview is stopped
        // so the captured frame stays on screen while toCofirmPhoto decides between saving and
        // confirming.
        mCamera.takePicture(null, null, null, (bytes, camera) -> {
            imageData = bytes;
            mCamera.stopPreview(); //停止预览
            toCofirmPhoto();
        });
    }

    /**
     * 随机抓拍拍照
     */
    public void snapTakePhoto() {
        // isTaking stops a second batch snapshot from starting while a capture is still in flight;
        // further snapshots are skipped until the picture callback clears it.
        if (!isTaking) {
            doTakeAction();
        }
    }

    private boolean isTaking = false;
    private boolean isView = false;

    private void doTakeAction() {
        isTaking = true;
        try {
            if (mCamera != null) { // 注意拍照使用回调
                // The snapshot bytes are posted as they are, without the confirm and compress
                // steps that savePhoto uses, and the preview restarts straight away so batch
                // stamping can go on.
                mCamera.takePicture(null, null, null, (data, camera) -> {
                    isTaking = false;
                    OkhttpUtils.postSnapPhoto(uploadPhotoUrl, applyCode, replenishState, data);
                    mCamera.startPreview();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("doTakeAction:" + e.getMessage());
            // If the capture throws, the camera is released and opened again with a new preview,
            // so the next snapshot has a working camera.
            clearCamera();
            initCamera();
        }
    }

    /**
     * 是否确认保存图片
     */
    private void toCofirmPhoto() {
        // A photo taken before stamping always asks for confirmation. After stamping, auto mode
        // saves at once, and manual mode asks first and sets isOverSign false so cancel means
        // retake.
        if (isFrontTakePhoto) {
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        } else {
            if (isAutoTakePhoto) { //自动拍照模式下直接保存图片
                savePhoto();
            } else { //显示是否保存 取消保存图片
                isOverSign = false;
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
            }
        }

    }

    private void switchFlash() { // 开启或关闭闪光灯
        // The flag and icon change first. If the camera rejects the flash mode, both are flipped
        // back so they match the hardware again.
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120, 360);
        try {
            // 获取Camera实例的配置参数
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            // 然后配置参数
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            isFlashing = !isFlashing;
            mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private void cancleSignPhoto() {//拍摄盖章后取消重新拍摄
        // Retake path for manual mode after a stamp: the preview restarts, and signingType and the
        // session count stay as they are so the round can still finish with a photo.
        mCamera.startPreview();
        imageData = null;
        tvTitleHint.setText("对盖章后的文件拍摄");
        tvCameraTip.setText("请拍摄已盖章文件");
        mCameraSignModel.getControlEvent().postValue(new SignModelBean(true, false, true, false, false));
        isTakePhoto = false;//文件拍摄可重新开启
    }

    /**
     * 取消保存图片
     */
    private void cancleSavePhoto() {
        // Rebuilds the idle layout: the sign buttons are shown, and the photo button appears only
        // for photos taken before stamping.
        SignModelBean bean = new SignModelBean();
        bean.setAllShow(true);
        bean.setShowSignFunctionBtn(true);
        bean.setShowPhotoConfirmBtn(false);
        bean.setShowBackBtn(true);
        if (isFrontTakePhoto) {
            bean.setShowPhotoBtn(true);
        } else {
            bean.setShowPhotoBtn(false);
        }
        // When isSealCount() returns false, the seal switch controls are shown again.
        if (!isSealCount()) {
            tv_ddd.setVisibility(View.VISIBLE);
            to_switch.setVisibility(View.VISIBLE);

        }
        // After at least one stamp, the title returns to document stamping and the photo button
        // stays hidden. With no stamps and no uploads, the sign buttons are hidden as well.
        if (userdSignNumber > 0) {
            tvTitleHint.setText("文件盖章");
            tvPhotoHintBtn.setText("继续拍照");
            bean.setShowPhotoBtn(false);
        } else if (dataBeanList.size() == 0) {
            bean.setShowSignFunctionBtn(false);
        }
        mCameraSignModel.getControlEvent().postValue(bean);
        // The preview restarts only when a camera is open and the activity is active, and not
        // during cross-page rounds, whose camera is held by the recording.
        if (mCamera != null && isActive) {
            if (signingType != 1) {
                mCamera.startPreview();
            }
        }
        imageData = null;
        isTakePhoto = false;//取消保存图片可重新拍照或者继续盖章
        // Clearing the round type makes late device callbacks no-ops in onHandBack. The mode and
        // size options locked by getTakePhotoMode become clickable again.
        signingType = -1;
        //允许更改拍摄模式和拍摄尺寸
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);
        a3Check.setClickable(true);
        a4Check.setClickable(true);
        stopBtn.setClickable(true);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // onPause released the camera, so every resume opens it and builds a new preview.
        initCamera();
        // Restarts the auto-photo polling that onPause interrupted; onPause cleared the pending
        // poll but left this flag set.
        if (isAutoPhotoPolling) {
            toAutoTakePhoto();
        }

    }

    /**
     * The camera is opened on the first resume and again after onPause released it. Every resume
     * replaces the previous preview in mPreviewLayout with a new one.
     */
    private void initCamera() {
        if (mCamera == null) {
            // The back-facing constant is passed as the camera id, so the first back camera is
            // opened; the null check keeps a camera that is already open.
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        // Removing the old preview first stops previews from stacking in the layout on every
        // resume.
        if (preview != null) {
            mPreviewLayout.removeView(preview);
        }
        preview = new CameraVideoPreviewlands(this, mCamera, mPreviewLayout);

        mPreviewLayout.addView(preview);
        isView = true;
    }

    private void initCamera1() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        // 延时释放摄像头
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int cameraCount = Camera.getNumberOfCameras();
                MyLog.e("===============cameraCount====：" + cameraCount);
                for (int i = 0; i < cameraCount; i++) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }

            }
        }, 1000);

    }

    private void goBack() {
        // isStopBack tells the caller the user stopped on purpose. conseBLE then sends command -1
        // through the handler and finishes after the reply.
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, true);
        intent.putExtra("isStopBack", true);
        setResult(RESULT_OK, intent);
        conseBLE();
    }

    public void conseBLE() {
        mHandler.sendEmptyMessage(8);
    }


    private void requestSealList() {
        // Message 11 makes the handler call getSealList, which opens the seal picker.
        Message msg = mHandler.obtainMessage();
        msg.what = 11;
        mHandler.sendMessage(msg);
    }

    /**
     * 开启录像
     */
    private void startVideoRecord() {
        //已经开始录制，直接返回
        if (isStartVideo) return;
        // Guarded by isStartVideo, so repeated calls during one round start only one recording;
        // the delayed uploadVideo() clears the flag.
        isStartVideo = true;

        // The listener reacts only to status 0 with success. It schedules the stop-and-upload 3 s
        // later, so each normal-round video is at most about that long after recording starts.
        preview.setVideoStateListening(new CameraVideoPreviewlands.videoResult() {
            @Override
            public void getResult(int status, boolean isSuccess, String result) {
                if (status == 0) {
                    if (isSuccess) {
                        //录制成功
                        uploadVideo();
                    }
                }
            }
        });
        // Recording starts on the IO thread so preparing the recorder does not block the UI
        // thread.
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                preview.startVideoRecord();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks pass only when isFastClick returns true; otherwise a toast asks the user to slow
        // down.
        if (ClickTimeUtils.isFastClick()) {
            if (id == R.id.to_switch) {
                //切换印章
                requestSealList();
            } else if (id == R.id.to_sign_button) {//普通盖章
                // The photo mode is read and the options are locked before the busy check, so a
                // click during a round still locks them until cancleSavePhoto.
                getTakePhotoMode();
                if (!isTakePhoto) {
                    //未拍照
                    if (RequestConfiger.linkBlueConnection) {
                        // Flow of a normal round: command 11, then start recording and run
                        // toUpdateSealCount. That goes through remote confirmation or the count
                        // update, and updateCountAfter then calls putong or autoPuTong.
                        signingType = 0;
                        isTakePhoto = true;//盖章前将其设置成可拍摄状态
                        AsyncTaskUtils.toZGJControl(11, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                if (isSuccess) {
                                    dismissBtn();
                                    startVideoRecord();
                                    // The zero counts are ignored here because toRequestUpdate
                                    // adds them only when signingType is 2.
                                    toUpdateSealCount(0, 0, 0, true, true);
                                } else {
                                    dimissDialog();
                                    cancleSavePhoto();
                                    tvCameraTip.setText("请将印章放置在预览区域范围内进行盖章");
                                }
                            }
                        });
                    } else {
                        showOverSign();
                    }
                }
            } else if (id == R.id.to_qifeng_sign_button) {
                // Non-automatic devices leave batch mode first so each press is treated as a
                // single stamp.
                if (!isAuto) {
                    TTCBLEManage.getInstance().setBatch(false);
                }
                getTakePhotoMode();
                if (!isTakePhoto) {
                    //未拍照
                    if (a3Check.isChecked()) {
                        a4Check.setChecked(true);
                        ToastUtil.show(this, "骑缝盖章只支持a4尺寸拍摄");
                    }
                    if (RequestConfiger.linkBlueConnection) {
                        isTakePhoto = true;//骑缝盖章前将其设置成可拍摄状态
                        AsyncTaskUtils.toZGJControl(11, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                if (isSuccess) {
                                    loadingView.show();
                                    // signingType is set only after command 11 succeeds, so the
                                    // JSON built by toRequestUpdate reads 1 and a failure leaves
                                    // the value from cancleSavePhoto.
                                    signingType = 1;
                                    dismissBtn();
                                    tvCameraTip.setText("印控仪解锁中...");
                                    toUpdateSealCount(1, 0, 0, true, true);
                                } else {
                                    tvCameraTip.setText("请将印章放置在预览区域范围内");
                                    cancleSavePhoto();
                                }
                            }
                        });


                    } else {
                        showOverSign();
                    }
                }
            } else if (id == R.id.to_batch_sign_button) {
                // The connection is checked before the mode is read and the buttons are hidden, so
                // an offline click only opens the reconnect dialog.
                if (!isTakePhoto) {
                    //未拍照
                    if (RequestConfiger.linkBlueConnection) {
                        getTakePhotoMode();
                        dismissBtn();
                        //开始批量盖章盖章前将其设置成可批量盖章状态
                        isTakePhoto = true;
                        AsyncTaskUtils.toZGJControl(11, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                if (isSuccess) {
                                    loadingView.show();
                                    signingType = 2;
                                    // Batch mode is switched on only after command 11 succeeds;
                                    // the end-batch button and the limit checks switch it off
                                    // again.
                                    TTCBLEManage.getInstance().setBatch(true);
                                    toUpdateSealCount(2, 0, 0, true, true);
                                } else {
                                    cancleSavePhoto();
                                    tvCameraTip.setText("请将印章放置在预览区域范围内");
                                }
                            }
                        });
                    } else {
                        showOverSign();
                    }
                }
            } else if (id == R.id.to_batch_sign_over_button) {
                //结束批量盖章
                TTCBLEManage.getInstance().setBatch(false);
                // Offline, the device cannot be told to stop, so the count is still synced before
                // the reconnect dialog appears.
                if (RequestConfiger.linkBlueConnection) {
                    overBatchSign(true);
                } else {
                    updateSignNumber();
                    showOverSign();
                }
            } else if (id == R.id.take_photo_button) {//拍摄已盖章文件拍照
                // The upload URL has to contain "http" before any capture, so a bad job setting is
                // caught before a photo is wasted.
                if (uploadPhotoUrl == null || !uploadPhotoUrl.contains("http")) {
                    dimissDialog();
                    ToastUtil.show(this, "上传地址错误，头部未包含http或https");
                    return;
                }
                // The busy flag is set right after takePicture is requested, so a second tap
                // cannot start another capture before the callback.
                if (!isTakePhoto) {//图片尚未拍摄前
                        takePhoto();
                        isTakePhoto = true;//拍照完成不可继续拍摄,需要进行保存或重拍
                }
            } else if (id == R.id.btn_take_photo_ok) {
                // The confirm layout is hidden and the loading view shown before the work starts;
                // savePhoto runs its own callbacks and resets the screen on failure.
                mPhotoConfirmLayout.setVisibility(View.GONE);
                loadingView.show();
                //保存，上传
                savePhoto();
            } else if (id == R.id.btn_take_photo_cancel) {
                // Which cancel runs depends on isOverSign: a photo taken after a manual stamp is
                // retaken, and anything else resets to idle.
                if (isOverSign) {
                    cancleSavePhoto();
                } else {
                    cancleSignPhoto();
                }

            } else if (id == R.id.complete_button) {
                // The complete action is offered only when no round or photo is in progress.
                // Position -1 is the cancel button, and any other position reports success and
                // closes the device link.
                if (!isTakePhoto) {
                    mAlertView = new AlertViewLand("提示", "确定结束盖章", "取消", null,
                            new String[]{"确定"}, this, AlertViewLand.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            switch (position) {
                                case -1:
                                    break;
                                default:
                                    Intent intent = new Intent();
                                    intent.putExtra(KEY_IMAGE_FLAG, true);
                                    setResult(RESULT_OK, intent);
                                    finishSign();
                                    break;
                            }
                        }

                    });
                    mAlertView.show();

                }
            } else if (id == R.id.btn_sign_back) {
                //结束盖章
                AlertUtils.showAlertLandMsg(this, "提示", "当前用印未完成，是否返回待用印", "取消", "保存并返回", AlertViewLand.Style.Alert, new AlertUtils.AlertResult() {
                    @Override
                    public void getResult(int position) {
                        // Position -1 keeps the user on this screen, and any other button leaves
                        // through goBack with the stop flag set.
                        switch (position) {
                            case -1:
                                break;
                            default:
                                goBack();
                                break;
                        }
                    }
                });

            }
        } else {
            ToastUtil.show(this, "请勿过快频繁操作");
        }
    }

    private AlertViewLand mAlertView;

    /**
     * 保存并上传图片
     */
    private void savePhoto() {
        // An empty capture buffer stops here with a toast and no reset, so the user can take the
        // photo again.
        if (imageData == null || imageData.length <= 0) {
            dimissDialog();
            ToastUtil.show(this, "无照片数据,请重新拍照");
        } else {
            // getSaveFile writes the bytes and returns the file path. The bitmap is decoded,
            // passed through CameraBitmapUtils with angle 0 and written back over the same path
            // before compression.
            AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
                @Override
                public void getResult(boolean isSuccess, final String result) {
                    if (isSuccess) {
                        Bitmap sourceBitmap = BitmapFactory.decodeFile(result);
                        Bitmap bitmap = CameraBitmapUtils.setTakePicktrueOrientation(0, sourceBitmap);
                        CameraBitmapUtils.saveBitmap(bitmap, result);
                        //压缩图片
                        Luban.with(CameraAutoPlatformActivity.this)
                                .load(result)
                                .ignoreBy(2048)
                                .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                                .filter(new CompressionPredicate() {
                                    @Override
                                    public boolean apply(String path) {
                                        // Empty paths and GIF files are filtered out of
                                        // compression; Luban skips compressing files under about
                                        // 2048 KB.
                                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                    }
                                })
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                        loadingView.show();
                                    }

                                    @Override
                                    public void onSuccess(int index, File file) {
                                        // The loading view is dismissed here and shown again by
                                        // the following steps while the file becomes base64 and
                                        // JSON.
                                        dimissDialog();
                                        AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                        AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean isSuccess, String base64) {
                                                if (isSuccess) {
                                                    isOverSign = true;
                                                    // The suffix is everything after the first dot of
                                                    // the file name. Example: "abc.jpg" gives "jpg",
                                                    // while "a.b.jpg" gives "b.jpg". The bean also gets
                                                    // the apply code, seal and replenish fields from the
                                                    // job.
                                                    AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean(isFrontTakePhoto, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), base64);
                                                    bean.setApplyCode(applyCode);
                                                    bean.setSealId(sealId);
                                                    bean.setReplenishState(signJsToBean.getParamObj().getReplenishState());
                                                    bean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                                    AsyncTaskUtils.beanToJSON(loadingView, bean, new AsyncTaskUtils.GetBase64String() {
                                                        @Override
                                                        public void getResult(boolean isSuccess, String json) {
                                                            if (isSuccess) {
                                                                postPhoto(json);
                                                            } else {
                                                                ToastUtil.show(CameraAutoPlatformActivity.this, json);
                                                                cancleSavePhoto();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    ToastUtil.show(CameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                                    cancleSavePhoto();
                                                }

                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(int index, Throwable e) {
                                        dimissDialog();
                                        ToastUtil.show(CameraAutoPlatformActivity.this, "此照片处理异常请重试");
                                        cancleSavePhoto();
                                    }
                                }).launch();


                    } else {
                        dimissDialog();
                        ToastUtil.show(CameraAutoPlatformActivity.this, "照片处理异常");
                        cancleSavePhoto();
                    }
                }
            });
        }

    }

    //超时时间 1分钟
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Reached when the startTime thread has counted to 60 s without stopTime being set:
            // the dialog closes, the timer is marked stopped and the screen resets.
            if (msg.what == stampBefore_fail) {
                dimissDialog();
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraAutoPlatformActivity.this, "响应超时，请检查网络");
            }

        }
    };
    private int stampBefore_fail = 1001;
    private boolean stopTime = false;//是否停止计时

    /**
     * 响应超时计时
     */
    public void startTime() {

        // Counts seconds on a background thread and sends stampBefore_fail through timeHandler
        // after 60 of them. Setting stopTime (the receiver does this) ends the loop early, and
        // resetData clears it so a later timer can run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // Example: with no stop, the loop sleeps 60 times, i reaches 60, and one timeout
                // message is sent before the loop exits.
                while (i <= 60 && !stopTime) {
                    try {
                        if (i == 60) {
                            Message message = new Message();
                            message.what = stampBefore_fail;
                            timeHandler.sendMessage(message);
                            break;
                        } else {
                            Thread.sleep(1000);
                            i++;
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Hides every action button but not the photo confirm layout; refreshUI and the round starters
     * call it before showing a narrower set.
     */
    private void dismissBtn() {
        qifengButton.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        batchBtn.setVisibility(View.GONE);

        stopBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
        batchOverBtn.setVisibility(View.GONE);

        mPhotoButton.setVisibility(View.GONE);
    }

    /**
     * 检测是否存在摄像头
     *
     * @param context
     * @return
     */
    private boolean checkCameraHardware(Context context) {
        // 查看摄像头是否存在
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取拍照的时候的模式
     */
    private void getTakePhotoMode() {
        // Reads the current radio choice into isAutoTakePhoto and locks the mode, size and stop
        // controls until cancleSavePhoto unlocks them, so a round uses one fixed mode.
        isAutoTakePhoto = autoCheck.isChecked();
        tvPhotoHintBtn.setText("拍照");

        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
        stopBtn.setClickable(false);
        a4Check.setClickable(false);
        a3Check.setClickable(false);
        tvTitleHint.setText("文件盖章");
    }


    /**
     * 骑缝盖章是否显示
     */
    private void qifengShow() {
        // Visibility follows isCanQifengSign, which updateCountAfter turns off when the server
        // answers -2.
        if (isCanQifengSign) {
            qifengButton.setVisibility(View.VISIBLE);
        } else {
            qifengButton.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示批量盖章
     */
    private void batchBtnShow() {
        // The batch and normal sign buttons are never shown together: enabling batch replaces the
        // normal button.
        if (isCanBatchSign) {
            batchBtn.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.GONE);
        } else {
            batchBtn.setVisibility(View.GONE);
            mSignButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据配置显示页面的功能
     */
    private void functionShow() {
        // Sets the first hint from the photo-before-stamp setting; without it, isFrontTakePhoto is
        // cleared so uploads are marked as after-stamp files.
        if (isPrepareTakePhoto) {
            tvTitleHint.setText("拍摄未盖章的文件");
            tvCameraTip.setText("请对准待盖章文件");
        } else {
            isFrontTakePhoto = false;
            tvTitleHint.setText("文件盖章");
            tvCameraTip.setText("请操作按钮进行盖章");
        }

        if (isShowChoosePhotoModel) {//显示拍照模式
            linTakePhotoModel.setVisibility(View.VISIBLE);
        } else {
            linTakePhotoModel.setVisibility(View.GONE);
        }
        // Batch jobs force manual photo mode and hide the auto option, because batch proof comes
        // from the random snapshots.
        if (isCanBatchSign) {
            // 批量必须选择手动拍照
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
        } else {
            if (isAutoTakePhoto) { //自动拍照
                autoCheck.setChecked(true);
            } else { //手动
                manualCheck.setChecked(true);
            }
        }

        mCameraSignModel.getControlEvent().postValue(new SignModelBean(true, false, true, false, true));
    }

    /**
     * Auto-photo polling has its own handler so onPause can clear only these callbacks, without
     * touching mHandler.
     */
    private final Handler autoPhotoHandler = new Handler();
    private boolean isAutoPhotoPolling = false;
    /**
     * A generation number for polls. Each poll and each onPause increase it, and a reply whose
     * number is stale is ignored. Example: poll 3 is pending, onPause makes the value 4, and reply
     * 3 returns without acting.
     */
    private int autoPhotoSeq = 0;

    /**
     * 自动拍照
     */
    private void toAutoTakePhoto() {
        // Polls the device every 2.5 s with the same command the sign button uses. Success polls
        // again. Failure with errorCode "2901" takes the photo, and any other failure falls back
        // to manual capture. Polling runs on its own handler, which onPause clears; onResume
        // starts it again.
        isAutoPhotoPolling = true;
        // The generation is taken before the delay, so a reply belongs only to the poll that sent
        // it.
        final int seq = ++autoPhotoSeq;
        autoPhotoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.toZGJControl(11, new AsyncTaskUtils.GetZGJResult() {
                    @Override
                    public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                        if (seq != autoPhotoSeq) {
                            return;
                        }
                        if (!isSuccess) {
                            isAutoPhotoPolling = false;
                            // getErrorCode must be non-null on failure, because equals is called
                            // on it.
                            if (zgjBean.getErrorCode().equals("2901")) {
                                tvCameraTip.setText("拍照完成");
                                takePhoto();
                            } else {
                                tvCameraTip.setText(zgjBean.getContent() + "，请手动拍摄已盖章文件");

                                mCameraSignModel.getControlEvent().postValue(new SignModelBean(true, false, true, false, false));
                            }
                        } else {
                            toAutoTakePhoto();
                        }
                    }
                });
            }
        }, 2500);

    }

    private AlertViewLand showAlert = null;

    private void showOverSign() { //是否继续操作
        String cancelStr = isFirstSign ? "返回待用印" : "结束盖章";
        showAlert = new AlertViewLand("提示", "设备已断开连接，请确认手机蓝牙打开及设备是否正常运行", cancelStr, null, new String[]{"重新连接"},
                this, AlertViewLand.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case -1:
                        if (isFirstSign) {  //第一次盖章则直接关闭界面
                            //未进行一次盖章
                            Intent intent = new Intent();
                            intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                            intent.putExtra("ZGJ_flag", false);
                            intent.putExtra("ZGJ_flag_type", 2);
                            intent.putExtra("ZGJ_flag_mesaage", "退出用印");
                            sendBroadcast(intent);
                            finishSign();
                        } else {  //不是第一次盖章则返回结果并关闭界面
                            Intent intent = new Intent();
                            intent.putExtra(KEY_IMAGE_FLAG, true);
                            setResult(RESULT_OK, intent);
                            finishSign();
                        }
                        break;
                    default:
                        AsyncTaskUtils.toZGJControl(0, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                if (isSuccess) {
                                    RequestConfiger.linkBlueConnection = true;
                                    cancleSavePhoto();
                                    ToastUtil.show(CameraAutoPlatformActivity.this, "连接成功");
                                } else {
                                    ToastUtil.show(CameraAutoPlatformActivity.this, zgjBean.getContent());
                                }
                            }
                        });
                        break;
                }

            }
        });

        showAlert.show();

    }

    /**
     * 照片上传
     */
    private void postPhoto(String json) {
        // Sends the JSON with the token and expects a reply with code, msg and data. Code "0"
        // means success, and every other code or a parse error opens the retry dialog with the
        // same JSON.
        OkhttpUtils.toHttpSend(this, uploadPhotoUrl, json, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(final String result) {
                //成功回调
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    //已经上传照片成功
                    if (code.equals("0")) {
                        MyLog.e("===========上传成功=========");

                        // The reply data is parsed into UPImgRsp and copied into a bean with a
                        // fixed "jpg" suffix plus the seal name and code.
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String data = jsonObject.getString("data");
                        UPImgRsp upImgRsp = GsonHelper.getInstance().json2Bean(data, UPImgRsp.class);
                        dataBean.setImgUrl(upImgRsp.getFilePath()); // 上传成功后需要返回给前台相关数据
                        dataBean.setFileId(upImgRsp.getFileId());
                        dataBean.setSealId(upImgRsp.getSealId());
                        dataBean.setSuffixName("jpg");

                        dataBean.setFileState(upImgRsp.getFileState());
                        dataBean.setFileNameType(isFrontTakePhoto);
                        dataBean.setSealName(sealName);
                        dataBean.setSealCode(sealCode);


                        // The payload is stored in the static RequestConfiger.photoOneMore, and
                        // the type-5 broadcast carries only the flag and type.
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", dataBean);
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);


                        // A blank placeholder is added only so cancleSavePhoto can count this
                        // upload.
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));


                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity.this, msg);
                        againShowCommit(json, 0, "拍照文件上传失败，请完成上传后继续操作");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformActivity.this, "解析异常");
                    againShowCommit(json, 0, "拍照文件上传失败，请完成上传后继续操作");
                }

            }

            @Override
            public void onFailure(final String message) {
                ToastUtil.show(CameraAutoPlatformActivity.this, message);
                againShowCommit(json, 0, "拍照文件上传失败，请完成上传后继续操作");
            }
        });
    }

    private AlertViewLand againShow;
    private String againJsonOrPath;
    private int againType;

    /**
     * The dialog and its click listener are built on the first call only. Later calls just show it
     * again; "重新上传" resends the latest failed JSON or path with its type, while the message
     * text stays the first one.
     */
    private void againShowCommit(String jsonOrPath, int type, String errorMessage) {
        MyLog.e("againShowCommit...");
        againJsonOrPath = jsonOrPath;
        againType = type;
        if (null == againShow) {
            againShow = new AlertViewLand("上传通知", errorMessage, null, null, new String[]{"重新上传"}, this, AlertViewLand.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position) {
                        case -1:
                            break;
                        default:
                            againShow.dismiss();
                            if (againType == 0) {
                                postPhoto(againJsonOrPath);
                            } else if (againType == 1) {
                                uploadVideo(againJsonOrPath);
                            }
                            break;
                    }

                }
            });
        }
        // The retry dialog opens only while the activity is not finishing and is not already
        // showing, so repeated failures do not stack dialogs.
        if (!isFinishing() && !againShow.isShowing()) {
            againShow.show();
            MyLog.e("againShow.show()...");
        }
    }

    /**
     * 录像数据压缩并且上传
     */
    private void compressVideoAndUpload(String originalVideoPath) {
        // The compressed copy goes under the SD path with a timestamped name, so each attempt
        // writes a new file.
        String outDir = FileUtil.getSDPath() + "/WisdomSeal/Video/";// 压缩视频的输出目录
        String outPath = outDir + TimeUtils.getCurrentTime() + "_videoCompress" + ".mp4";// 压缩视频的输出路径
        VideoCompress.compressVideoMedium(originalVideoPath, outPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                // onSuccess, onFail and onProgress all use the dialog and bar that showProgress
                // created in onStart.
                dialog.dismiss();

                // The compressed file is uploaded, and a failed compression offers a retry with
                // the original recording.
                uploadVideo(outPath);
            }

            @Override
            public void onFail() {
                againShowCommit(originalVideoPath, 1, "录制文件上传失败，请完成上传后继续操作");

                dialog.dismiss();
            }

            @Override
            public void onProgress(float percent) {
                // The compressor's percent value goes straight to the bar, whose maximum
                // showProgress sets to 100.
                barView.setProgressNum(percent, 0);
            }
        });

    }

    /**
     * 上传视频
     *
     * @param mulitPath
     */
    private void uploadVideo(String mulitPath) {
        // Posts the file with the token, apply code and replenish state. Code "0" means success,
        // and any other code, a JSON error or a request failure opens the retry dialog with type 1
        // and the same path.
        MyLog.e("uploadVideo path:" + mulitPath);
        OkhttpUtils.toHttpVideo(this, token, uploadVideoUrl, mulitPath, applyCode, replenishState, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String result) {
                try {
                    MyLog.e("uploadVideo onResponse:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    //上传成功
                    if (code.equals("0")) {
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        // A successful reply must have a nested data.filePath. A JSONException
                        // opens the retry dialog with the same path, so the file is kept until then.
                        String data = jsonObject.getJSONObject("data").getString("filePath");
                        //上传成功后删除本地视频文件。
                        FileSaveTools.deleteDir(new File(Constants.videoPath));
                        // The video bean differs from the photo one only by the file URL, the
                        // stage flag and isVideo set to "1"; it also goes through photoOneMore
                        // with a type-5 broadcast.
                        dataBean.setImgUrl(data); // 上传成功后需要返回给前台相关数据
                        dataBean.setFileNameType(isFrontTakePhoto);
                        dataBean.setIsVideo("1");
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", dataBean);
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);

                        // Counted like a photo upload, then the hint is cleared and the screen
                        // reset for the next round.
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto, "", "", ""));

                        tvCameraTip.setText("");
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoPlatformActivity.this, msg);
                        againShowCommit(mulitPath, 1, "录制文件上传失败，请完成上传后继续操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    againShowCommit(mulitPath, 1, "录制文件上传失败，请完成上传后继续操作");
                }
            }

            @Override
            public void onFailure(String message) {
                MyLog.e("uploadVideo onFailure:" + message);
                ToastUtil.show(CameraAutoPlatformActivity.this, message);
                againShowCommit(mulitPath, 1, "录制文件上传失败，请完成上传后继续操作");
            }

        });
    }

    private void showProgress() {
        // A new dialog is built for every compression. Its content view is set after show(),
        // because an AlertDialog builds its own layout when first shown and would replace an
        // earlier one.
        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_progress_circlebar);
        barView = dialog.getWindow().findViewById(R.id.bar_view);
        barView.setMaxNum(100);
        dialog.setCancelable(false);
        tvCameraTip.setText("");
    }


    /**
     * 结束批量盖章
     */
    private void overBatchSign(boolean isShowToast) {
        MyLog.e("===============结束批量盖章overBatchSign=============" + isShowToast);
        // Automatic devices end the batch with command 22 and manual ones with command 15; on
        // success the count is synced once more and the screen resets.
        AsyncTaskUtils.toZGJControl(isAuto ? 22 : 15, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                if (isSuccess) {
                    updateSignNumber();
                    batchOverBtn.setVisibility(View.GONE);
                    cancleSavePhoto();
                } else {
                    // Calls made from the limit checks pass false, so a failure there changes
                    // nothing on screen. A user call with error code "1005" keeps the end button
                    // visible for another try, and other errors reset the screen.
                    if (isShowToast) {
                        if (zgjBean.getErrorCode().equals("1005")) {
                            ToastUtil.show(CameraAutoPlatformActivity.this, "任务超时请重新结束批量盖章");
                        } else {
                            ToastUtil.show(CameraAutoPlatformActivity.this, zgjBean.getContent());
                            cancleSavePhoto();
                        }
                    }
                }
            }
        });

    }

    /**
     * allUsedTimes is usedTimes plus the session count, and batchUsedTimes is the session count
     * since the last sync. Example: usedTimes 5, session 10, batchTime 0 sends 15 and 10, then
     * batchTime becomes 10, so the next call at 20 sends 25 and 10.
     */
    private void updateSignNumber() {
        // The sync is sent as round type 2 with isSendBle false, so updateCountAfter starts no
        // device step and only watches for -3 or failures.
        MyLog.e("=====updateSignNumber=====");
        toUpdateSealCount(2, usedTimes + userdSignNumber,
                userdSignNumber - batchTime, false, false);
        batchTime = userdSignNumber;//将已经用掉的次数加入变量
    }

    /**
     * 批量抓拍随机生成哪次抓拍照片
     */
    private void creatRandomSnap(boolean isFirstBatch) {
        //从0到9中，随机产生某一个数用于生成本次批量抓拍的时机
        Random rand = new Random();
        // nextInt(10) gives an offset from 0 to 9 stamps.
        randomSnap = rand.nextInt(10);

        // Worked example at the first batch stamp: offset 1 becomes 2, so with a count of 1 the
        // next snapshot is at stamp 3 instead of right after the first one.
        if (isFirstBatch && randomSnap == 1) {
            //第一次使用且随机产生的抓拍时机为第一张，则再自增一次
            randomSnap = randomSnap + 1;
        }
        randomSnap = randomSnap + userdSignNumber;
        Log.i("hexy", "randomSnap-->" + randomSnap);

    }

    /**
     * @param signType 盖章的类型
     */
    public void toUpdateSealCount(final int signType, int allUsedTimes, int batchUse, final boolean isSendBle, boolean isRemote) {
        //如果是远程 并且配置文件远程为打开状态
        if (isRemote & isSendBle) {
            // The remote path is taken only when both flags are true. Calls made after a remote
            // approval pass isRemote false, so they go straight to the count update instead of
            // asking again.
            if (isRemoteConfirmSign) {
                //远程代码
                if (RequestConfiger.linkBlueConnection) {
                    toRemoteConfirm(signType);
                } else {
                    showOverSign();
                }
            } else {
                toRequestUpdate(signType, allUsedTimes, batchUse, isSendBle);
            }
        } else {
            //更新次数
            toRequestUpdate(signType, allUsedTimes, batchUse, isSendBle);
        }

    }

    /**
     * 更新次数和服务器应答
     *
     * @param toSignType
     */
    private void toRequestUpdate(final int toSignType, int allUsedTimes, int batchUse, final boolean isSendBle) {
        // Builds the count request from the round type, apply code, the device code in
        // WisConfg.ZGJ, and the use type and seal ID when present. A JSONException is only logged,
        // and whatever was added before it is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", toSignType + "");
            jsonObject.put("applyCode", applyCode);
            jsonObject.put("deviceCode", WisConfg.ZGJ);//传入盖章机编码
            if (!StringUtils.isEmpty(signJsToBean.getParamObj().getUseSealType())) {
                jsonObject.put("useSealType", signJsToBean.getParamObj().getUseSealType());//盖章类型
            }
            //指定印章增加印章id
            if (!StringUtils.isEmpty(sealId)) {
                jsonObject.put("sealId", sealId);
            }
            // The batch totals depend on the signingType field, not on the type argument;
            // cancleSavePhoto sets that field to -1, so totals are sent only while a batch round
            // is active.
            if (signingType == 2) {//如果是批量 增加 allUsedTimes 与batchUsedTimes
                jsonObject.put("allUsedTimes", allUsedTimes);
                jsonObject.put("batchUsedTimes", batchUse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("updateSealCountUrl:" + updateSealCountUrl);
        RemoteConfirmUtils.updateCount(this, updateSealCountUrl, jsonObject.toString(), token, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                updateCountAfter(isSuccess, result, isSendBle, toSignType);
            }
        });

    }

    /**
     * 拍照跳入界面
     *
     * @param activity
     * @param requestCode
     */
    public static void startMe(final Activity activity, final boolean isAuto, final int requestCode) {
        //动态申请权限
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, CameraAutoPlatformActivity.class);
                            intent.putExtra("isAuto", isAuto);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    private AlertDialog waitSignDialog = null;

    /**
     * 盖章结果更新
     *
     * @param isSuccess
     * @param result
     * @param isSendBle
     */
    private void updateCountAfter(boolean isSuccess, final String result, boolean isSendBle, int applyPatternType) {
        // result holds the reply body on success and the error text, or "401", on failure. A reply
        // that cannot be parsed resets the screen.
        if (isSuccess) {
            AndroidToJsStringBean bean = GsonHelper.getInstance().json2Bean(result, AndroidToJsStringBean.class);
            if (bean == null) {
                TipDialog.show("服务数据解析异常", WaitDialog.TYPE.ERROR);
                cancleSavePhoto();
                return;
            }
            // Round-starting calls act on the code. Background batch syncs ignore every code but
            // -3, which stops the batch.
            if (isSendBle) {
                //如果更新次数成功,则进行盖章
                if (bean.getCode().equals("0")) {
                    //记录更新的次数
                    MyLog.e("toSignType" + applyPatternType);
                    batchErroNumber = 0;
                    // Normal and cross-page rounds are counted here, when the server accepts them.
                    // Batch stamps are counted one by one in autoStamp or piliang. Example:
                    // usedTimes 5 and a count of 0 show 6 used, and userTime goes from 10 to 9.
                    if (applyPatternType < 2) {
                        userdSignNumber++;
                        Log.i("hexy", "updateCountAfter userdSignNumber-->" + userdSignNumber);
                        tvUsedNumber.setText((usedTimes + userdSignNumber) + "");
                        // With the unlimited value 40000, the label stays unlimited.
                        userTime = userTime - 1;
                        if (!"无限制".equals(tvAvailableNumber.getText().toString())) {
                            tvAvailableNumber.setText(userTime + "");
                        }
                    }
                    //发送指令去盖章
                    switch (applyPatternType) {
                        // 普通盖章
                        case 0:
                            if (isAuto) {
                                putong();
                            } else {
                                autoPuTong();
                            }
                            break;
                        // 骑缝盖章
                        case 1:
                            toQifengSign();
                            break;
                        // 批量盖章
                        case 2:
                            toBatchSign();
                            break;
                    }
                } else if (bean.getCode().equals("-2")) {
                    isCanQifengSign = false;
                    cancleSavePhoto();
                    tvCameraTip.setText("当前系统不支持骑缝盖章");
                } else if (bean.getCode().equals("-3")) {
                    isCanBatchSign = false;
                    cancleSavePhoto();
                    tvCameraTip.setText("当前系统不支持批量盖章");
                } else {
                    ToastUtil.show(this, bean.getMessage());
                    cancleSavePhoto();
                }
            } else {
                // A -3 reply to a background sync makes the next counted batch stamp end the batch
                // through overBatchSign.
                if (bean.getCode().equals("-3")) {
                    RequestConfiger.isStopBatch = true;
                }
            }
        } else {
            // Background failures only add to batchErroNumber. A failed round start either ends
            // the session through tokenCancel on "401" or shows the error and resets.
            if (!isSendBle) {
                if (batchErroNumber > 2) {
                    RequestConfiger.isStopBatch = true;
                }
                batchErroNumber = batchErroNumber + 1;
            } else {
                //网络请求失败
                if (result.equals("401")) {
                    tokenCancel();
                } else {
                    ToastUtil.show(this, result);
                    cancleSavePhoto();
                }
            }
        }
    }

    /**
     * 远程确认请求
     *
     * @param signType
     */
    private void toRemoteConfirm(final int signType) {
        //检测自身授权
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean isSuccess, String roleId) {
                // "0" needs no approval, so the count update runs at once with isRemote false. "1"
                // sends a push notice before waiting, "2" waits on a notice already sent, and "-1"
                // shows the lock dialog.
                if (isSuccess) {
                    if (roleId.equals("0")) {
                        //无需确认直接开始盖章
                        toUpdateSealCount(signType, 0, 0, true, false);
                    } else if (roleId.equals("1")) {
                        //发送通知
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        // The shared waiting time is set back to its default before a new notice;
                        // showLockTimeDialog reads the same BaseData value.
                        RemoteConfirmUtils.toMobileNotice(CameraAutoPlatformActivity.this, signType, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean isSuccess, String result) {
                                if (isSuccess) {
                                    showWaitingTimeDialog();
                                    initSignSocket(signType);
                                } else if (result.equals("401")) {
                                    tokenCancel();
                                } else {
                                    cancleSavePhoto();
                                    tvCameraTip.setText(result);
                                }
                            }
                        }, sealId);
                    } else if (roleId.equals("2")) {
                        //已经发送通知，弹出等待框
                        showWaitingTimeDialog();
                        initSignSocket(signType);
                    } else if (roleId.equals("-1")) {
                        //远程被锁定
                        showLockTimeDialog();
                    }
                } else if (roleId.equals("401")) {
                    tokenCancel();
                } else {
                    cancleSavePhoto();
                    tvCameraTip.setText(roleId);
                }
            }
        }, sealId);
    }

    /**
     * 展示等待dialog
     */
    private void showWaitingTimeDialog() {
        // keyCode -1 is the user cancelling, which withdraws the notice on the server before the
        // socket is closed and the screen reset. keyCode 0 is the dialog's timer running out.
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, "等待'" + remoteUserName + "'确认中", new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int keyCode, String message) {
                if (keyCode == -1) {
                    RemoteConfirmUtils.cancelMobileNotice(CameraAutoPlatformActivity.this, updateSealCountId, token, loadingView, new RemoteConfirmUtils.RemoteResult() {
                        @Override
                        public void getResult(boolean isSuccess, String result) {
                            waitSignDialog.dismiss();
                            clearSocket();
                            if (isSuccess) {
                                cancleSavePhoto();
                            } else {
                                cancleSavePhoto();
                                tvCameraTip.setText(result);
                            }
                        }
                    }, sealId);

                } else if (keyCode == 0) {
                    //定时器回调时
                    waitSignDialog.dismiss();
                    clearSocket();
                    cancleSavePhoto();
                    tvCameraTip.setText("等待已超时");
                }

            }
        });
    }

    /**
     * 显示远程被锁定dialog
     */
    private void showLockTimeDialog() {
        // The lock dialog counts down from the shared BaseData waiting time.
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time, new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int keyCode, String message) {
                waitSignDialog.dismiss();
                // -2 and 0 return the screen to its idle state, and -1 ends the signing and reports
                // that to H5.
                if (keyCode == -2 || keyCode == 0) {
                    cancleSavePhoto();
                } else if (keyCode == -1) {
                    Intent intent = new Intent();
                    intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    intent.putExtra("ZGJ_flag", false);
                    intent.putExtra("ZGJ_flag_type", 2);
                    intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                    sendBroadcast(intent);
                    finishSign();
                }
            }
        });
    }

    /**
     * 远程结果回调时需要初始化socket来进行长连接获取对方授权
     *
     * @param signType
     */
    private void initSignSocket(final int signType) {
        // Status 0 delivers the open socket, kept so clearSocket can cancel it. Status 1 is
        // approval and runs the count update with isRemote false. Status -1 is refusal and offers
        // to stop or ask again, and -2 closes the wait with the server's message.
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int status, WebSocket webSocket, String message) {
                if (status == 0) {
                    remoteSocket = webSocket;
                } else if (status == 1) {
                    //通过
                    waitSignDialog.dismiss();
                    clearSocket();
                    toUpdateSealCount(signType, 0, 0, true, false);
                } else if (status == -1) {
                    //拒绝
                    waitSignDialog.dismiss();
                    clearSocket();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                    AlertUtils.showAlertLandMsg(CameraAutoPlatformActivity.this, "提示", "您远程盖章申请已被拒绝，是否重新获取授权", "终止用印", "重新获取授权", AlertViewLand.Style.Alert, new AlertUtils.AlertResult() {
                        @Override
                        public void getResult(int position) {
                            if (position == -1) {
                                Intent intent = new Intent();
                                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                intent.putExtra("ZGJ_flag", false);
                                intent.putExtra("ZGJ_flag_type", 2);
                                intent.putExtra("ZGJ_flag_mesaage", "终止用印");
                                sendBroadcast(intent);
                                finishSign();
                            } else {
                                // cancleSavePhoto set signingType to -1, so it is restored before
                                // asking again; toRequestUpdate reads the field, and the new
                                // request goes through the remote path again.
                                signingType = signType;
                                toUpdateSealCount(signType, 0, 0, true, true);
                            }
                        }
                    });

                } else if (status == -2) {
                    waitSignDialog.dismiss();
                    cancleSavePhoto();
                    tvCameraTip.setText(message);
                }
            }
        });
    }

    /**
     * Reports failure to the caller and closes the device link with command -1 before finishing.
     */
    private void tokenCancel() {
        ToastUtil.show(this, "账号被他人登录，请检查账号密码是否泄漏");
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(RESULT_OK, intent);
        finishSign();
    }

    private WebSocket remoteSocket;

    /**
     * The field is set to null after cancel, so later calls from other dialog paths do nothing.
     */
    private void clearSocket() {
        if (remoteSocket != null) {
            //清除socket
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    public void finishSign() {
        // Runs on the UI thread so any callback thread can call it. Command -1 is sent first, and
        // the activity finishes after the reply whether or not it succeeded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.show();
                }
                AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
                    @Override
                    public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                        dimissDialog();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        // Clears pending polls and bumps the generation so a reply already in flight is ignored.
        // The camera is released here, and onResume opens it again.
        super.onPause();
        autoPhotoHandler.removeCallbacksAndMessages(null);
        autoPhotoSeq++;
        dismissDialog();
        clearCamera();
    }

    /**
     * dialog dismiss
     */
    @Override
    public void dismissDialog() {
        // Posts to the UI thread so device and network callbacks can close the loading view from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingView);
            }
        });
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loadingView);
            }
        });
    }

    /**
     * 停止camera预览并释放
     */
    private void clearCamera() {
        // The preview callback is removed before stopping, and lock() takes the camera back from
        // any recorder before release. Setting the field to null lets initCamera open a new
        // camera.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;

        }
    }

    @Override
    protected void onStop() {
        // Drops every pending mHandler message, including a delayed stop-and-upload from
        // uploadVideo() and queued reconnect or QR steps.
        super.onStop();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only when a job bean was present, hence the null check before
        // unregistering.
        if (toSignReceiver != null) {
            unregisterReceiver(toSignReceiver);
        }
        clearCamera();
        clearSocket();
        super.onDestroy();

    }

    private ZGJToSignBroadcastReceiver toSignReceiver;

    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any answer stops the 60 s timeout thread through stopTime. The flag extra must be
            // present, because equals is called on it.
            dimissDialog();

            String resultFlag = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            // "11" continues the current round through toUpdateSealCount with remote checks on.
            // "12" reports the refusal and finishes. Any other value resets the screen.
            if (resultFlag.equals("11")) {
                //可以进行用印
                toUpdateSealCount(signingType, 0, 0, true, true);
            } else if (resultFlag.equals("12")) {
                //用印被拒绝，则返回上一个页面
                Intent intentResult = new Intent();
                intentResult.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intentResult.putExtra("ZGJ_flag", false);
                intentResult.putExtra("ZGJ_flag_type", 2);
                intentResult.putExtra("ZGJ_flag_mesaage", "用印被拒绝");
                sendBroadcast(intentResult);
                finishSign();

            } else {
                tvCameraTip.setText("请求失败，请检查网络");
                cancleSavePhoto();
            }
        }
    }

    private SecondHandler mHandler;

    private static class SecondHandler extends Handler {
        /**
         * Holds the activity weakly so queued messages do not keep a destroyed screen alive;
         * messages that arrive after it is gone are dropped.
         */
        private WeakReference<CameraAutoPlatformActivity> mWeakReference;

        public SecondHandler(final CameraAutoPlatformActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CameraAutoPlatformActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Case 8 closes the device link with command -1 and finishes once the reply
                    // arrives, whatever its result.
                    case 8:

                        AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {

                            @Override
                            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                activity.finish();
                            }
                        });
                        break;
                    case 9:
                        activity.dismissDialog();
                        break;
                    case 10:
                        activity.showLoading();
                        break;
                    case 11:
                        activity.getSealList();
                        break;
                    case 12:
                        activity.resetConn();
                        break;
                    case 13:
                        activity.showQR();
                        break;

                    case 14:
                        // Stores the new serial number in the shared macAddress before command 0
                        // connects to it. Success queues the QR step after 200 ms, and failure
                        // opens the reconnect dialog.
                        SealBean.SealData data = (SealBean.SealData) msg.obj;
                        RequestConfiger.macAddress = data.getInstrumentSn();
                        AsyncTaskUtils.toZGJControl(0, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean isSuccess, ZGJBean zgjBean) {
                                activity.ProgressDialogDismiss();
                                activity.startPreview();
                                ToastUtil.show(activity, zgjBean.getContent());
                                RequestConfiger.linkBlueConnection = isSuccess;
                                if (RequestConfiger.linkBlueConnection) {
                                    // 提示
                                    activity.mHandler.sendEmptyMessageDelayed(13, 200);
                                } else {
                                    activity.resetConnBleDialog();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving this screen has to go through its buttons and
        // dialogs, which close the device link first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
