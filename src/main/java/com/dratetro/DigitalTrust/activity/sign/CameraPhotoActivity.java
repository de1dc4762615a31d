/*
 * Runs a full-screen photo capture screen that hands a finished picture to a broadcast receiver.
 * Resume opens camera 0 and stacks a preview and a focus overlay in the preview layout, and pause
 * tears both down and releases the camera. Touch focus, the torch and camera switching work on the
 * shared mCamera. takePhoto stores the JPEG bytes in imageData, and savePhoto must follow it.
 * savePhoto writes the file, fixes its rotation, compresses it with Luban, turns it into Base64,
 * wraps it as a JS string and broadcasts it, and any failure returns to capture mode through
 * cancleSavePhoto.
 */
package com.dratetro.DigitalTrust.activity.sign;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.camera.AnimSpring;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraPreview;
import com.dratetro.DigitalTrust.camera.OverCameraView;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String KEY_IMAGE_PATH = "imagePath";

    public static final String KEY_IMAGE_FLAG = "result";

    private RelativeLayout mPhotoLayout;
    private RelativeLayout mConfirmLayout;
    private LinearLayout mPhotoButton;    // 拍摄按钮

    private Button mCancleSaveButton;   // 取消按钮

    private Button backBtn;   // 返回


    private Button mSaveButton;    // 保存

    private ImageView mFlashButton;        // 闪光灯

    private ImageView mChangeButton;       // 切换摄像头

    private FrameLayout mPreviewLayout;   //预览图层

    /**
     * isFlashing mirrors the torch state shown by the flash icon. isFoucing blocks a new touch
     * focus until the focus callback or the timeout clears it. isTakePhoto stays true from capture
     * until cancel.
     */
    private boolean isFlashing = false;
    private boolean isFoucing = false;
    private boolean isTakePhoto = false;

    /**
     * Created while the activity is built, so the focus timeout runnable runs on the UI thread and
     * can show a toast.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts at 0 for the camera opened by index 0. It flips between 0 and 1 only when a switch
     * returns a new camera, and it is passed to the rotation fix on save.
     */
    private int cameraPosition = 0;
    private Dialog loadingView;
    /**
     * JPEG bytes from the last capture; cancleSavePhoto sets it back to null.
     */
    private byte[] imageData;


    private Camera mCamera;            // 相机对象
    private OverCameraView mOverCameraView;
    /**
     * Holds the latest focus timeout, so the focus callback removes the one still pending.
     */
    private Runnable mRunnable;

    CameraPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camre_add_photo_layout);
        // initView must run before setOnclickListener, because the listeners are attached to the
        // fields it fills.
        initView();
        initData();
        setOnclickListener();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLog.e("onNewIntent");

    }

    private void initView() {
        findViewById(R.id.mlayout).setVisibility(View.GONE);
        findViewById(R.id.camera_tip).setVisibility(View.GONE);

        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mConfirmLayout = findViewById(R.id.ll_confirm_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        mCancleSaveButton = findViewById(R.id.cancle_save_button);
        backBtn = findViewById(R.id.btn_sign_back);

        mSaveButton = findViewById(R.id.save_button);
        mFlashButton = findViewById(R.id.flash_button);
        mChangeButton = findViewById(R.id.change_button);

    }

    private void initData() {
        // One dialog is shared by every async step of savePhoto, which shows and dismisses it.
        loadingView = new Dialog(this, R.style.loading_dialog);
        MyWaitingDialog.createCustomDialog(this, loadingView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //创建camera对象

        //设置camera预览
        mCamera = Camera.open(0);
        cameraPosition = 0;
        preview = new CameraPreview(CameraPhotoActivity.this, mCamera, mPreviewLayout);
        //创建OverCameraView
        mOverCameraView = new OverCameraView(CameraPhotoActivity.this);

        mPreviewLayout.addView(preview);

        // Added after the preview so the FrameLayout draws the focus overlay above the camera
        // image.
        mPreviewLayout.addView(mOverCameraView);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, which creates a new preview, overlay and camera each time. Without
        // removing them, views would pile up, and the camera would stay held while the screen is
        // away.
        mPreviewLayout.removeView(preview);
        mPreviewLayout.removeView(mOverCameraView);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public static void startMe(Activity activity) {
        // RxPermissions emits true here only when all three permissions are granted. Only then is
        // the activity started; a denial does nothing.
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent(activity, CameraPhotoActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });

    }


    /**
     * 设置监听
     */
    private void setOnclickListener() {
        mCancleSaveButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mChangeButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }


    /**
     * 触摸聚焦
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that starts while no focus is pending begins a focus. The timeout is posted
        // even when no focus rect is drawn because there is no camera or a photo is shown, so
        // isFoucing still clears after 3 s.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            float x = event.getX();
            float y = event.getY();
            isFoucing = true;
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
            }
            // If the camera does not report focus within 3000 ms, this warns the user and clears
            // the flag and the drawn rect.
            mRunnable = () -> {
                // 超时时的操作
                Toast.makeText(this,
                        "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            mHandler.postDelayed(mRunnable, 3000);  // 延迟3s后执行

        }
        return super.onTouchEvent(event);
    }

    /**
     * 聚焦回调
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Runs whether focus succeeded or not: it resets the state and cancels the pending
            // timeout so the warning toast does not appear later.
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            mHandler.removeCallbacks(mRunnable);
        }
    };


    /******************
     *       Event
     ******************/

    /**
     * 拍照
     */
    private void takePhoto() {
        // Set before capture so that touches no longer draw focus rects on the frozen frame.
        isTakePhoto = true;
        // The fourth argument is the JPEG callback. It swaps the shutter controls for the confirm
        // controls, locks camera switching, keeps the bytes and stops the preview so the taken
        // frame stays on screen.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            // 拍照后相关动画
            mPhotoLayout.setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mChangeButton.setClickable(false);
            AnimSpring.getInstance(mConfirmLayout).startRotateAnim(120, 360);
            imageData = data;
            mCamera.stopPreview();
        });
    }


    private void switchFlash() {
        // Optimistic toggle: for example, false becomes true and the icon shows on. If
        // setParameters throws, the catch flips it back to false, restores the off icon and
        // reports that there is no flash.
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        // 闪光灯动画
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120, 360);

        try {
            Camera.Parameters parameter = mCamera.getParameters();
            // Torch mode keeps the light on continuously instead of firing only at capture.
            parameter.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameter);
        } catch (Exception e) {
            isFlashing = !isFlashing;
            mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private void cancleSavePhoto() {
        // Reverses takePhoto: it restores the shutter controls, restarts the preview, drops the
        // bytes and clears isTakePhoto. Each savePhoto failure also calls it to go back to capture
        // mode.
        mChangeButton.setClickable(true);
        mPhotoLayout.setVisibility(View.VISIBLE);
        mConfirmLayout.setVisibility(View.GONE);
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120, 360);
        if (mCamera != null) {
            mCamera.startPreview();
        }
        imageData = null;
        isTakePhoto = false;
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Actions run only when isFastClick returns true; otherwise a toast warns against clicking
        // too quickly.
        if (ClickTimeUtils.isFastClick()) {
            if (i == R.id.take_photo_button) {
                takePhoto();
            } else if (i == R.id.flash_button) {  // 闪光灯
                switchFlash();
            } else if (i == R.id.change_button) {
                // change() returns the camera now in use. The position flips only if a different
                // object comes back, for example from 0 to 1 and then back to 0.
                Camera previous = mCamera;
                mCamera = preview.change();
                if (mCamera != previous) cameraPosition = 1 - cameraPosition;
            } else if (i == R.id.save_button) {
                savePhoto();
            } else if (i == R.id.cancle_save_button) {
                cancleSavePhoto();
            } else if (i == R.id.btn_sign_back) {
                finish();
            }
        } else {
            ToastUtil.show(this, "请勿过快频繁操作");
        }
    }


    private void savePhoto() {
        // The callback gets a success flag, and result is used as the path of the written image
        // file.
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean flag, String result) {
                if (flag) {

                    // Decodes the saved file and rotates it for the camera that took it. It then
                    // overwrites the same path, so Luban compresses the corrected picture.
                    Bitmap bitmap = CameraBitmapUtils.setTakePicktrueOrientation(cameraPosition, BitmapFactory.decodeFile(result));
                    CameraBitmapUtils.saveBitmap(bitmap, result);


                    // ignoreBy(2048) leaves files smaller than 2048 KB uncompressed. Output goes
                    // to a ".nomedia" folder under the camera path, and the filter skips empty
                    // paths and GIF files.
                    Luban.with(CameraPhotoActivity.this)
                            .load(result)
                            .ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            }).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            loadingView.show();
                        }

                        @Override
                        public void onSuccess(int index, File compressFile) {
                            loadingView.dismiss();
                            AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                            AsyncTaskUtils.fileToBase(loadingView, compressFile, new AsyncTaskUtils.GetBase64String() {
                                @Override
                                public void getResult(boolean flag, String result) {
                                    if (flag) {
                                        // Type 1, the file extension, the full name and the Base64
                                        // text. The extension is everything after the first dot,
                                        // so "a.jpg" gives "jpg" but "a.b.jpg" gives "b.jpg".
                                        AsyncTaskUtils.toJsString(loadingView, new AndroidToJsListBean.DataBean(1, compressFile.getName().substring(compressFile.getName().indexOf(".") + 1), compressFile.getName(), result), new AsyncTaskUtils.GetBase64String() {
                                            @Override
                                            public void getResult(boolean flag, String result) {
                                                MyLog.e("flag:" + flag);
                                                MyLog.e("result:" + result);
                                                Intent itemintent = new Intent();
                                                // The broadcast always carries other_flag true and
                                                // type 66. On success other_message is the JS
                                                // string; on failure it is built by androidToJs("1",
                                                // result, "").
                                                itemintent.setAction(RequestConfiger.Other_BroadcastReceiver);
                                                itemintent.putExtra("other_flag", true);
                                                itemintent.putExtra("other_flag_type", 66);
                                                if (flag) {
                                                    itemintent.putExtra("other_message", result);
                                                } else {

                                                    String jsstring = JsToUtils.androidToJs("1", result, "");
                                                    MyLog.e("tojs:" + jsstring);
                                                    itemintent.putExtra("other_message", jsstring);
                                                }
                                                sendBroadcast(itemintent);
                                            }
                                        });

                                    } else {
                                        // A failed Base64 conversion shows a retry message and
                                        // returns to capture mode.
                                        ToastUtil.show(CameraPhotoActivity.this, "此照片处理异常请重试");
                                        cancleSavePhoto();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // The dialog may not be showing yet if compression fails early, so it
                            // is dismissed only when visible.
                            if (loadingView.isShowing()) {
                                loadingView.dismiss();
                            }
                            ToastUtil.show(CameraPhotoActivity.this, "此照片处理异常请重试");
                            cancleSavePhoto();
                        }
                    }).launch();
                } else {
                    // Writing the file failed, so the dialog is closed, the user is told and
                    // capture mode is restored.
                    if (loadingView.isShowing())
                        loadingView.dismiss();
                    ToastUtil.show(CameraPhotoActivity.this, "照片处理异常");
                    cancleSavePhoto();
                }
            }
        });
    }

}
