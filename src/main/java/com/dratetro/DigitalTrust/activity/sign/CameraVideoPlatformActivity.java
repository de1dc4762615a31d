/*
 * Runs a landscape camera screen that records video of a document being stamped, photographs the
 * document, and returns the collected photos to the calling activity. An app-internal broadcast
 * starts the stamp command through AsyncTaskUtils.toZGJControl, and each outcome is re-broadcast
 * on RequestConfiger.ZGJ_BroadcastReceiver. Each captured frame goes through takePhoto,
 * toCofirmPhoto and savePhoto, which writes, re-orients, compresses and Base64-encodes it into
 * dataBeanList, and then cancleSavePhoto resets the screen for the next shot. The complete button
 * turns the whole list into one string and finishes with a result flag. The flags isTakePhoto,
 * isVideoIng and stopTime carry state between click handlers, async callbacks and the countdown
 * thread.
 */
package com.dratetro.DigitalTrust.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.camera.AnimSpring;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraVideoPreviewlands;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.view.alert.AlertViewLand;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraVideoPlatformActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mCompleteButton;
    public FrameLayout mPreviewLayout;
    private LinearLayout mPhotoLayout, mPhotoButton, mSignButton;

    /**
     * JPEG bytes of the last capture, held from the takePicture callback until savePhoto writes
     * them out; cancleSavePhoto sets this back to null.
     */
    private byte[] imageData;
    private RelativeLayout mPhotoConfirmLayout;
    private ImageView mFlashButton;
    private Camera mCamera;
    private Button takePhotoOkBtn;
    private Button takePhotoCancelBtn;
    private RelativeLayout allLayout;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * Chooses whether a capture goes first to the confirm layout (true) or straight to savePhoto
     * (false), and is stored in every DataBean added. The initData path shown keeps it true.
     */
    private boolean isFrontTakePhoto = true;
    private RelativeLayout rlCameraTip;
    private TextView tvCameraTip;
    /**
     * One entry per photo that was both compressed and Base64-encoded; cancleSavePhoto uses its
     * size to decide whether the complete button may show, and the complete dialog passes the
     * whole list to toJsString.
     */
    List<AndroidToJsListBean.DataBean> dataBeanList;
    /**
     * Set to 10 in initData and lowered by one on each successful stamp result in toSeal.
     */
    private int userTime = 0; //拍照次数
    private boolean isFlashing;
    private boolean isFoucing;
    /**
     * initData sets this to true and isAutoTakePhoto to false, so toSeal takes its manual branch
     * and shows the photo button after a stamp.
     */
    private boolean isPrepareTakePhoto = false;
    private boolean isAutoTakePhoto = true;
    private ZGJToSignBroadcastReceiver toSignReceiver;
    private boolean isFirstSign = true;
    /**
     * Tracks whether the preview is recording; it only flips when preview.toControl reports
     * success, so a failed start or stop leaves it unchanged.
     */
    private boolean isVideoIng = false;
    private AlertViewLand mAlertView;
    /**
     * Guard against overlapping captures and against opening the complete dialog while a photo is
     * in flight. The photo button sets it; cancleSavePhoto, toSeal and the timeout handler clear
     * it.
     */
    private boolean isTakePhoto;
    private CameraVideoPreviewlands preview;
    private Dialog loadingView;

    public static final String KEY_IMAGE_PATH = "imagePath";
    public static final String KEY_IMAGE_FLAG = "result";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_platform_camre_video_layout);
        // The permission result is ignored here; the camera is still opened in onResume. startMe
        // is the path that checks the grant before launching.
        RxPermissions.getInstance(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean grant) {

                    }
                });
        // initView must run before initData, because initData changes the visibility of the views
        // it finds. initData also creates loadingView, which the receiver registered next
        // dismisses.
        initView();
        initData();
        initBroadCastReceiver();
        setOnclickListener();
    }
    private void initBroadCastReceiver() {
        toSignReceiver = new ZGJToSignBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, toSignReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Reacts to the start-stamp broadcast. It hides the loading dialog and sets stopTime so the
     * countdown thread stops without posting a timeout. It then either runs the stamp command or
     * reports a network failure with type 2 and closes the screen.
     */
    public class ZGJToSignBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingView.isShowing())
                loadingView.dismiss();
            String function_sign_flag = intent.getStringExtra("ZGJ_function_sign_flag");
            stopTime = true;
            // The extra value "0" starts the stamp command; any other value takes the failure
            // branch.
            if (function_sign_flag.equals("0")){
                toSeal();
            }else {
                Intent dataIntent = new Intent();
                dataIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                dataIntent.putExtra("ZGJ_flag", false);
                dataIntent.putExtra("ZGJ_flag_type", 2);
                dataIntent.putExtra("ZGJ_flag_mesaage", "请求失败，请检查网络");
                sendBroadcast(dataIntent);
                finish();
            }
        }
    }
    private void initData() {
        // One loading dialog is shared by the broadcast, save, compress, encode and completion
        // steps, which is why several of them check isShowing before dismissing.
        loadingView = new Dialog(this, R.style.loading_dialog);
        MyWaitingDialog.createCustomDialog(this, loadingView);
        userTime = 10;
        isPrepareTakePhoto = true;
        isAutoTakePhoto = false;
        dataBeanList = new ArrayList<>();
        mCompleteButton.setVisibility(View.GONE);
        mPhotoButton.setVisibility(View.GONE);
        // isPrepareTakePhoto was set to true just above, so the tip text, photo button and sign
        // button are shown, and the else branch is not reached from this method.
        if (isPrepareTakePhoto) {
            rlCameraTip.setVisibility(View.VISIBLE);
            tvCameraTip.setText("请拍摄待盖章文件");
            mPhotoButton.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.VISIBLE);
        } else {
            isFrontTakePhoto = false;
            rlCameraTip.setVisibility(View.GONE);
            mPhotoButton.setVisibility(View.GONE);
            mSignButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new camera and preview view are created on every resume; onPause releases both, so the
        // camera is held only while the screen is in the foreground.
        initCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview view is removed before the camera is released, so the view is not left
        // attached to a released camera; mCamera is set to null so later null checks can see this.
        mPreviewLayout.removeView(preview);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    // 初始化相机
    private void initCamera() {

        // A new camera and a new preview view are created on every resume, not once in onCreate.
        // onPause releases the camera and removes the preview view.
        mCamera = Camera.open(0);
        // The preview view owns recording and reports elapsed-time text through the listener
        // below.
        preview = new CameraVideoPreviewlands(CameraVideoPlatformActivity.this, mCamera, mPreviewLayout);
        preview.setVideoTimeListening(new CameraVideoPreviewlands.TimeUpdateResult() {
            @Override
            public void getResult(boolean isTiemToMax, String tipString) {
                // In both cases the tip shows the preview's text. When the recording limit is
                // reached, cancleSavePhoto also restores the capture layout and restarts the
                // preview.
                if (isTiemToMax){
                    tvCameraTip.setText(tipString);
                    cancleSavePhoto();
                }else {
                    tvCameraTip.setText(tipString);
                }
            }
        });
        mPreviewLayout.addView(preview);
    }

    /**
     * Entry point for callers. The activity is started for a result only when the combined
     * permission request emits true. A false emission starts nothing, so the caller gets no result
     * in that case.
     */
    public static void startMe(final Activity activity, final int requestCode) {
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean grant) {
                        if (grant) {
                            Intent intent = new Intent(activity, CameraVideoPlatformActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    private void setOnclickListener() {
        mCompleteButton.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mSignButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        takePhotoOkBtn.setOnClickListener(this);
        takePhotoCancelBtn.setOnClickListener(this);
    }

    /**
     * Sends command 12 through toZGJControl. On success it broadcasts the returned content with
     * type 2, lowers userTime, and then either auto-captures after 6000 ms or shows the photo
     * button for a manual shot. On failure, three listed statuses show a toast and keep the screen
     * open for a retry. Any other status finishes with KEY_IMAGE_FLAG false.
     */
    private void toSeal() {
        AsyncTaskUtils.toZGJControl(12, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean flag, ZGJBean zgjBean) {
                if (flag){
                    Intent dataIntent = new Intent();
                    dataIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    dataIntent.putExtra("ZGJ_flag", flag);
                    dataIntent.putExtra("ZGJ_flag_type", 2);
                    dataIntent.putExtra("ZGJ_flag_mesaage",zgjBean.getContent());
                    sendBroadcast(dataIntent);
                    userTime--;
                    rlCameraTip.setVisibility(View.VISIBLE);
                    mCompleteButton.setVisibility(View.GONE);
                    isTakePhoto = false;
                    if (isAutoTakePhoto) {
                        tvCameraTip.setText("盖章成功,请将摄像头对准已盖章文件，即将自动拍摄照片");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takePhoto();
                            }
                        }, 6000);
                    } else {
                        tvCameraTip.setText("请拍摄已盖章文件");
                        mPhotoButton.setVisibility(View.VISIBLE);
                    }
                }else {
                    // These three status codes are treated as retryable; isTakePhoto is cleared so
                    // the user can act again.
                    if (zgjBean.getStatus().equals("2801")||zgjBean.getStatus().equals("2802")||zgjBean.getStatus().equals("2803")){
                        isTakePhoto = false;
                        ToastUtil.show(CameraVideoPlatformActivity.this, zgjBean.getContent());
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_IMAGE_FLAG, false);
                        intent.putExtra("isCallBack",true);
                        // RESULT_OK is used even for failure; the caller has to read
                        // KEY_IMAGE_FLAG and isCallBack to tell the outcomes apart.
                        CameraVideoPlatformActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Only the JPEG callback is supplied. Stopping the preview after the bytes arrive keeps the
     * captured frame on screen until cancleSavePhoto calls startPreview again.
     */
    private void takePhoto() {
        mCamera.takePicture(null, null, null,
                (bytes, camera) -> {
                    imageData = bytes;
                    mCamera.stopPreview();
                    toCofirmPhoto();
                });
    }

    /**
     * With isFrontTakePhoto true, the user sees the confirm layout instead of an automatic save.
     * With it false, savePhoto runs straight away on imageData.
     */
    private void toCofirmPhoto() {
        if (isFrontTakePhoto) {
            mPhotoConfirmLayout.setVisibility(View.VISIBLE);
            mPhotoLayout.setVisibility(View.GONE);
        } else {
            savePhoto();
        }
    }

    // 开/关闪光灯
    private void switchFlash() {
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open
                : R.mipmap.flash_close);

        AnimSpring.getInstance(mFlashButton).startRotateAnim(120f, 360f);

        try {
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isFlashing = !isFlashing;
            mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Returns the screen to its capture state after a save, an error, or the recording limit. It
     * restarts the preview if a camera is held, clears imageData and isTakePhoto, and sets the
     * complete button's visibility. For example, with the initData defaults (isPrepareTakePhoto
     * and isFrontTakePhoto both true), the complete button stays hidden even after photos are
     * added; it only appears in the else branch when the list is non-empty.
     */
    private void cancleSavePhoto() {
        mSignButton.setClickable(true);
        mPhotoLayout.setVisibility(View.VISIBLE);
        mPhotoConfirmLayout.setVisibility(View.GONE);
        mSignButton.setVisibility(View.VISIBLE);
        if (isFrontTakePhoto) {
            mPhotoButton.setVisibility(View.VISIBLE);
            rlCameraTip.setVisibility(View.VISIBLE);
        } else {
            mPhotoButton.setVisibility(View.GONE);
            rlCameraTip.setVisibility(View.GONE);
        }
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120f, 360f);
        if (mCamera != null) {
            mCamera.startPreview();
        }
        imageData = null;
        isTakePhoto = false;
        if (dataBeanList.size() > 0) {
            if (isPrepareTakePhoto && isFrontTakePhoto) {
                mCompleteButton.setVisibility(View.GONE);
                mPhotoConfirmLayout.setVisibility(View.GONE);
            } else {
                mCompleteButton.setVisibility(View.VISIBLE);
                mSignButton.setVisibility(View.VISIBLE);
            }
        } else {
            mCompleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set by the broadcast receiver; the countdown thread checks it on each pass and leaves its
     * loop once it is true.
     */
    private boolean stopTime = false;
    /**
     * Message code shared by the countdown thread and timeHandler; the handler acts only on
     * messages carrying this value.
     */
    private int stampBefore_fail = 0x3E9;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The sign button toggles recording: toControl(1) starts it and toControl(2) stops it. The
        // tip stays visible in both cases so the preview's time text can be read.
        if (id == R.id.to_sign_button) {
            // 切换录像状态
            if (isVideoIng){
                if (preview.toControl(2)){
                    isVideoIng = false;
                    rlCameraTip.setVisibility(View.VISIBLE);
                }
            }else {
                if (preview.toControl(1)){
                    isVideoIng = true;
                    rlCameraTip.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.take_photo_button) {
            // 拍照
            if (!isTakePhoto) {
                takePhoto();
                isTakePhoto = true;
            }
        } else if (id == R.id.flash_button) {
            // 关闭页面
            finish();
        } else if (id == R.id.btn_take_photo_ok) {
            // 打开文件管理
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.jiepier.filemanager");
            if (intent != null) {
                startActivity(intent);
            }
        } else if (id == R.id.btn_take_photo_cancel) {
            // 打开系统设置
            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(mIntent);
        } else if (id == R.id.complete_button) {
            // 完成
            if (!isTakePhoto) {
                mAlertView = new AlertViewLand("提示", "确定结束盖章",
                        "取消", null,
                        new String[]{"确定"}, this,
                        AlertViewLand.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position != -1) {
                            AsyncTaskUtils.toJsString(loadingView,dataBeanList, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean flag, String secret) {
                                    if (flag) {
                                        RequestConfiger.photoMore = secret;
                                        Intent intent = new Intent();
                                        intent.putExtra(KEY_IMAGE_FLAG, true);
                                        intent.putExtra("isCallBack",true);
                                        CameraVideoPlatformActivity.this.setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra(KEY_IMAGE_FLAG, false);
                                        intent.putExtra("isCallBack",true);
                                        CameraVideoPlatformActivity.this.setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                });
                mAlertView.show();
            }
        }
    }
    /**
     * Finds every view used by the activity; the tip starts hidden and initData shows it again.
     */
    private void initView() {
        mCompleteButton = findViewById(R.id.complete_button);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mPhotoConfirmLayout = findViewById(R.id.take_photo_layout);

        mPhotoButton = findViewById(R.id.take_photo_button);
        mSignButton = findViewById(R.id.to_sign_button);
        takePhotoCancelBtn = findViewById(R.id.btn_take_photo_cancel);
        takePhotoOkBtn = findViewById(R.id.btn_take_photo_ok);

        mFlashButton = findViewById(R.id.flash_button);
        rlCameraTip = findViewById(R.id.camera_tip);
        tvCameraTip = findViewById(R.id.camera_tip_tv);
        allLayout = findViewById(R.id.relat_camera_preview_all);
        rlCameraTip.setVisibility(View.GONE);
    }


    /**
     * Runs the save pipeline on imageData. getSaveFile writes the bytes to a path, and the bitmap
     * is decoded, rotated with angle 0 and saved back to that same path. Luban then compresses it
     * into a .nomedia folder under Constants.cameraPath. The compressed file is Base64-encoded and
     * added to dataBeanList. Every success or failure branch ends in cancleSavePhoto, so the
     * screen always returns to capture mode.
     */
    private void savePhoto() {
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean flag, String path) {
                if (flag){
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    bitmap = CameraBitmapUtils.setTakePicktrueOrientation(0, bitmap);
                    CameraBitmapUtils.saveBitmap(bitmap, path);
                    Luban.with(CameraVideoPlatformActivity.this)
                            .load(path)                     //传入要压缩的图片
                            .ignoreBy(2048)                                  //忽略不压缩图片的大小
                            .setTargetDir(Constants.cameraPath+ File.separator +".nomedia")                        //设置压缩后文件存储位置
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Empty paths and GIF files are excluded from compression.
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            })
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                    // 压缩开始前显示 loading
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int position, File file) {
                                    // 压缩成功后调用，返回压缩后的图片文件
                                    loadingView.dismiss();
                                    // Constants.cameraPath is passed to isDeleteFile before the
                                    // compressed file is read for encoding.
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean flag1, String secret) {
                                            if (flag1) {
                                                // The second field is the text after the first dot
                                                // of the file name. For example, "photo.jpg" gives
                                                // "jpg" and "a.b.jpg" gives "b.jpg". A name without
                                                // a dot gives indexOf -1, so substring(0) returns
                                                // the whole name.
                                                dataBeanList.add(new AndroidToJsListBean.DataBean(isFrontTakePhoto,
                                                        file.getName().substring(file.getName().indexOf(".") + 1),
                                                        file.getName(), secret));
                                                cancleSavePhoto();
                                            } else {
                                                ToastUtil.show(CameraVideoPlatformActivity.this, "此照片处理异常请重试");
                                                cancleSavePhoto();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onError(int position, Throwable e) {
                                    // 当压缩过程出现问题时调用
                                    if (loadingView.isShowing()){
                                        loadingView.dismiss();
                                    }
                                    ToastUtil.show(CameraVideoPlatformActivity.this, "此照片处理异常请重试");
                                    cancleSavePhoto();
                                }
                            }).launch();    //启动压缩
                }else {
                    if (loadingView.isShowing()){
                        loadingView.dismiss();
                    }
                    ToastUtil.show(CameraVideoPlatformActivity.this, "照片处理异常");
                    cancleSavePhoto();
                }
            }
        });
    }
    /**
     * Starts a background countdown for about 60 seconds. The loop sleeps one second per pass
     * while scondNumber goes from 0 to 60, and at 60 it posts a single stampBefore_fail message
     * and stops. If stopTime turns true first, the loop ends on its next check and no message is
     * sent.
     */
    public void startTime() {
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                int scondNumber = 0;
                while (true && scondNumber <= 60 && !stopTime) {
                    try {
                        if (scondNumber == 60) {
                            Message message = new Message();
                            message.what = stampBefore_fail;
                            timeHandler.sendMessage(message);
                            break;
                        } else {
                            Thread.sleep(1000);
                            scondNumber++;
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep is logged and the loop retries without counting
                        // that second, so interrupts make the timeout longer rather than shorter.
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runable).start();
    }
    /**
     * This handler is created while the activity is being constructed, so it binds to the main
     * thread's looper. That lets it touch views and finish the activity when the background thread
     * posts to it.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == stampBefore_fail) {
                // On the first stamp, a timeout broadcasts a type 0 failure and closes the screen.
                // On later stamps it only restores the sign and complete buttons, clears
                // isTakePhoto, and shows a toast.
                if (isFirstSign) {
                    Intent dataIntent = new Intent();
                    dataIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                    dataIntent.putExtra("ZGJ_flag", false);
                    dataIntent.putExtra("ZGJ_flag_type", 0);
                    dataIntent.putExtra("ZGJ_flag_mesaage", "响应超时，请检查网络");
                    sendBroadcast(dataIntent);
                    finish();
                } else {
                    mSignButton.setVisibility(View.VISIBLE);
                    mCompleteButton.setVisibility(View.VISIBLE);
                    isTakePhoto = false;
                    ToastUtil.show(CameraVideoPlatformActivity.this, "响应超时，请检查网络");
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Matches the registration in initBroadCastReceiver; it runs before super.onDestroy.
        unregisterReceiver(toSignReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so it cannot close the screen; the close button and result
        // paths are the ways out. Other keys return false without being passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }


    public enum MongolianLayerType {
        PASSPORT_PERSON_INFO,//护照正面
        PASSPORT_ENTRY_AND_EXIT,//护照入境章页面
        IDCARD_POSITIVE,//身份证正面
        IDCARD_NEGATIVE,//身份证反面
        HK_MACAO_TAIWAN_PASSES_POSITIVE,//港澳通行证正面
        HK_MACAO_TAIWAN_PASSES_NEGATIVE,//港澳通行证反面
        BANK_CARD//银行卡

    }

}
