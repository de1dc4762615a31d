/*
 * Runs one stamping session for an HLSD seal device from a live back-camera preview. The user
 * picks ordinary (signingType 0), qifeng (1) or batch (2) stamping. When remote confirmation is
 * enabled, the server first checks authorization, which may mean waiting on a socket. The server
 * then records one use and PortableHelper drives the device on a worker thread. Afterwards a photo
 * is taken, saved, compressed, base64-encoded and uploaded, and cancleSavePhoto returns the screen
 * to idle. State is shared through the flags isTakePhoto, signingType, isFrontTakePhoto,
 * isBatchSigning, batchSigned and plStatus, and through the static RequestConfiger fields, whose
 * jsToBean must be filled before onCreate.
 */
package com.dratetro.DigitalTrust.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.ParsingBean;
import com.dratetro.DigitalTrust.bean.SealBean;
import com.dratetro.DigitalTrust.bean.UPImgRsp;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraPreview;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.constant.PortableHelper;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.utils.AlertUtils;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.utils.RemoteConfirmUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.view.AlertDialogManager;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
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

/*---------------------相机静默底座用印界面----------------------------------------*/
public class CameraHlsdActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Boolean result extra: true when the session ends through the complete button, back or
     * disconnect dialogs, and false when tokenCancel ends it.
     */
    public static final String KEY_IMAGE_FLAG = "result";
    /**
     * Posts the three-second focus timeout from onTouchEvent; autoFocusCallback removes that
     * runnable when the camera answers first.
     */
    private Handler mHandler = new Handler();
    private TextView tvCanQifengSign;
    private TextView tvUsedNumber;
    private TextView tvAvailableNumber;
    private TextView tvPhotoHintBtn;
    private LinearLayout mPhotoButton;
    private LinearLayout mSignButton;
    private LinearLayout qifengButton;
    private LinearLayout batchButton;
    private RelativeLayout mPhotoConfirmLayout;
    private FrameLayout mPreviewLayout;
    private LinearLayout mPhotoLayout;
    private Camera mCamera;
    private CameraPreview mPreview;
    private LinearLayout mCompleteButton;
    private Button takePhotoCancelBtn;
    private Button takePhotoOkBtn;
    private Button backBtn;
    private RelativeLayout rlCameraTip;
    private TextView tvCameraTip;
    private TextView tvSealName;
    /**
     * JPEG bytes from the latest takePicture callback; savePhoto consumes them, and both cancel
     * paths set this back to null.
     */
    private byte[] imageData;
    private RadioButton autoCheck;
    private RadioButton manualCheck;
    private OverCameraView mOverCameraView;
    /**
     * Allows only one touch-focus attempt at a time; autoFocusCallback or the timeout runnable
     * clears it.
     */
    private boolean isFoucing;
    private Runnable mRunnable;
    /**
     * Busy flag for the current stamp-and-photo round. While it is set, new stamping requests,
     * touch focus, the capture button and the complete button do nothing; cancleSavePhoto,
     * cancleSignPhoto and sealSucess clear it.
     */
    private boolean isTakePhoto;
    /**
     * True while the expected photo is the document before stamping. It turns false after the
     * first successful stamp, or at once when no prestamp photo is required; resetData sets it
     * back to true. It is also stored in each uploaded DataBean.
     */
    private boolean isFrontTakePhoto = true;
    /**
     * Chooses what the confirm-cancel button does: true gives a full reset, false (a manually
     * confirmed post-stamp photo) only allows a retake. A successful upload sets it back to true.
     */
    private boolean isOverSign = true;    //拍摄完成是否无异常
    /**
     * Remaining uses. The server value -99 is stored as 40000 with a fixed label, and each
     * successful count update decrements it.
     */
    private int userTime = 0;
    private int userdSignNumber = 0;                     //用户新签了的章数
    private boolean isPrepareTakePhoto = false;
    private boolean isAutoTakePhoto = true;
    private boolean isCanQifengSign = false;
    private boolean isCanBatchSign = false;
    private boolean isRemoteConfirmSign = false;
    private boolean isCanPause = false;
    private boolean isFirstSign = true;
    private boolean isBatchSigning = false;
    private int qifengSignTime;                          //骑缝透传时间
    private boolean batchSigned = true;                  //批量盖章标记

    /**
     * cancleSavePhoto also sets this to -1 when nothing is in progress. Parameters of the same
     * name shadow this field in toUpdateSealCount and toRequestUpdate, so code that needs the
     * field uses this.signingType.
     */
    private int signingType = 0;                          //默认盖章 1-骑缝  2-批量 0-盖章

    private JsToBean signJsToBean;                       //js传输的对象

    private String updateSealCountUrl;
    private String updateSealCountId;

    /**
     * Ends a touch-focus attempt when the camera reports a result, and removes the pending timeout
     * so its toast does not appear afterwards.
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
    /**
     * A single retry dialog that is reused for every failed upload; againJson holds the body that
     * the dialog resends.
     */
    private AlertView againShow;
    private String againJson;
    /**
     * Only the size of this list is read: a non-empty list shows the complete button and changes
     * the capture hint text.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;    //已上传的照片
    private int usedTimes = 0;                   //已经用了多少次的参数

    /**
     * Set when the batch-end button is pressed before the unlocked device has stamped. The next
     * sealSucess then locks the device and resets the screen.
     */
    private boolean plStatus = false;                   //批量盖章完成后是否整体结束盖章
    private boolean isLock = false;                     //是否是已经加锁了的

    private ZGJToSignBroadcastReceiver toSignReceiver;
    /**
     * Stops the startTime countdown loop; the receiver and the timeout handler both set it.
     */
    private boolean stopTime = false;
    private int stampBefore_fail = 1001;

    /**
     * Created on the main thread, so timeout messages from the startTime worker arrive on the UI
     * thread. There they dismiss loading, stop the countdown and reset the screen.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == stampBefore_fail) {
                if (loadingView.isShowing()) {
                    loadingView.dismiss();
                }
                stopTime = true;
                cancleSavePhoto();
                ToastUtil.show(CameraHlsdActivity.this, "\u54cd\u5e94\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
            }
        }
    };

    //用于远程确认盖章//********************************start
    private AlertView showAlert = null;
    private String webSocketUrl;
    private String remoteUserName;
    private String replenishState;
    private String uploadUrl;
    private WebSocket remoteSocket;
    /**
     * Holds whichever waiting or lock dialog was shown last, so socket callbacks and onDestroy can
     * dismiss it.
     */
    private AlertDialog waitSignDialog = null;
    //用于远程确认盖章//********************************end


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e("===============" + getClass().getSimpleName() + "================");
        // initView must run before initData because initData writes into the views it looks up,
        // and listeners are attached only once the views exist.
        setContentView(R.layout.activity_camre_auto_zhiyin_layout);
        initView();
        initData();
        //----注册广播用来回调-----
        initBroadCastReceiver();
        setOnclickListener();

    }

    /**
     * The receiver is registered as not exported, so only broadcasts from inside the app reach it;
     * onDestroy unregisters it.
     */
    private void initBroadCastReceiver() {
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        ContextCompat.registerReceiver(this, toSignReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Copies the launch parameters from the static RequestConfiger.jsToBean into fields.
     * getParamObj() and every string flag compared with equals must be non-null, or a
     * NullPointerException is thrown here.
     */
    private void initData() {
        //连接蓝牙成功
        RequestConfiger.linkBlueConnection = true;
        // The stored macAddress is replaced only when a non-empty address is supplied; otherwise
        // the earlier static value stays.
        if (
                !TextUtils.isEmpty((RequestConfiger.jsToBean.getParamObj().getMacAddress()))) {
            RequestConfiger.macAddress = RequestConfiger.jsToBean.getParamObj().getMacAddress();
        }
        updateSealCountUrl = RequestConfiger.jsToBean.getParamObj().getUrl();
        updateSealCountId = RequestConfiger.jsToBean.getParamObj().getId();
        webSocketUrl = RequestConfiger.jsToBean.getParamObj().getWebSocketUrl();
        remoteUserName = RequestConfiger.jsToBean.getParamObj().getRemoteUserName();
        replenishState = RequestConfiger.jsToBean.getParamObj().getReplenishState();   //补章模式
        uploadUrl = RequestConfiger.jsToBean.getParamObj().getUploadUrl();             //上传照片的地址
        userTime = RequestConfiger.jsToBean.getParamObj().getUseTimes();
        // The value "1" means the document must be photographed before any stamping.
        isPrepareTakePhoto = RequestConfiger.jsToBean.getParamObj().getPhotoGraph().equals("1");
        //是否是自动拍照
        isAutoTakePhoto = RequestConfiger.jsToBean.getParamObj().getDefaultCamera().equals("2");

        //可否进行批量盖章
        isCanBatchSign = RequestConfiger.jsToBean.getParamObj().getLongRangeSign().equals("1");
        //可否进行骑缝章
        isCanQifengSign = RequestConfiger.jsToBean.getParamObj().getIfCross().equals("1");
        //是否是远程审批
        isRemoteConfirmSign = RequestConfiger.jsToBean.getParamObj().getRemotePush().equals("1");
        isCanPause = RequestConfiger.jsToBean.getParamObj().getIfPause().equals("1");  //是否可以手动退出
        signJsToBean = RequestConfiger.jsToBean;
        //获取骑缝盖章时间
        qifengSignTime = RequestConfiger.jsToBean.getParamObj().getCrossTime();
        //已用次数
        usedTimes = RequestConfiger.jsToBean.getParamObj().getUsedTimes();

        // Runs after userTime and usedTimes are loaded, because it displays them and applies the
        // -99 rule.
        initViewData();


        mCompleteButton.setVisibility(View.GONE);
        rlCameraTip.setVisibility(View.VISIBLE);

        // While a prestamp photo is required, every stamping button stays hidden. They appear only
        // after the first upload, when cancleSavePhoto sees a non-empty dataBeanList and calls
        // qifengShow and batchShow.
        if (isPrepareTakePhoto) {
            tvCameraTip.setText("\u8bf7\u62cd\u6444\u5f85\u76d6\u7ae0\u6587\u4ef6");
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

        // Manual-only sessions hide the automatic option and preselect manual, so getTakePhotoMode
        // always reads false.
        if (!isAutoTakePhoto) {
            autoCheck.setVisibility(View.GONE);
            manualCheck.setChecked(true);
            manualCheck.setTextColor(getResources().getColor(R.color.color_orange));

        }

        // This listener only recolors the two options; getTakePhotoMode reads the actual mode when
        // a stamping round starts.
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
     * Fills the seal name and counters. Example: a remaining count of -99 becomes 40000 with a
     * fixed label, and updateCountAfter checks that label before overwriting it, so 39999 is never
     * shown.
     */
    private void initViewData() {
        tvSealName.setText(sealName);
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("\u65e0\u9650\u5236");
        } else {
            tvAvailableNumber.setText("" + userTime);
        }

        tvUsedNumber.setText("" + usedTimes);

        // A fresh empty list keeps the complete button hidden until the first upload succeeds.
        dataBeanList = new ArrayList<>();
        qifengShow();
        batchShow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened and the preview views are added on every resume. onPause removes
        // the views and releases the camera.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK); //后置摄像头
        mPreview = new CameraPreview(this, mCamera, mPreviewLayout);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mPreview);
        // The overlay is added after the preview, so the FrameLayout draws the focus rectangle on
        // top of the camera image.
        mPreviewLayout.addView(mOverCameraView);
    }

    @Override
    protected void onPause() {
        // Removes both views and releases the camera. A null mCamera then makes toTakePhoto,
        // cancleSavePhoto and cancleSignPhoto skip camera calls until onResume reopens it.
        super.onPause();
        if (mPreview != null) {
            mPreviewLayout.removeView(mPreview);
            mPreviewLayout.removeView(mOverCameraView);
            mPreview = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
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
        // Only a finger-down event starts focusing, and not while an earlier attempt is still
        // pending.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            // The focus rectangle is requested only when the camera is open and no capture is in
            // progress, but the timeout below is posted in every case, so isFoucing always clears
            // within three seconds.
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }
            // A new runnable replaces the previous one on each touch; autoFocusCallback removes
            // whichever one is current.
            mRunnable = () -> {
                Toast.makeText(CameraHlsdActivity.this, "\u81ea\u52a8\u805a\u7126\u8d85\u65f6,\u8bf7\u8c03\u6574\u5408\u9002\u7684\u4f4d\u7f6e\u62cd\u6444\uff01", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000);
        }
        return super.onTouchEvent(event);
    }



    /**
     * Asks for confirmation; the positive button calls goback, which ends the activity with a
     * result, and the negative button only closes the dialog.
     */
    public void showBatperDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        android.app.AlertDialog alert = builder.setTitle("\u63d0\u793a")
                .setMessage("\u5370\u7ae0\u8bbe\u5907\u7535\u91cf\u8fc7\u4f4e,\u8bf7\u5145\u7535\u540e\u518d\u8fdb\u884c\u64cd\u4f5c,\u662f\u5426\u8fd4\u56de\u5f85\u5370\u7528\uff1f")
                .setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        goback();
                    }
                }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alert.show();
    }


    /**
     * Posts to the UI thread, clears RequestConfiger.isBatval, and broadcasts flag_type 2 with
     * JSON that JsToUtils builds around the given value as electricity.
     */
    private void sendBLEBroadReceiver(String val) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestConfiger.isBatval = false;
                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                dataBean.setElectricity("" + val);
                String jsonStr = JsToUtils.androidToJsBean("0", "success", dataBean);
                Intent intent2 = new Intent();
                intent2.putExtra("flag_type", 2);           //返回值
                intent2.putExtra("data", jsonStr);          //返回结果
                intent2.setAction(RequestConfiger.BLE_BroadcastReceiver);
                sendBroadcast(intent2);                     //发送电量信息
            }
        });


    }


    /**
     * Broadcasts flag_type 1 on the BLE action and shows the fixed lock tip.
     */
    private void sendBroadUnlock() {
        sendBLE_BroadReceiver(1);
        rlCameraTip.setVisibility(View.VISIBLE);
        tvCameraTip.setText("\u8bbe\u5907\u5df2\u9501\u5b9a");
    }

    /**
     * Same UI reset as cancleSavePhoto, except that it keeps imageData, isTakePhoto and
     * signingType, does not restart the preview, and leaves the capture hint text unchanged.
     */
    private void cancleSave() {

        MyLog.e("isFrontTakePhoto:" + isFrontTakePhoto);
        mSignButton.setClickable(true);
        if (isFrontTakePhoto) {
            tvCameraTip.setText("\u8bf7\u62cd\u6444\u5f85\u76d6\u7ae0\u6587\u4ef6");
            mPhotoButton.setVisibility(View.VISIBLE);
            rlCameraTip.setVisibility(View.VISIBLE);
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
                mCompleteButton.setVisibility(View.GONE);
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
            }
            tvPhotoHintBtn.setText("\u7ee7\u7eed\u62cd\u7167");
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
     * Types 0 to 2 show the same tip. Type 2 also shows the batch-end button and clears
     * batchSigned, so pressing that button before a stamp follows the plStatus branch. Any other
     * type only hides the sign button.
     */
    private void unLock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signingType == 0) {
                    tvCameraTip.setText("\u8bbe\u5907\u5df2\u89e3\u9501\uff0c\u8bf7\u624b\u52a8\u5b8c\u6210\u76d6\u7ae0");
                } else if (signingType == 1) {
                    tvCameraTip.setText("\u8bbe\u5907\u5df2\u89e3\u9501\uff0c\u8bf7\u624b\u52a8\u5b8c\u6210\u76d6\u7ae0");

                } else if (signingType == 2) {
                    tvCameraTip.setText("\u8bbe\u5907\u5df2\u89e3\u9501\uff0c\u8bf7\u624b\u52a8\u5b8c\u6210\u76d6\u7ae0");
                    overBatchBtn.setVisibility(View.VISIBLE);
                    batchSigned = false;
                }
                mSignButton.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Example: choosing a seal on the already connected address with a different sealId only
     * resets the counters. A seal on another address resets the counters, closes the current link,
     * stores the new address and reconnects. A seal without an instrument serial only shows a
     * toast.
     */
    private void connBLE(SealBean.SealData sealData) {
        if (StringUtils.isEmpty(sealData.getInstrumentSn())) {
            ToastUtil.show(this, "\u5f53\u524d\u5370\u7ae0\u5217\u8868\u672a\u5305\u542bmacAddress,\u65e0\u6cd5\u5207\u6362\u5370\u7ae0\uff01");
            return;
        }
        if (sealData.getInstrumentSn().equals(RequestConfiger.macAddress) && RequestConfiger.linkBlueConnection) {
            if (!sealId.equals(sealData.getSealId())) {
                resetData(sealData);
            }
            return;
        }
        resetData(sealData);
        showLoading();
        PortableHelper.getInstance().close();
        //设置当前类的蓝牙连接
        RequestConfiger.macAddress = sealData.getInstrumentSn();
        connection();
    }

    /**
     * Connects the HLSD seal at RequestConfiger.macAddress; seal switch and both "重新连接"
     * buttons come here.
     */
    private void connection() {
        // The connect callback sets the device date on a new thread, not the UI thread. A
        // disconnect opens the back-or-reconnect dialog, and the remaining callbacks only dismiss
        // the loading dialog.
        PortableHelper.getInstance().connection(this, new PortableHelper.PortableCallBack() {
            @Override
            public void onConnect(boolean state) {
                //连接后立即获取当前手机时间进行设值
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PortableHelper.getInstance().setDate();
                    }
                }).start();
                dismissDialog();
            }

            @Override
            public void onDisConnect(boolean state) {
                Log.i("disConnect", String.valueOf(state));

                dismissDialog();
                showTipDialog();
            }

            @Override
            public void onVibration(boolean state) {
                dismissDialog();
            }

            @Override
            public void onDeviceClosed(boolean state) {
                dismissDialog();
            }

            @Override
            public void onNotFoundDevice(boolean state) {
                dismissDialog();
            }
        });
    }

    /**
     * Returns every per-seal flag and counter to its start-of-session value for the chosen seal,
     * so the next round begins with the prestamp photo. cancleSavePhoto then redraws the buttons.
     */
    private void resetData(SealBean.SealData sealData) {
        isFrontTakePhoto = true;
        isFirstSign = true;
        isBatchSigning = false;
        batchSigned = true;
        isTakePhoto = false;
        userdSignNumber = 0;
        sealName = sealData.getSealName();
        sealId = sealData.getSealId();
        stopTime = false;
        userTime = sealData.getSurplusTimes();
        usedTimes = sealData.getUsedTimes();
        RequestConfiger.macAddress = sealData.getInstrumentSn();
        isOverSign = true;
        plStatus = false;
        tvSealName.setText(sealName);
        if (userTime == -99) {
            userTime = 40000;
            tvAvailableNumber.setText("\u65e0\u9650\u5236");
        } else {
            tvAvailableNumber.setText("" + userTime);
        }
        tvUsedNumber.setText("" + usedTimes);
        dataBeanList = new ArrayList<>();
        cancleSavePhoto();
    }

    @Override
    public void onClick(View v) {
        // Every click first passes the ClickTimeUtils throttle; a click that comes too soon only
        // shows a toast.
        if (ClickTimeUtils.isFastClick() == false) {
            ToastUtil.show(this, "\u8bf7\u52ff\u8fc7\u5feb\u9891\u7e41\u64cd\u4f5c");
            return;
        }
        int id = v.getId();
        if (id == R.id.to_switch) {
            //切换印章
            getSealList(new DialogSubmitListener() {
                @Override
                public void onItemSelected(SealBean.SealData sealData) {
                    connBLE(sealData);
                }
            });
        } else if (id == R.id.to_sign_button) {
            // Each stamping button clears all three static mode flags before setting its own, so
            // goTask sees exactly one mode.
            resetTag();
            RequestConfiger.GZ_PT = true;
            goTask();
        } else if (id == R.id.to_paging_sign_button) {
            resetTag();
            RequestConfiger.GZ_QF = true;
            goTask();
        } else if (id == R.id.to_batch_sign_button) {
            resetTag();
            RequestConfiger.GZ_PL = true;
            goTask();
        } else if (id == R.id.to_batch_sign_over_button) {
            if (RequestConfiger.linkBlueConnection) {
                MyLog.e("batchSigned:" + batchSigned + " isBatchSigning:" + isBatchSigning);
                isBatchSigning = false;
                signingType = 2;

                // batchSigned true means the last unlock has already stamped, so the device is
                // locked and the screen reset at once. False means it has not stamped yet, so
                // plStatus defers the lock until the next sealSucess.
                if (batchSigned) {
                    plStatus = false;
                    isLock = true;
                    closeDervice();
                    cancleSavePhoto();
                } else {
                    plStatus = true;
                    batchSigned = true;
                    tvCameraTip.setText("\u8bbe\u5907\u5df2\u89e3\u9501\uff0c\u60a8\u8fd8\u672a\u76d6\u7ae0\n\u8bf7\u76d6\u7ae0\u540e\u7ed3\u675f\u672c\u6b21\u6279\u91cf\u76d6\u7ae0");
                }
            } else {
                //判断是否连接成功蓝牙
                showOverSign();
            }
        } else if (id == R.id.take_photo_button) {
            // The busy flag is set after the capture starts, which stops a second takePicture
            // while the first is still running.
            if (!isTakePhoto) {
                takePhoto();
                isTakePhoto = true;
            }
        } else if (id == R.id.btn_take_photo_ok) {
            mPhotoConfirmLayout.setVisibility(View.INVISIBLE);
            loadingView.show();
            savePhoto();
        } else if (id == R.id.btn_take_photo_cancel) {
            // A true isOverSign means there is no pending stamp photo, so everything resets;
            // otherwise cancleSignPhoto keeps the user on the retake step.
            if (isOverSign) {
                cancleSavePhoto();
            } else {
                cancleSignPhoto();
            }
        } else if (id == R.id.complete_button) {
            // Ending the session is ignored while a stamp or capture is in progress.
            if (!isTakePhoto) {
                new AlertView("\u63d0\u793a", "\u786e\u5b9a\u7ed3\u675f\u76d6\u7ae0", "\u53d6\u6d88", null, new String[]{"\u786e\u5b9a"}
                        , this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != AlertView.CANCELPOSITION) {
                            Intent intent = new Intent();
                            intent.putExtra(KEY_IMAGE_FLAG, true);
                            CameraHlsdActivity.this.setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }).show();
            }
        } else if (id == R.id.btn_sign_back) {
            // The confirm choice ends through goback, which sets a result that includes
            // isStopBack.
            AlertUtils.showAlertMsg(this, "\u63d0\u793a", "\u5f53\u524d\u7528\u5370\u672a\u5b8c\u6210\uff0c\u662f\u5426\u8fd4\u56de\u5f85\u7528\u5370", "\u53d6\u6d88", "\u4fdd\u5b58\u5e76\u8fd4\u56de", AlertView.Style.Alert, new AlertUtils.AlertResult() {
                @Override
                public void getResult(int position) {
                    if (position != AlertView.CANCELPOSITION) {
                        goback();
                    }
                }
            });
        }
    }

    /**
     * 是否已选择盖章方式
     */
    private boolean checkDps() {

        return RequestConfiger.GZ_PT || RequestConfiger.GZ_QF || RequestConfiger.GZ_PL;
    }

    /**
     * Starts batch mode. isBatchSigning makes each successful type-2 stamp request the next count
     * update, and the loop continues until the batch-end button clears that flag.
     */
    private void piliang() {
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

                toUpdateSealCount(2, true);
            } else {
                //判断是否连接成功蓝牙
                showOverSign();
            }
        }

    }


    /**
     * Shows loading and dispatches on the single mode flag that onClick set. The count-update
     * callback later dismisses the loading dialog.
     */
    private void goTask() {
        showLoading();
        MyLog.e("----goTask---");
        tvCameraTip.setText("");
        //普通盖章
        if (RequestConfiger.GZ_PT) {
            ptgzz();
        } else if (RequestConfiger.GZ_QF) {
            qifens();

        } else if (RequestConfiger.GZ_PL) {
            piliang();
        }
    }


    /**
     * Called from the seal worker thread, so all work is posted to the UI thread. Each success
     * broadcasts ZGJ type 0 with a timestamp message, and only then does the result depend on the
     * stamping type.
     */
    private void sealSucess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent.putExtra("ZGJ_flag", true);
                intent.putExtra("ZGJ_flag_type", 0);
                intent.putExtra("ZGJ_flag_mesaage", new Timestamp(
                        System.currentTimeMillis()).toString());
                sendBroadcast(intent);
                resetTag();
                isFirstSign = false;
                rlCameraTip.setVisibility(View.VISIBLE);
                isFrontTakePhoto = false;

                switch (signingType) {
                    case 0:
                        isTakePhoto = false;
                        //如果非自动拍照，则显示提示文字
                        toTakePhoto();

                        break;
                    case 1:

                        isTakePhoto = false;
                        toTakePhoto();
                        break;
                    case 2:
                        batchSigned = true;

                        // Each further batch stamp calls toUpdateSealCount with first set to true,
                        // so with remote confirmation enabled every batch stamp asks for
                        // authorization again.
                        if (isBatchSigning) {
                            //继续批量盖章，更新次数
                            toUpdateSealCount(2, true);
                        } else {
                            isTakePhoto = false;
                            MyLog.e("plStatus:" + plStatus);
                            // Reached after the batch-end button was pressed before this stamp:
                            // the device is locked and the screen reset here instead.
                            if (plStatus) {
                                closeDervice();
                                cancleSavePhoto();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Broadcasts a failed ZGJ type-0 result with a fixed message, shows a toast and resets the
     * screen.
     */
    private void qfError() {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "\u975e\u6cd5\u76d6\u7ae0");
        sendBroadcast(intent);
        ToastUtil.show(CameraHlsdActivity.this, "\u975e\u6cd5\u76d6\u7ae0");
        cancleSavePhoto();
    }

    /**
     * doSeal runs on a new thread, and its boolean result chooses sealSucess or sealFailed, both
     * of which post back to the UI thread.
     */
    private void toSeal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PortableHelper.getInstance().doSeal()) {
                    sealSucess();
                } else {
                    sealFailed();
                }

            }
        }).start();

    }


    /** From the seal's worker thread: a failed stamp resets the screen on the UI thread. */
    private void sealFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(CameraHlsdActivity.this, "\u76d6\u7ae0\u5931\u8d25");
                cancleSavePhoto();
            }
        });
    }

    private void toQifengSeal() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The time is padded to an even digit count before being placed between fixed
                // prefix and suffix characters. Example: 5 becomes "05", giving "EE0000010005FF";
                // 12 stays "12"; 300 becomes "0300".
                String val = qifengSignTime + "";
                String times;
                if (val.length() % 2 != 0) {
                    times = "0" + val;
                } else {
                    times = val;
                }
                String hlsCode = "EE" + "00000100" + times + "FF";
                MyLog.e("===============\u9a91\u7f1d=============\uff1a" + hlsCode);
                if (PortableHelper.getInstance().doSeal(hlsCode)) {
                    sealSucess();
                } else {
                    sealFailed();
                }

            }
        }).start();

    }

    private void toTakePhoto() {
        // When isActive() returns false, or the camera is released while the screen is paused,
        // the photo is not auto-triggered; the manual capture button is shown instead.
        if (!isActive() || mCamera == null) {
            tvCameraTip.setText("\u8bf7\u62cd\u6444\u5df2\u76d6\u7ae0\u6587\u4ef6");
            mPhotoButton.setVisibility(View.VISIBLE);
            return;
        }
        if (isAutoTakePhoto) {
            //自动拍照
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePhoto();
                }
            }, 500);
        } else {
            //手动拍照需要显示拍照按钮
            tvCameraTip.setText("\u8bf7\u62cd\u6444\u5df2\u76d6\u7ae0\u6587\u4ef6");
            mPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The JPEG callback stores the bytes and stops the preview so the captured frame stays on
     * screen. cancleSavePhoto or cancleSignPhoto restart the preview.
     */
    private void takePhoto() {
        loadingView.show();
        mCamera.takePicture(null, null, null, (data, camera) -> {
            imageData = data;
            mCamera.stopPreview();
            toCofirmPhoto();
        });
    }

    private void toCofirmPhoto() {
        if (loadingView.isShowing()) {
            loadingView.dismiss();
        }
        // A prestamp photo is always confirmed by the user. A post-stamp photo is saved at once in
        // automatic mode; in manual mode it waits for confirmation, with isOverSign cleared so
        // that cancel leads to a retake.
        if (isFrontTakePhoto) {
            tvCameraTip.setText("\u786e\u8ba4\u4f7f\u7528\u6b64\u56fe\u7247\u5417\uff1f");
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        } else {
            if (isAutoTakePhoto) {
                savePhoto();
            } else {
                isOverSign = false;
                tvCameraTip.setText("\u786e\u8ba4\u4f7f\u7528\u6b64\u56fe\u7247\u5417\uff1f");
                mPhotoConfirmLayout.setVisibility(View.VISIBLE);
                mPhotoLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The common reset after an upload, a failure, a timeout, a rejection or a seal change. It
     * redraws the buttons from the mode flags and dataBeanList, clears the capture state, ends any
     * batch loop and re-enables the mode choice.
     */
    private void cancleSavePhoto() {
        MyLog.e("isFrontTakePhoto:" + isFrontTakePhoto);
        mSignButton.setClickable(true);
        if (isFrontTakePhoto) {
            tvCameraTip.setText("\u8bf7\u62cd\u6444\u5f85\u76d6\u7ae0\u6587\u4ef6");
            mPhotoButton.setVisibility(View.VISIBLE);
            rlCameraTip.setVisibility(View.VISIBLE);
        } else {
            tvCameraTip.setText("");
            mPhotoButton.setVisibility(View.GONE);
        }
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        qifengShow();
        batchShow();

        imageData = null;
        isTakePhoto = false;
        if (dataBeanList.size() > 0) {
            // With a prestamp photo required and none yet taken after a stamp, finishing stays
            // hidden, because nothing has been stamped yet.
            if (isPrepareTakePhoto && isFrontTakePhoto) {
                mCompleteButton.setVisibility(View.GONE);
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
            }
            tvPhotoHintBtn.setText("\u7ee7\u7eed\u62cd\u7167");
        } else {
            tvPhotoHintBtn.setText("\u62cd\u7167");
            mCompleteButton.setVisibility(View.GONE);
            if (isPrepareTakePhoto) {
                mSignButton.setVisibility(View.GONE);
                qifengButton.setVisibility(View.GONE);
                batchButton.setVisibility(View.GONE);
                overBatchBtn.setVisibility(View.GONE);
            }

        }

        // -1 means no stamping is in progress; unLock then only hides the sign button.
        signingType = -1;
        isBatchSigning = false;
        autoCheck.setClickable(true);
        manualCheck.setClickable(true);
        // The preview is restarted only when the activity reports itself active and the camera is
        // open, since onPause releases the camera.
        if (isActive && mCamera != null) {
            mCamera.startPreview();
        }
        if (isCanPause) {
            backBtn.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Locks in the radio choice for the coming round and disables both options until a reset
     * enables them again.
     */
    private void getTakePhotoMode() {

        isAutoTakePhoto = autoCheck.isChecked();

        tvPhotoHintBtn.setText("\u62cd\u7167");

        autoCheck.setClickable(false);
        manualCheck.setClickable(false);
    }

    //普通盖章
    private void ptgzz() {
        // Posted to the UI thread so that it can touch the views whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getTakePhotoMode();
                if (!isTakePhoto) {
                    if (RequestConfiger.linkBlueConnection) {
                        signingType = 0;
                        tvPhotoHintBtn.setText("\u62cd\u7167");
                        dismissBtn();
                        isTakePhoto = true;
                        toUpdateSealCount(0, true);

                    } else {
                        //判断是否连接成功蓝牙
                        showOverSign();
                    }

                }
            }
        });
    }

    private void qifens() {
        getTakePhotoMode();
        // Same flow as ordinary stamping with type 1, except that the in-progress tip is shown at
        // once.
        if (!isTakePhoto) {
            if (RequestConfiger.linkBlueConnection) {
                signingType = 1;
                tvPhotoHintBtn.setText("\u62cd\u7167");
                tvCameraTip.setText("\u76d6\u7ae0\u4e2d...");

                dismissBtn();
                isTakePhoto = true;
                toUpdateSealCount(1, true);

            } else {
                //判断是否连接成功蓝牙
                showOverSign();
            }
        }

    }


    //需要返回操作的地方
    private void goback() {
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, true);
        intent.putExtra("isStopBack", true);
        setResult(Activity.RESULT_OK, intent);
        finishSign();
    }

    private void initView() {

        findViewById(R.id.to_switch).setOnClickListener(this);
        // isSealCount() comes from the base activity; when it returns true the seal switch is
        // hidden, although the listener is still attached.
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
     * Batch-end button, shown only after an unlock in batch mode.
     */
    private LinearLayout overBatchBtn;

    //隐藏所有操作按钮
    private void dismissBtn() {
        mPhotoButton.setVisibility(View.GONE);
        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        mCompleteButton.setVisibility(View.GONE);
    }


    private void savePhoto() {
        // getSaveFile writes the bytes and returns the file path as msg. The bitmap is then
        // decoded, passed through the orientation helper with 0 and written back to the same path
        // before compression.
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean suc, String msg) {
                if (suc) {
                    Bitmap des = BitmapFactory.decodeFile(msg);

                    Bitmap bitmap = CameraBitmapUtils.setTakePicktrueOrientation(0, des);
                    CameraBitmapUtils.saveBitmap(bitmap, msg);
                    Luban.with(CameraHlsdActivity.this)
                            .load(msg)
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
                                    tvCameraTip.setText("\u7167\u7247\u6b63\u5728\u4e0a\u4f20\u4e2d...");
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int type, File file) {
                                    tvCameraTip.setText("");
                                    loadingView.dismiss();
                                    // Once the compressed copy exists, the original camera
                                    // directory is deleted through AsyncTaskUtils.
                                    File cameraFile = new File(Constants.cameraPath);
                                    AsyncTaskUtils.isDeleteFile(true, cameraFile);
                                    AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean suc, String msg) {
                                            if (suc) {
                                                List<AndroidToJsListBean.DataBean> dataBeans = new ArrayList<>();
                                                AndroidToJsListBean.DataBean dataBean =
                                                        new AndroidToJsListBean.DataBean(isFrontTakePhoto, file.getName().substring(file.getName().indexOf(".") + 1)
                                                                , file.getName(), msg);
                                                dataBean.setApplyCode(applyCode);
                                                dataBean.setSealId(sealId);
                                                dataBean.setReplenishState(replenishState);
                                                // signJsToBean holds the object that initData copied
                                                // from RequestConfiger.jsToBean.
                                                if (RequestConfiger.jsToBean != null && RequestConfiger.jsToBean.getParamObj() != null && RequestConfiger.jsToBean.getParamObj().getReplenishCode() != null) {
                                                    dataBean.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());
                                                }
                                                dataBean.setSealCode(sealCode);
                                                dataBean.setSealName(sealName);
                                                dataBeans.add(dataBean);

                                                AsyncTaskUtils.beanToJSON(loadingView, dataBeans, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean success, String message) {
                                                        if (success) {
                                                            postPhoto(message);
                                                        } else {
                                                            ToastUtil.show(CameraHlsdActivity.this, message + ",\u8bf7\u8865\u62cd\u91cd\u8bd5");
                                                            // A JSON build failure keeps the user on the retake
                                                            // step rather than doing a full reset.
                                                            cancleSignPhoto();
                                                        }
                                                    }
                                                });

                                            } else {
                                                ToastUtil.show(CameraHlsdActivity.this, "\u6b64\u7167\u7247\u5904\u7406\u5f02\u5e38\u8bf7\u91cd\u8bd5");
                                                cancleSavePhoto();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int e, Throwable throwable) {
                                    if (loadingView.isShowing()) {
                                        loadingView.dismiss();
                                    }
                                    ToastUtil.show(CameraHlsdActivity.this, "\u6b64\u7167\u7247\u5904\u7406\u5f02\u5e38\u8bf7\u91cd\u8bd5");
                                    // A failure before the stamp resets everything, while a
                                    // failure after the stamp only asks for a retake, so a stamp
                                    // already made still gets its photo.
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
                    ToastUtil.show(CameraHlsdActivity.this, "\u7167\u7247\u5904\u7406\u5f02\u5e38");
                    if (isFrontTakePhoto) {
                        cancleSavePhoto();
                    } else {
                        cancleSignPhoto();
                    }
                }
            }
        });


    }


    /**
     * Counts on a new thread; the timeout message goes to timeHandler, which handles it on the UI
     * thread.
     */
    public void startTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // The loop sleeps one second per pass, so the timeout fires once after about 60
                // seconds. stopTime, which the receiver sets, ends it earlier.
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

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Any result stops the countdown. The value "-100" broadcasts a failed ZGJ exit result and
     * finishes; any other value resets the screen and shows a toast. The extra must be present,
     * because equals is called on it.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingView.isShowing()) {
                loadingView.dismiss();
            }
            String val = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            if (val.equals("-100")) {
                Intent intent1 = new Intent();
                intent1.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent1.putExtra("ZGJ_flag", false);
                intent1.putExtra("ZGJ_flag_type", 0);
                intent1.putExtra("ZGJ_flag_mesaage", "\u9000\u51fa\u7528\u5370");
                sendBroadcast(intent1);
                finish();
            } else {
                cancleSavePhoto();
                ToastUtil.show(CameraHlsdActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");

            }
        }
    }

    /**
     * Shown after a disconnect. Back finishes with isStopBack, and reconnect shows loading and
     * calls connection again.
     */
    public void showTipDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        android.app.AlertDialog alert = builder.setTitle("\u63d0\u793a")
                .setMessage("\u84dd\u7259\u5df2\u65ad\u5f00")
                .setPositiveButton("\u8fd4\u56de", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, true);
                        intent.putExtra("isStopBack", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }).setNegativeButton("\u91cd\u65b0\u8fde\u63a5", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        //重连蓝牙
                        connection();
                    }
                }).create();
        alert.show();
    }



    /**
     * Broadcasts only the flag type on the BLE action, with no data.
     */
    private void sendBLE_BroadReceiver(int type) {
        Intent intent2 = new Intent();
        intent2.putExtra("flag_type", type);           //返回值
        intent2.setAction(RequestConfiger.BLE_BroadcastReceiver);
        sendBroadcast(intent2);
    }


    @Override
    protected void onDestroy() {
        // Closes the device link and clears the static connection flag first, then unregisters the
        // receiver, releases the camera, closes any remote dialog and cancels the socket.
        PortableHelper.getInstance().close();
        RequestConfiger.linkBlueConnection = false;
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

    /**
     * Shows the qifeng button and its label from isCanQifengSign, which updateCountAfter can turn
     * off for the rest of the session.
     */
    private void qifengShow() {
        if (isCanQifengSign) {
            tvCanQifengSign.setText("\u652f\u6301");
            qifengButton.setVisibility(View.VISIBLE);
        } else {
            tvCanQifengSign.setText("\u4e0d\u652f\u6301");
            qifengButton.setVisibility(View.GONE);
        }
    }

    /**
     * Batch mode replaces the ordinary sign button; the batch-end button always starts hidden and
     * only unLock shows it.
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
     * Returns to capture after a stamp: only the capture button is shown and the stamping buttons
     * stay hidden, so the stamped document must be photographed before another stamp.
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
        tvCameraTip.setText("\u8bf7\u62cd\u6444\u5df2\u76d6\u7ae0\u6587\u4ef6");

        mSignButton.setVisibility(View.GONE);
        qifengButton.setVisibility(View.GONE);
        batchButton.setVisibility(View.GONE);
        overBatchBtn.setVisibility(View.GONE);
        isTakePhoto = false;
    }

    private void showOverSign() {
        String cancelStr;
        // Before the first stamp the cancel choice leaves the session; after a stamp it finishes
        // with a true result instead.
        if (isFirstSign) {
            cancelStr = "\u8fd4\u56de\u5f85\u7528\u5370";
        } else {
            cancelStr = "\u7ed3\u675f\u76d6\u7ae0";

        }
        showAlert = new AlertView("\u63d0\u793a", "\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5\uff0c\u8bf7\u786e\u8ba4\u624b\u673a\u84dd\u7259\u6253\u5f00\u53ca\u8bbe\u5907\u662f\u5426\u6b63\u5e38\u8fd0\u884c", cancelStr, null, new String[]{"\u91cd\u65b0\u8fde\u63a5"}
                , this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The first-stamp cancel broadcasts a failed ZGJ exit result, the later cancel
                // sets RESULT_OK, and the other button reconnects.
                if (position == AlertView.CANCELPOSITION) {
                    if (isFirstSign) {
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", false);
                        intent.putExtra("ZGJ_flag_type", 0);
                        intent.putExtra("ZGJ_flag_mesaage", "\u9000\u51fa\u7528\u5370");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, true);
                        CameraHlsdActivity.this.setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else {
                    //重新连接
                    connection();
                }
            }
        });
        showAlert.show();
    }


    private void postPhoto(String postJson) {
        OkhttpUtils.toHttpSend(this, uploadUrl, postJson, token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                // Code "0" counts as success. Any other code, and any parse error such as a
                // missing field, opens the retry dialog with the same body, and so does a
                // transport failure.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        isOverSign = true;
                        MyLog.e("===========\u4e0a\u4f20\u6210\u529f=========");
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        String data = jsonObject.getString("data");
                        UPImgRsp upImgRsp = GsonHelper.getInstance().json2Bean(data, UPImgRsp.class);
                        dataBean.setImgUrl(upImgRsp.getFilePath());
                        dataBean.setFileId(upImgRsp.getFileId());
                        dataBean.setSealId(upImgRsp.getSealId());
                        dataBean.setSuffixName("jpg");
                        dataBean.setFileState(upImgRsp.getFileState());
                        dataBean.setFileNameType(isFrontTakePhoto);
                        dataBean.setSealName(sealName);
                        dataBean.setSealCode(sealCode);
                        //加入json数据
                        String jsonStr = JsToUtils.androidToJs("0", "", dataBean);
                        // The uploaded file's JSON is kept in a static field, and the broadcast
                        // carries only ZGJ type 5 to announce it.
                        RequestConfiger.photoOneMore = jsonStr;
                        //----------------------------------------------
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);    //返回值
                        sendBroadcast(intent);

                        // A placeholder is added because only the list size decides whether
                        // finishing is offered.
                        dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto,
                                "", "", ""));

                        //吧图片移除后，继续拍照
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraHlsdActivity.this, msg);
                        againShowCommit(postJson);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraHlsdActivity.this, "\u89e3\u6790\u5f02\u5e38");
                    againShowCommit(postJson);

                }

            }

            @Override
            public void onFailure(String msg) {
                againShowCommit(postJson);
            }
        });
    }

    private void againShowCommit(String postJson) {
        // A single retry dialog is reused for every failed upload; it resends the latest failed
        // postJson.
        againJson = postJson;
        if (againShow == null) {
            againShow = new AlertView("\u4e0a\u4f20\u901a\u77e5", "\u62cd\u7167\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u5b8c\u6210\u4e0a\u4f20\u540e\u7ee7\u7eed\u64cd\u4f5c", null, null, new String[]{"\u91cd\u65b0\u4e0a\u4f20"}
                    , this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position != AlertView.CANCELPOSITION) {
                        postPhoto(againJson);
                        againShow.dismiss();
                    }
                }
            });
        }

        // If the dialog is still on screen, it is shown again after 1.5 seconds; otherwise it is
        // shown at once.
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

    //需要判断是否远程确认
    public void toUpdateSealCount(final int signingType, boolean first) {
        // Example with remote confirmation enabled: first is true, so toRemoteConfirm runs, and on
        // approval it calls back with first set to false, which reaches toRequestUpdate. The
        // non-short-circuit & evaluates both booleans and gives the same result as && here.
        if (first & isRemoteConfirmSign) {
            if (RequestConfiger.linkBlueConnection) {
                toRemoteConfirm(signingType);
            } else {
                showOverSign();
            }

        } else {
            toRequestUpdate(signingType);
        }

    }

    //请求接口更新sealCount
    private void toRequestUpdate(final int signingType) {
        // Sends the type passed in together with the apply, device, use-type and seal identifiers;
        // a JSONException only logs and sends whatever keys were already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", signingType + "");
            jsonObject.put("applyCode", applyCode);
            jsonObject.put("deviceCode", WisConfg.DEV_HLSD);
            jsonObject.put("useSealType", signJsToBean.getParamObj().getUseSealType());
            jsonObject.put("sealId", sealId);
            // Tests the field, not the parameter; the extra batch counters are sent as 0 whenever
            // the current round is type 2.
            if (this.signingType == 2) {
                jsonObject.put("allUsedTimes", 0);
                jsonObject.put("batchUsedTimes", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RemoteConfirmUtils.updateCount(this, updateSealCountUrl, jsonObject.toString(), token, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean success, String msg) {
                updateCountAfter(success, msg);
            }
        });

    }

    /**
     * Dismisses loading and reads the parsed code: "0" counts the use and commands the device,
     * "-2" turns off qifeng for this session, and any other code shows the message and resets.
     */
    private void updateCountAfter(boolean success, String msg) {
        dismissDialog();
        if (success) {
            ParsingBean parsingBean = GsonHelper.getInstance().json2Bean(msg, ParsingBean.class);
            if (parsingBean.getCode().equals("0")) {
                // Example: with usedTimes 3, two successful updates display 5, and a remaining
                // count of 10 drops to 8.
                userdSignNumber++;
                tvUsedNumber.setText("" + (usedTimes + userdSignNumber));
                userTime--;
                if (!"\u65e0\u9650\u5236".equals(tvAvailableNumber.getText().toString())) {
                    tvAvailableNumber.setText("" + userTime);
                }
                // Dispatches on the field signingType, which the stamping methods or the socket
                // handler set before the request.
                if (signingType == 1) {
                    if (isCanQifengSign) {
                        toQifengSeal();
                    }

                } else if (signingType == 0) {
                    toSeal();
                } else if (signingType == 2) {
                    toSeal();
                }
            } else if (parsingBean.getCode().equals("-2")) {
                isCanQifengSign = false;
                cancleSavePhoto();
                ToastUtil.show(this, "\u5f53\u524d\u7cfb\u7edf\u4e0d\u652f\u6301\u4f7f\u7528\u9a91\u7f1d\u7528\u5370");

            } else {
                ToastUtil.show(this, parsingBean.getMsg());
                cancleSavePhoto();
            }
        } else {
            // A transport failure with the text "401" ends the session through tokenCancel; any
            // other failure resets the screen.
            if (msg.equals("401")) {
                tokenCancel();
            } else {
                ToastUtil.show(this, msg);
                cancleSavePhoto();
            }

        }
    }

    /**
     * The server answer chooses the next step: "0" means already approved and goes straight to the
     * count update; "1" sends a new notice, then waits; "2" means a request is already pending and
     * only waits; "-1" opens the lock dialog.
     */
    private void toRemoteConfirm(final int signingTypes) {
        RemoteConfirmUtils.toCheckRemoteAuth(this, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
            @Override
            public void getResult(boolean success, String msg) {
                if (success) {
                    if (msg.equals("0")) {
                        MyLog.e("\u5df2\u7ecf\u540c\u610f\u8fdc\u7a0b\u76d6\u7ae0");
                        //已经同意远程盖章
                        toUpdateSealCount(signingTypes, false);
                    } else if (msg.equals("1")) {
                        //初始化更改等待时间
                        BaseData.waiting_dialog_time = BaseData.waiting_dialog_time_default;
                        //通知移动端确认
                        RemoteConfirmUtils.toMobileNotice(CameraHlsdActivity.this, signingTypes, token, updateSealCountId, loadingView, new RemoteConfirmUtils.RemoteResult() {
                            @Override
                            public void getResult(boolean success, String msg) {
                                if (success) {
                                    showWaitingTimeDialog();
                                    initSignSocket(signingTypes);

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
                        //正在用印中，等待
                        showWaitingTimeDialog();
                        initSignSocket(signingTypes);
                    } else if (msg.equals("-1")) {
                        // 当前印章已经被锁定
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


    //等待用户审批中
    private void showWaitingTimeDialog() {
        // Cancel or position 0 asks the server to withdraw the notice, but only while the activity
        // reports itself active. Either answer then closes the dialog and socket and resets the
        // screen.
        waitSignDialog = AlertDialogManager.showWaitingSignDialog(this, "\u7b49\u5f85'" + remoteUserName + "'\u786e\u8ba4\u4e2d", new AlertDialogManager.setWaitingDialogListener() {
            @Override
            public void getResult(int position, String finishedTime) {
                if (position == AlertView.CANCELPOSITION || position == 0) {
                    //取消请求
                    if (isActive) {
                        RemoteConfirmUtils.cancelMobileNotice(CameraHlsdActivity.this, updateSealCountId, token, loadingView,
                                new RemoteConfirmUtils.RemoteResult() {
                                    @Override
                                    public void getResult(boolean success, String msg) {
                                        waitSignDialog.dismiss();
                                        clearSocket();
                                        if (success) {
                                            cancleSavePhoto();
                                        } else {
                                            ToastUtil.show(CameraHlsdActivity.this, "\u53d6\u6d88\u5931\u8d25\uff0c" + msg);
                                            cancleSavePhoto();
                                        }

                                    }
                                }, sealId);
                    }
                }

            }
        });
    }

    //印章设备加锁中
    private void showLockTimeDialog() {
        waitSignDialog = AlertDialogManager.showLockSignDialog(this, BaseData.waiting_dialog_time,
                new AlertDialogManager.setWaitingDialogListener() {
                    @Override
                    public void getResult(int position, String finishedTime) {
                        // Closes the lock dialog before handling any choice.
                        waitSignDialog.dismiss();
                        // In the lock dialog, -2 or 0 returns to photo-taking, and -1 ends the
                        // session with an exit broadcast and closes the seal link.
                        if (position == -2 || position == 0) {
                            //取消请求，返回拍照
                            waitSignDialog.dismiss();
                            cancleSavePhoto();
                        } else if (position == -1) {
                            //立即结束用印 退出
                            Intent intent = new Intent();
                            intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                            intent.putExtra("ZGJ_flag", false);
                            intent.putExtra("ZGJ_flag_type", 0);
                            intent.putExtra("ZGJ_flag_mesaage", "\u7ec8\u6b62\u7528\u5370");
                            sendBroadcast(intent);
                            PortableHelper.getInstance().close();
                            finish();
                        }
                    }
                });
    }

    /**
     * Listens for the remote decision on a socket. Position 0 stores the socket so that
     * clearSocket can cancel it, 1 is approval, -1 is rejection, and -2 and -3 close the dialog,
     * reset the screen and show the message.
     */
    private void initSignSocket(final int signingTypes) {
        MyLog.e("initSignSocket webSocketUrl:" + webSocketUrl);
        RemoteConfirmUtils.socketMobileNotice(this, webSocketUrl, updateSealCountId, new RemoteConfirmUtils.RemoteSocketResult() {
            @Override
            public void getResult(int position, WebSocket webSocket, String msg) {
                switch (position) {
                    case 0:
                        //连接成功
                        remoteSocket = webSocket;
                        break;
                    case 1:
                        //手机确认盖章
                        waitSignDialog.dismiss();
                        clearSocket();
                        // An approval still needs the device link; without it the disconnect
                        // dialog is shown instead of the update.
                        if (RequestConfiger.linkBlueConnection) {
                            toUpdateSealCount(signingTypes, false);
                        } else {
                            showOverSign();
                        }
                        break;
                    case -1:
                        //移动端点击取消盖章审批
                        waitSignDialog.dismiss();
                        clearSocket();
                        // The reset sets the field signingType to -1, so the retry branch below
                        // must restore it before asking again.
                        cancleSavePhoto();
                        tvCameraTip.setText(msg);
                        AlertUtils.showAlertMsg(CameraHlsdActivity.this, "\u63d0\u793a", "\u60a8\u8fdc\u7a0b\u76d6\u7ae0\u7533\u8bf7\u5df2\u88ab\u62d2\u7edd\uff0c\u662f\u5426\u91cd\u65b0\u83b7\u53d6\u6388\u6743",
                                "\u7ec8\u6b62\u7528\u5370", "\u91cd\u65b0\u83b7\u53d6\u6388\u6743",
                                AlertView.Style.Alert, new AlertUtils.AlertResult() {
                                    @Override
                                    public void getResult(int position) {
                                        if (position == AlertView.CANCELPOSITION) {
                                            Intent intent = new Intent();
                                            intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                                            intent.putExtra("ZGJ_flag", false);
                                            intent.putExtra("ZGJ_flag_type", 0);
                                            intent.putExtra("ZGJ_flag_mesaage", "\u7ec8\u6b62\u7528\u5370");
                                            sendBroadcast(intent);
                                            finish();
                                        } else {
                                            //重新获取盖章
                                            signingType = signingTypes;
                                            // The field is restored because updateCountAfter
                                            // dispatches on it, not on the parameter.
                                            toUpdateSealCount(signingTypes, true);
                                        }
                                    }
                                });
                        break;
                    case -2:
                        waitSignDialog.dismiss();
                        cancleSavePhoto();
                        tvCameraTip.setText(msg);
                        break;
                    case -3:
                        waitSignDialog.dismiss();
                        cancleSavePhoto();
                        tvCameraTip.setText(msg);
                        break;
                }
            }
        });
    }

    //异地登录
    private void tokenCancel() {
        // Ends the session with a false result after the server reports 401.
        ToastUtil.show(this, "\u8d26\u53f7\u88ab\u4ed6\u4eba\u767b\u5f55\uff0c\u8bf7\u68c0\u67e5\u8d26\u53f7\u5bc6\u7801\u662f\u5426\u6cc4\u6f0f");
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_FLAG, false);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Cancels the socket at once and drops the reference, so later calls do nothing.
     */
    private void clearSocket() {
        if (remoteSocket != null) {
            remoteSocket.cancel();
            remoteSocket = null;
        }
    }

    /**
     * Locks the seal again at the end of a batch (the same command as the page's lockSeal); the
     * call blocks, so it runs on a worker thread.
     */
    private void closeDervice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PortableHelper.getInstance().resetSealPosition();
            }
        }).start();
    }

    /**
     * Ends the activity without setting a result itself; goback sets one before calling it.
     */
    private void finishSign() {

        finish();
    }

    /**
     * The stamping mode flags are static, so they are cleared whenever the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resetTag();
    }

    private void destory() {

    }

    /**
     * Clears all three static mode flags; checkDps reads them as "a mode is chosen".
     */
    private void resetTag() {
        RequestConfiger.GZ_PT = false;
        RequestConfiger.GZ_QF = false;
        RequestConfiger.GZ_PL = false;
    }

    /**
     * Requests the camera, phone-state and storage permissions, and starts this activity for a
     * result only when all three are granted; a denial starts nothing.
     */
    public static void startMe(final Activity activity, final int requestCode) {

        RxPermissions rxPermissions = RxPermissions.getInstance(activity);
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(
                                    activity,
                                    CameraHlsdActivity.class);
                            activity.startActivityForResult(intent, requestCode);

                        }
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the session can be left only through the on-screen buttons
        // and dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Any other key returns false without calling the superclass handler.
        return false;
    }
}
