/*
 * Shows a back-camera preview with a focus overlay, takes one JPEG, saves it under the external
 * DCIM/Camera folder and reports its path by broadcast. onCreate reads an optional bean extra. Any
 * photoType other than "1" hides the shutter button and starts a countdown that takes the photo by
 * itself. onResume opens the camera and adds the preview and overlay views. onPause cancels the
 * countdown, removes those views and releases the camera, so each resume builds them again. In
 * manual mode a capture shows retake/confirm buttons. Confirm saves the file, and the final button
 * broadcasts the path and closes. onDestroy always broadcasts a camera-exit notice.
 */
package com.dratetro.DigitalTrust.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.camera.CameraPreview;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.BitmapUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.functions.Action1;

public class MyCameraActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvTitle, tvInfo;
    ImageView take_photo_button;
    RelativeLayout layout1, layout2;
    TextView tvResetPhoto, tvOkPhoto, tvPhoto, tvOverPhoto;

    /**
     * Path of the last saved file, set by savePhoto. It is null before any save, after a failed
     * save and after a retake.
     */
    String imagePath;

    private FrameLayout mPreviewLayout;
    private Camera mCamera;
    private OverCameraView mOverCameraView;
    /**
     * True from a touch until the autofocus callback or the 3-second timeout clears it. While
     * true, new touches start no focus request.
     */
    private boolean isFoucing;
    /**
     * Set while a capture is in flight. It stops a second takePicture call and touch focusing
     * during the capture.
     */
    private boolean isTakePhoto;

    /**
     * JPEG bytes of the last capture. Null means no photo yet, which sendPhoto, savePhoto and
     * onResume all check.
     */
    private byte[] imageData;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;

    private boolean isAutoPhoto = false;
    private CountDownTimer autoPhotoTimer;
    /**
     * True only when the bean's isMultiple value is exactly "1".
     */
    private boolean isMultiple;
    private JsToBean.ParamObjBean paramObj;


    public final static String KEY_IMAGE_PATH = "imagePath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camre_layout1);
        // The bean is optional: the startMe overload that takes a request code sends none, which
        // leaves paramObj null and the screen in manual mode.
        if (getIntent().getSerializableExtra("bean") != null) {
            paramObj = (JsToBean.ParamObjBean) getIntent().getSerializableExtra("bean");
            isMultiple = getIsMultiple();
        }
        initView();
        setOnclickListener();
        if (paramObj != null) {
            tvTitle.setText(paramObj.getTitle());
            tvInfo.setText(paramObj.getPromptMsg());
            // Any photoType other than "1" selects auto mode.
            if (!paramObj.getPhotoType().equals("1")) {
                isAutoPhoto = true;
                take_photo_button.setVisibility(View.GONE);
                aotoPhoto();
            }
        }

    }

    public boolean getIsMultiple() {
        // A null or empty isMultiple value yields false.
        if (paramObj != null && !StringUtils.isEmpty(paramObj.getIsMultiple())) {

            return paramObj.getIsMultiple().equals("1");
        } else {

            return false;
        }
    }

    /**
     * Prefix shown before the countdown seconds. aotoPhoto replaces it with promptMsg when a
     * positive countdown time is set.
     */
    String msg = "相机将在";

    /**
     * Length defaults to 5 seconds. A countdownTime of 3 gives 3000 ms with a tick each 1000 ms.
     */
    private void aotoPhoto() {
        int time = 5 * 1000;
        if (paramObj != null && paramObj.getCountdownTime() > 0) {
            time = paramObj.getCountdownTime() * 1000;
            msg = paramObj.getPromptMsg();
        }


        autoPhotoTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                // Integer division floors, so a tick with 999 ms left gives 0 and shows the "about
                // to shoot" text instead of "0 seconds".
                long s = (millisUntilFinished / 1000);
                if (s > 0) {
                    tvInfo.setText(msg + "\n" + s + " 秒后即将自动拍摄照片");
                } else {
                    tvInfo.setText("即将自动拍照...");
                }
            }

            public void onFinish() {
                // The countdown ending triggers the capture. In auto mode the capture callback
                // saves, broadcasts and finishes.
                takePhoto();
                cancel();
            }
        }.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera whose id equals the CAMERA_FACING_BACK constant. Fresh preview and
        // overlay views are added because onPause removed all children of the layout.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraPreview mCameraPreview = new CameraPreview(this, mCamera);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(mCameraPreview);
        mPreviewLayout.addView(mOverCameraView);
        // the countdown stopped on pause starts again for a photo not taken yet
        if (autoPhotoTimer != null && imageData == null) {
            // Cancel then start runs the countdown again from its full length rather than from
            // where it stopped.
            autoPhotoTimer.cancel();
            autoPhotoTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped so onFinish cannot call takePhoto after the camera below is released.
        if (autoPhotoTimer != null) {
            autoPhotoTimer.cancel();
        }
        mPreviewLayout.removeAllViews();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The three permissions are requested together, and the result is true only when all are
     * granted. On denial nothing is launched. The result arrives under Take_Photo_My_REQUEST_CODE.
     */
    public static void startMe(Activity activity, JsToBean.ParamObjBean paramObj) {
        //申请权限
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, MyCameraActivity.class);
                            intent.putExtra("bean", paramObj);
                            activity.startActivityForResult(intent, RequestConfiger.Take_Photo_My_REQUEST_CODE);
                        }
                    }
                });
    }

    /**
     * Launches with no bean, so the screen stays in manual mode; the caller picks the request
     * code.
     */
    public static void startMe(Activity activity, int requestCode) {
        //申请权限
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent(activity, MyCameraActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger-down while no focus is pending starts a focus. Each accepted touch arms a
        // 3-second timeout, even when no focus request was sent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }

            // Timeout path: warns the user and resets the same focus state the autofocus callback
            // resets, so the next touch can focus again.
            mRunnable = () -> {
                Toast.makeText(MyCameraActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000);

        }
        // The event still goes to the default handling.
        return super.onTouchEvent(event);

    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvInfo = findViewById(R.id.tvInfo);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        tvResetPhoto = findViewById(R.id.tvResetPhoto);
        tvOkPhoto = findViewById(R.id.tvOkPhoto);
        take_photo_button = findViewById(R.id.take_photo_button);

        tvPhoto = findViewById(R.id.tvPhoto);
        tvOverPhoto = findViewById(R.id.tvOverPhoto);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back icon still runs onDestroy, which sends the camera-exit
                // broadcast.
                finish();
            }
        });
    }


    /**
     * 自动聚焦回调函数
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Runs whether focus succeeded or not. Removing mRunnable stops the timeout toast from
            // showing after focus has completed.
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);// 移除计时器
        }
    };

    private void takePhoto() {
        // Guard against a second capture, for example the countdown ending while the button is
        // tapped.
        if (isTakePhoto) {
            return;
        }
        isTakePhoto = true;
        // Only the JPEG callback (fourth argument) is given. The preview stops after a capture,
        // and resetPhoto restarts it.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            //处理data
            imageData = data;
            isTakePhoto = false;
            Log.e(">>", "拍照成功");
            if (isAutoPhoto) {
                // Auto mode skips confirmation. The path is broadcast only when the save set it,
                // then the screen closes.
                savePhoto();
                if (!StringUtils.isEmpty(imagePath)) sendBroadcastImageReceiver(imagePath);
                finish();
            } else {
                // Manual mode swaps the shutter button for retake and confirm.
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);

                take_photo_button.setVisibility(View.GONE);
                tvResetPhoto.setVisibility(View.VISIBLE);
                tvOkPhoto.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_button:
                takePhoto();
                break;
            case R.id.tvResetPhoto:
                //重新拍照
                resetPhoto();
                break;
            case R.id.tvOkPhoto:
                sendPhoto();
                break;
            // tvPhoto and tvResetPhoto both lead to a retake.
            case R.id.tvPhoto:
                resetPhoto();
                break;
            case R.id.tvOverPhoto:
                // Broadcasts the path set by sendPhoto's save, which happens before layout2 with
                // this button is shown.
                sendBroadcastImageReceiver(this.imagePath);
                finish();
                break;
        }
    }


    private void sendPhoto() {
        // Confirm needs a capture first. Otherwise it shows a toast and keeps the current layout.
        if (imageData == null) {
            ToastUtil.show(MyCameraActivity.this, "请先拍照");
            return;
        }

        savePhoto();

        layout1.setVisibility(View.GONE);
        // layout2 holds the retake and finish buttons shown after saving.
        layout2.setVisibility(View.VISIBLE);
    }

    private void resetPhoto() {
        // Restarting the preview is needed because takePicture stops it. Clearing imageData also
        // lets onResume restart a countdown.
        mCamera.startPreview();//重新打开相机预览
        imagePath = null;
        imageData = null;
        isTakePhoto = false;
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);

        take_photo_button.setVisibility(View.VISIBLE);
        tvResetPhoto.setVisibility(View.GONE);
        tvOkPhoto.setVisibility(View.GONE);
    }

    private void setOnclickListener() {
        take_photo_button.setOnClickListener(this);
        tvResetPhoto.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvOverPhoto.setOnClickListener(this);
        tvOkPhoto.setOnClickListener(this);
    }

    private void savePhoto() {
        // With no capture there is nothing to write and imagePath keeps its value.
        if (imageData == null) {
            return;
        }
        //在SD卡下创建一个文件夹保存拍摄的照片
        String cameraPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator + "Camera";//DCIM/Camera
        File dir = new File(cameraPath);
        if (!dir.exists()) {
            // If the folder cannot be made, opening the stream below fails and the catch clears
            // imagePath.
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        //系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        //设置文件名
        imagePath = dir.getAbsolutePath() + File.separator + "IMG_" + sdf.format(new Date()) + ".jpg";
        File file = new File(imagePath);
        try {
            fos = new FileOutputStream(file);
            fos.write(imageData);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the path makes callers skip the broadcast and makes the finally block skip
            // re-encoding.
            imagePath = null;
            ToastUtil.show(this, "照片保存失败");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    if (imagePath != null) {
                        // After the raw bytes are closed, the file is decoded, passed through the
                        // orientation helper with 0 and written back to the same path.
                        BitmapUtils.saveBitmap(BitmapUtils.setTakePicktrueOrientation(0, BitmapFactory.decodeFile(imagePath)), imagePath);
                        Log.e(">>", "保存成功：" + imagePath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, including after a photo path was already broadcast.
        sendBroadcastReceiver();
    }

    private void sendBroadcastReceiver() {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("cameraExit", "2");
        sendBroadcast(intent);
    }

    /**
     * Uses the same action as the exit broadcast; receivers tell the two apart by the imagePath
     * extra instead of cameraExit.
     */
    private void sendBroadcastImageReceiver(String filePath) {
        MyLog.e("==========发送照片==============");
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra(KEY_IMAGE_PATH, filePath);
        sendBroadcast(intent);
    }

}
