/*
 * Lets the user take extra photos with the camera, up to a quota read from
 * RequestConfiger.jsToBean, and uploads each one. onResume opens the back camera and adds a
 * preview plus a focus overlay, and onPause removes them and releases the camera. Touch focus and
 * the shutter share the isTakePhoto flag. Saving a shot runs a callback chain: write to file, fix
 * rotation, compress, base64, JSON, then post. A confirmed upload raises usedTimes and broadcasts
 * the result to the web side; a failed upload opens a retry dialog. Leaving returns a flag telling
 * whether any upload succeeded.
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
import android.view.KeyEvent;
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

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.UPImgRsp;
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
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraAddPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Result extra key; its boolean value is true once at least one upload has been confirmed by
     * the server.
     */
    public static final String KEY_IMAGE_FLAG = "result";

    private Handler mHandler = new Handler();

    /**
     * Stays true until the first successful upload in postPhoto, and its negation is what both
     * exit paths put into the result.
     */
    private boolean isFirstPhoto = true;
    //已拍次数
    private int usedTimes;
    /**
     * Quota loaded from the request parameters; the remaining count shown to the user is
     * pickupPhotoNum minus usedTimes.
     */
    int pickupPhotoNum = 0;
    /**
     * The retry dialog is built once, the first time it is needed, and then reused.
     */
    private AlertView againShow;
    /**
     * Holds the most recent failed payload; the dialog's listener reads this field, so a later
     * failure changes what the retry button sends.
     */
    private String againJson;

    /*****************Camera****************/
    private Camera mCamera;
    /**
     * 0 while the back camera is in use and 1 after a switch; savePhoto passes it to the rotation
     * fix so the saved image matches the lens that took it.
     */
    private int cameraPosition = 0;
    /**
     * While true, new taps do not start another focus request; it is cleared by the focus callback
     * or by the 3-second timeout.
     */
    private boolean isFoucing;
    /**
     * Set when the shutter is pressed and cleared by cancleSavePhoto or by the quota check, so it
     * blocks a second capture and touch focus while a shot is on screen.
     */
    private boolean isTakePhoto;
    private boolean isFlashing;
    /**
     * The pending focus-timeout task, kept so the focus callback can cancel it.
     */
    private Runnable mRunnable;

    /*************View************/
    CameraPreview preview;
    private FrameLayout mPreviewLayout;
    private OverCameraView mOverCameraView;
    private Button backBtn;
    private ImageView mFlashButton;
    private ImageView mChangeButton;
    private LinearLayout mPhotoButton;
    private TextView tvCameraTip;
    private RelativeLayout mPhotoLayout;

    private RelativeLayout mConfirmLayout;

    private Button mSaveButton;
    private Button mCancleSaveButton;
    //照相的次数
    private TextView photoNumberTv;

    /**
     * JPEG bytes of the last capture, consumed by savePhoto and reset to null when the shot is
     * discarded.
     */
    private byte[] imageData;
    /**
     * Parameters handed over from the web side: quota, seal and apply codes, upload URL and token.
     */
    private JsToBean signJsToBean;
    //dialog
    private Dialog loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camre_add_photo_layout);
        initView();
        initData();
        setOnclickListener();
    }


    private void initView() {
        mPreviewLayout = findViewById(R.id.camera_preview_layout);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mConfirmLayout = findViewById(R.id.ll_confirm_layout);

        mPhotoButton = findViewById(R.id.take_photo_button);
        mCancleSaveButton = findViewById(R.id.cancle_save_button);

        backBtn = findViewById(R.id.btn_sign_back);

        mSaveButton = findViewById(R.id.save_button);

        mFlashButton = findViewById(R.id.flash_button);
        mChangeButton = findViewById(R.id.change_button);

        tvCameraTip = findViewById(R.id.tv_camera_tip);

        photoNumberTv = findViewById(R.id.add_photo_number);

    }

    private void initData() {

        loadingView = new Dialog(this, R.style.loading_dialog);// 创建自定义样式
        MyWaitingDialog.createCustomDialog(CameraAddPhotoActivity.this, loadingView);

        // RequestConfiger.jsToBean must be set before this screen starts; if it is null, the
        // getParamObj call throws a NullPointerException.
        signJsToBean = RequestConfiger.jsToBean;
        usedTimes = signJsToBean.getParamObj().getUsedTimes();

        //获取补拍照入数量
        pickupPhotoNum = signJsToBean.getParamObj().getPickupPhotoNum();
        upPickupPhotoNumUI();

    }

    private void upPickupPhotoNumUI() {
        //更新已拍数量与提示
        photoNumberTv.setText(usedTimes + "/" + pickupPhotoNum);
        tvCameraTip.setText("请对准需要补拍的文件" + "\n\n可拍数量为" + (pickupPhotoNum - usedTimes) + "张");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is opened on every resume and released on every pause, so new preview and
        // overlay views are built for each opened instance.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraPosition = 0;

        preview = new CameraPreview(this, mCamera, mPreviewLayout);
        mOverCameraView = new OverCameraView(this);
        mPreviewLayout.addView(preview);
        mPreviewLayout.addView(mOverCameraView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing both views here keeps the next onResume from stacking a second preview and
        // overlay on top of the old ones.
        mPreviewLayout.removeView(preview);
        mPreviewLayout.removeView(mOverCameraView);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Requests the camera, phone state and storage permissions, and starts the screen for a result
     * only when the emitted value is true, meaning all were granted.
     */
    public static void startMe(Activity context, int requestCode) {
        RxPermissions.getInstance(context)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent(context, CameraAddPhotoActivity.class);
                            context.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    private void setOnclickListener() {
        mCancleSaveButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mFlashButton.setOnClickListener(this);
        mChangeButton.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
    }

    /**
     * Runs when a touch-focus attempt finishes, successful or not: it clears the focusing state,
     * hides the focus rectangle and cancels the pending timeout.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only one focus attempt runs at a time; later taps are ignored until the current
                // one ends.
                if (!isFoucing) {
                    float x = event.getX();
                    float y = event.getY();

                    isFoucing = true;
                    // isFoucing is already true even when no request is sent here (no camera, or a
                    // shot on screen); in that case only the timeout task below clears it.
                    if (mCamera != null && !isTakePhoto) {//如果不是拍照状态才可以设置对焦
                        mOverCameraView.setTouchFoucusRect(mCamera, autoFocusCallback, x, y);
                    }
                    mRunnable = () -> {
                        Toast.makeText(CameraAddPhotoActivity.this, "自动聚焦超时,请调整合适的位置拍摄！", Toast.LENGTH_SHORT).show();
                        isFoucing = false;
                        mOverCameraView.setFoucuing(false);
                        mOverCameraView.disDrawTouchFocusRect();
                    };
                    // If no focus callback arrives within 3000 ms, the task shows a timeout toast
                    // and resets the focus state.
                    mHandler.postDelayed(mRunnable, 3000);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        isTakePhoto = true;
        // Only the JPEG callback is supplied: it swaps to the confirm controls, locks the camera
        // switch button, keeps the bytes and stops the preview so the frame stays frozen.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            mPhotoLayout.setVisibility(View.GONE);
            mConfirmLayout.setVisibility(View.VISIBLE);
            mChangeButton.setClickable(false);
            AnimSpring.getInstance(mConfirmLayout).startRotateAnim(120, 360);
            imageData = data;
            mCamera.stopPreview();

        });
    }

    /**
     * 开关灯
     */
    private void switchFlash() {
        // The state and icon are flipped first; if the camera rejects the torch setting, the catch
        // flips both back so they match the hardware.
        isFlashing = !isFlashing;
        mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
        AnimSpring.getInstance(mFlashButton).startRotateAnim(120, 360);
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(isFlashing ? Camera.Parameters.FLASH_MODE_TORCH
                    : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            isFlashing = !isFlashing;
            mFlashButton.setImageResource(isFlashing ? R.mipmap.flash_open : R.mipmap.flash_close);
            Toast.makeText(this, "该设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 放弃当前照片，恢复预览
     */
    private void cancleSavePhoto() {
        // Returns to capture mode; it runs after a successful upload and after every failure in
        // the save chain, and it re-enables switching and restarts the preview.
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
    public void onClick(View v) {
        int id = v.getId();

        // When the helper reports the click as too fast, the click is dropped, and that includes
        // the back button.
        if (!ClickTimeUtils.isFastClick()) {
            ToastUtil.show(this, "请勿过快频繁操作");
            return;
        }
        if (id == R.id.take_photo_button) {
            // The flag stops a double shutter press. The quota is read fresh from the bean, so
            // with usedTimes 3 and a quota of 3 the shot is refused and the flag is cleared again.
            if (!isTakePhoto) {
                isTakePhoto = true;
                if ((usedTimes) < signJsToBean.getParamObj().getPickupPhotoNum()) {
                    takePhoto();
                } else {
                    isTakePhoto = false;
                    ToastUtil.show(this, "补拍照片数量已达上限");
                }

            }
        } else if (id == R.id.flash_button) {
            switchFlash();
        } else if (id == R.id.change_button) {
            Camera previous = mCamera;
            // change returns whichever camera is now active; cameraPosition is toggled only if
            // that is a different object, so a failed switch leaves the rotation index unchanged.
            mCamera = preview.change();
            if (mCamera != previous) cameraPosition = 1 - cameraPosition;
        } else if (id == R.id.save_button) {
            // Reached from the confirm controls, which only become visible after a capture has
            // stored imageData.
            savePhoto();
        } else if (id == R.id.cancle_save_button) {
            cancleSavePhoto();

        } else if (id == R.id.btn_sign_back) {
            Intent intent = new Intent();
            // Reports true if any photo was uploaded in this session.
            intent.putExtra(KEY_IMAGE_FLAG, !isFirstPhoto);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
    }

    /**
     * 保存图片
     */
    private void savePhoto() {
        // The save chain runs getSaveFile, then the rotation fix and overwrite, Luban compression,
        // base64 encoding, JSON building and postPhoto; each failing step shows a toast and calls
        // cancleSavePhoto so the user can shoot again.
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean isOk, String filePath) {
                if (isOk) {
                    // The saved file is decoded, turned upright for the camera in use, and written
                    // back over the same path before compression.
                    Bitmap loacalBitmap = BitmapFactory.decodeFile(filePath); //filePath  为保存到本地图片的路径
                    loacalBitmap = CameraBitmapUtils.setTakePicktrueOrientation(cameraPosition, loacalBitmap);
                    CameraBitmapUtils.saveBitmap(loacalBitmap, filePath);//覆盖原照

                    //压缩
                    Luban.with(CameraAddPhotoActivity.this)
                            .load(filePath)
                            .ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                                }
                            })
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                    loadingView.show();
                                }

                                @Override
                                public void onSuccess(int position, File file) {
                                    loadingView.dismiss();
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    //转 base64
                                    AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean isOk, String result) {
                                            if (isOk) {


                                                AndroidToJsListBean.DataBean androidData = new AndroidToJsListBean.DataBean();

                                                androidData.setFileState("5");
                                                // The suffix is everything after the first dot, so
                                                // "a.jpg" gives "jpg" and "a.b.jpg" gives "b.jpg".
                                                androidData.setSuffixName(file.getName().substring(file.getName().indexOf(".") + 1));
                                                androidData.setFileName(file.getName());
                                                androidData.setPic(result);
                                                //补拍证书ID
                                                androidData.setSealId(signJsToBean.getParamObj().getSealId());

                                                androidData.setApplyCode(signJsToBean.getParamObj().getApplyCode());
                                                androidData.setReplenishState(signJsToBean.getParamObj().getReplenishState());
                                                androidData.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());


                                                // On success the string passed back is the JSON body
                                                // to post; on failure it is an error message that is
                                                // shown with a retry hint.
                                                AsyncTaskUtils.beanToJSON(loadingView, androidData, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean isOk, String result) {
                                                        if (isOk) {
                                                            //post
                                                            postPhoto(result);
                                                        } else {
                                                            ToastUtil.show(CameraAddPhotoActivity.this, result + ",请补拍重试");
                                                            cancleSavePhoto();
                                                        }
                                                    }
                                                });


                                            } else {
                                                ToastUtil.show(CameraAddPhotoActivity.this, "此照片处理异常请重试");
                                                cancleSavePhoto();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(int position, Throwable e) {
                                    if (loadingView.isShowing())
                                        loadingView.dismiss();
                                    ToastUtil.show(CameraAddPhotoActivity.this, "此照片处理异常请重试");
                                    cancleSavePhoto();
                                }
                            }).launch();


                } else {
                    if (loadingView.isShowing())
                        loadingView.dismiss();
                    ToastUtil.show(CameraAddPhotoActivity.this, "照片处理异常");
                    cancleSavePhoto();
                }
            }
        });

    }

    private void postPhoto(String json) {
        // Posts the JSON with the token to the upload URL from the request parameters; both
        // callbacks send the same payload to the retry dialog on failure.
        OkhttpUtils.toHttpSend(this, signJsToBean.getParamObj().getUploadPhotoUrl(), json, signJsToBean.getParamObj().getToken(), loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Only a code of "0" counts as success; any other code shows the server
                    // message and offers a retry.
                    if (code.equals("0")) {
                        AndroidToJsListBean.DataBean photoData = new AndroidToJsListBean.DataBean();

                        String UPImgRspStr = jsonObject.getString("data");
                        // The "data" field is a nested JSON string that is parsed into the upload
                        // response to get the stored file path and id.
                        UPImgRsp upImgRsp = GsonHelper.getInstance().json2Bean(UPImgRspStr, UPImgRsp.class);

                        photoData.setImgUrl(upImgRsp.getFilePath());
                        photoData.setFileId(upImgRsp.getFileId());

                        photoData.setSealId(signJsToBean.getParamObj().getSealId());
                        photoData.setFileState("5");
                        // The server's file state replaces the "5" set on the line above, so the
                        // server value is the one sent on.
                        photoData.setFileState(upImgRsp.getFileState());
                        photoData.setSuffixName("jpg");


                        // The result is stored in RequestConfiger.photoOneMore, and the broadcast
                        // with flag type 5 tells the receiver that a new photo is waiting there.
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0", "", photoData);
                        //至Web
                        Intent intent = new Intent();
                        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        intent.putExtra("ZGJ_flag", true);
                        intent.putExtra("ZGJ_flag_type", 5);
                        sendBroadcast(intent);

                        // The counters change only after the server confirms, so failed uploads
                        // never use up the quota.
                        isFirstPhoto = false;
                        usedTimes++;
                        upPickupPhotoNumUI();
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAddPhotoActivity.this, msg);
                        againShowCommit(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAddPhotoActivity.this, "解析异常");
                    againShowCommit(json);
                }
            }

            @Override
            public void onFailure(String exceptionString) {
                againShowCommit(json);
            }
        });
    }

    private void againShowCommit(String json) {
        againJson = json;
        if (againShow == null) {
            againShow = new AlertView("上传通知",
                    "拍照文件上传失败，请完成上传后继续操作", null, null, new String[]{"重新上传"},
                    CameraAddPhotoActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Any position other than -1 resends the payload currently held in againJson
                    // and closes the dialog.
                    if (position != -1) {
                        postPhoto(againJson);
                        againShow.dismiss();
                    }
                }
            });

        }
        // If the dialog is already visible, show is called again after 1.5 seconds; otherwise it
        // is shown at once.
        if (againShow.isShowing())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    againShow.show();
                }
            }, 1500);
        else againShow.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra(KEY_IMAGE_FLAG, !isFirstPhoto);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        // false is returned for every key, which reports the event as unhandled even after back
        // has finished the screen.
        return false;
    }

}
