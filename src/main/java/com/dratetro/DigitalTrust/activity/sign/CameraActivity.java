/*
 * Drives a shoot-confirm-save loop on the legacy android.hardware.Camera. The shutter freezes a
 * JPEG in imageData and swaps in the confirm bar. Save sends the shot through AsyncTaskUtils, the
 * orientation fix and Luban compression, and appends it as a Base64 DataBean to dataBeanList.
 * Cancel and every save outcome go back to live preview through cancleSavePhoto. isTakePhoto
 * blocks the shutter, touch focus and 完成 while a shot awaits a decision. onResume opens camera 0
 * and adds preview views that onPause removes before releasing the camera, so the two must stay
 * paired. loadingView is shared by every asynchronous step.
 */
package com.dratetro.DigitalTrust.activity.sign;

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
import android.widget.TextView;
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
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Multi-shot camera for the page's "getMutilCamera": each confirmed photo is compressed, turned
 * into Base64 and collected; "完成" hands them all to the caller as one JS string in
 * RequestConfiger.photoMore with KEY_IMAGE_FLAG. Leaving without a photo returns no data.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the boolean flag from toJsString, not the image data.
     */
    public static final String KEY_IMAGE_FLAG = "result";
    private static final String KEY_LAYER_TYPE = "layerType";

    private RelativeLayout mPhotoLayout, mConfirmLayout;
    private LinearLayout mPhotoButton;
    private Button mCancleSaveButton, mSaveButton, completeBtn;
    private ImageView mFlashButton, mChangeButton;
    private TextView tvCameraTip, photoNumberTv;
    private FrameLayout mPreviewLayout;

    private Camera mCamera;
    private CameraPreview preview;
    private OverCameraView mOverCameraView;
    /**
     * isFoucing blocks a second touch focus until the callback or the 3 s timeout clears it;
     * isTakePhoto is true from the shutter until the shot is saved or discarded.
     */
    private boolean isFlashing, isFoucing, isTakePhoto;
    /**
     * 0 or 1; flipped on each camera switch that succeeds, and used to rotate saved photos.
     */
    private int cameraPosition = 0;
    /**
     * JPEG bytes of the shot awaiting confirmation; null while previewing.
     */
    private byte[] imageData;
    private Dialog loadingView;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private final List<AndroidToJsListBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Read from the intent in onCreate; upPhotoNumUI shows its tip, so startMe must not pass null
     * or upPhotoNumUI throws.
     */
    private MongolianLayerType layerType;

    /**
     * The caller asks for the camera and storage permissions before starting this screen.
     */
    public static void startMe(Activity activity, int requestCode, MongolianLayerType type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // The enum travels as a Serializable extra.
        intent.putExtra(KEY_LAYER_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camre_add_photo_layout);
        layerType = (MongolianLayerType) getIntent().getSerializableExtra(KEY_LAYER_TYPE);
        initView();
        loadingView = new Dialog(this, R.style.loading_dialog);
        // loadingView is set up once here and reused by every async step below.
        MyWaitingDialog.createCustomDialog(this, loadingView);
        upPhotoNumUI();
    }

    private void initView() {
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mConfirmLayout = findViewById(R.id.ll_confirm_layout);
        mPhotoButton = findViewById(R.id.take_photo_button);
        mCancleSaveButton = findViewById(R.id.cancle_save_button);
        mSaveButton = findViewById(R.id.save_button);
        completeBtn = findViewById(R.id.btn_sign_back);
        completeBtn.setText("完成");
        mFlashButton = findViewById(R.id.flash_button);
        mChangeButton = findViewById(R.id.change_button);
        tvCameraTip = findViewById(R.id.tv_camera_tip);
        photoNumberTv = findViewById(R.id.add_photo_number);

        mCancleSaveButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mChangeButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
    }

    private void upPhotoNumUI() {
        photoNumberTv.setText("已拍" + dataBeanList.size() + "张");
        tvCameraTip.setText(layerType.tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Goes back to camera 0 on each resume, so a switch to the other camera is not kept across
        // a pause.
        cameraPosition = 0;
        mCamera = Camera.open(cameraPosition);
        preview = new CameraPreview(this, mCamera, mPreviewLayout);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(preview);
        mPreviewLayout.addView(mOverCameraView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreviewLayout.removeAllViews();
        // mCamera is nulled so touch focus is skipped until onResume opens a camera again.
        mCamera.release();
        mCamera = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event with no focus pending starts a cycle; the flag is set even when no
        // focus request is made, and then only the timeout clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isFoucing) {
            isFoucing = true;
            if (mCamera != null && !isTakePhoto) {
                mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, event.getX(), event.getY());
            }
            mRunnable = () -> {
                Toast.makeText(this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                isFoucing = false;
                mOverCameraView.setFoucuing(false);
                mOverCameraView.disDrawTouchFocusRect();
            };
            // If autoFocusCallback does not arrive within 3000 ms, this runnable resets the focus
            // state and tells the user.
            mHandler.postDelayed(mRunnable, 3000);
        }
        return super.onTouchEvent(event);
    }

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            isFoucing = false;
            mOverCameraView.setFoucuing(false);
            mOverCameraView.disDrawTouchFocusRect();
            // Cancels the pending timeout so its toast does not appear after a successful focus.
            mHandler.removeCallbacks(mRunnable);
        }
    };

    private void takePhoto() {
        isTakePhoto = true;
        // Only the fourth, JPEG callback is given; the shutter, raw and postview callbacks are
        // null.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            mPhotoLayout.setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mChangeButton.setClickable(false);
            AnimSpring.getInstance(mConfirmLayout).startRotateAnim(120, 360);
            imageData = data;
            // Preview stays stopped until cancleSavePhoto restarts it.
            mCamera.stopPreview();
        });
    }

    private void switchFlash() {
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120, 360);
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // TORCH keeps the light on continuously instead of firing only at capture.
            parameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            // On failure the flag and icon are flipped back so they match the real flash state.
            isFlashing = !isFlashing;
            mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    private void cancleSavePhoto() {
        mChangeButton.setClickable(true);
        mPhotoLayout.setVisibility(View.VISIBLE);
        mConfirmLayout.setVisibility(View.GONE);
        AnimSpring.getInstance(mPhotoLayout).startRotateAnim(120, 360);
        // The cancel button and every save path end here, so this must undo all of takePhoto's
        // changes.
        mCamera.startPreview();
        imageData = null;
        isTakePhoto = false;
    }

    @Override
    public void onClick(View view) {
        // Goes on only when isFastClick returns true; otherwise a toast asks the user to slow
        // down.
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        int id = view.getId();
        if (id == R.id.take_photo_button) {
            // Ignores the shutter while a shot waits for confirmation.
            if (!isTakePhoto) {
                takePhoto();
            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.change_button) {
            Camera previous = mCamera;
            mCamera = preview.change();
            if (mCamera != previous) {
                // Flips only when change returns a different Camera object: 0 becomes 1 and 1
                // becomes 0.
                cameraPosition = 1 - cameraPosition;
            }
        } else if (id == R.id.save_button) {
            savePhoto();
        } else if (id == R.id.cancle_save_button) {
            cancleSavePhoto();
        } else if (id == R.id.btn_sign_back) {
            complete();
        }
    }

    /**
     * Without a photo the screen closes with no data ("退出拍照/相册" for the page); otherwise the
     * collected photos go back as one JS string.
     */
    private void complete() {
        // A shot still awaiting save or cancel blocks completion.
        if (isTakePhoto) {
            return;
        }
        if (dataBeanList.isEmpty()) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
            return;
        }
        AsyncTaskUtils.toJsString(loadingView, dataBeanList, new AsyncTaskUtils.GetBase64String() {
            @Override
            public void getResult(boolean flag, String result) {
                // Static handoff: the caller reads photoMore from RequestConfiger after the result
                // arrives, since the intent carries only the flag.
                RequestConfiger.photoMore = result;
                Intent intent = new Intent();
                intent.putExtra(KEY_IMAGE_FLAG, flag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Same chain as the single-photo screen: save the bytes, turn the image upright for the
     * camera in use, compress, Base64, then keep it in the list and take the next photo.
     */
    private void savePhoto() {
        // getSaveFile writes imageData to a file and reports its path; flag false means no usable
        // file.
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean flag, String path) {
                if (!flag) {
                    if (loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                    ToastUtil.show(CameraActivity.this, "照片处理异常");
                    cancleSavePhoto();
                    return;
                }
                // The rotation depends on cameraPosition, so it must match the camera that took
                // the shot; the result overwrites the same file.
                Bitmap bitmap = CameraBitmapUtils.setTakePicktrueOrientation(cameraPosition, BitmapFactory.decodeFile(path));
                CameraBitmapUtils.saveBitmap(bitmap, path);
                // ignoreBy(2048) leaves files under 2048 KB uncompressed, and output goes into a
                // .nomedia folder under cameraPath.
                Luban.with(CameraActivity.this)
                        .load(path)
                        .ignoreBy(2048)
                        .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Skips empty paths and GIFs in any letter case: "a.GIF"
                                // lowercases to "a.gif" and returns false.
                                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                            }
                        }).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        loadingView.show();
                    }

                    @Override
                    public void onSuccess(int index, File file) {
                        loadingView.dismiss();
                        AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                        // fileToBase encodes the compressed file, not the original, into Base64.
                        AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                            @Override
                            public void getResult(boolean flag, String base64) {
                                if (flag) {
                                    // The type is what follows the first dot of the file name:
                                    // "123.jpg" gives "jpg", but "a.b.jpg" gives "b.jpg".
                                    dataBeanList.add(new AndroidToJsListBean.DataBean(1,
                                            file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), base64));
                                    // The count is updated only for a photo actually added.
                                    upPhotoNumUI();
                                } else {
                                    ToastUtil.show(CameraActivity.this, "此照片处理异常请重试");
                                }
                                // Runs on both outcomes so the camera goes back to preview.
                                cancleSavePhoto();
                            }
                        });
                    }

                    @Override
                    public void onError(int index, Throwable e) {
                        if (loadingView.isShowing()) {
                            loadingView.dismiss();
                        }
                        ToastUtil.show(CameraActivity.this, "此照片处理异常请重试");
                        // A failed compression drops this shot and returns to preview; photos
                        // already in the list are kept.
                        cancleSavePhoto();
                    }
                }).launch();
            }
        });
    }

    /**
     * Kind of document to photograph; each names the tip shown over the preview.
     */
    public enum MongolianLayerType {
        /**
         * The only constant; each further one needs its own tip.
         */
        IDCARD_POSITIVE("请拍摄身份证正面");

        /**
         * Package-visible, so upPhotoNumUI reads it directly.
         */
        final String tip;

        MongolianLayerType(String tip) {
            this.tip = tip;
        }
    }
}
