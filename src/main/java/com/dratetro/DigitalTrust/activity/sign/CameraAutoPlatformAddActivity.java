/*
 * Lets the user take extra photos of a document with the back camera, then confirm or discard each
 * shot before it is uploaded. The allowed and used photo counts, upload URL, token and application
 * codes come from the shared `RequestConfiger.jsToBean`. A confirmed shot is saved to a file,
 * compressed with Luban, Base64-encoded and wrapped in a one-item JSON list. That list is posted
 * to the server. Each successful upload raises the used count, stores a reply in
 * `RequestConfiger.photoOneMore` and sends a broadcast. A failed upload opens a dialog that
 * resends the same JSON.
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
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.UPImgRsp;
import com.dratetro.DigitalTrust.camera.CameraBitmapUtils;
import com.dratetro.DigitalTrust.camera.CameraVideoPreviewlands;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.ClickTimeUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.view.alert.AlertViewLand;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Every button goes through the single `onClick` below, which first drops clicks that come too
 * quickly.
 */
public class CameraAutoPlatformAddActivity extends BaseActivity implements View.OnClickListener {



    private Button backBtn;
    private TextView tvCanUserNumber, tvUsedNumber, tvHint;
    private CameraVideoPreviewlands preview;
    private LinearLayout photoOkLinBtn, photoNoLinBtn;
    private LinearLayout takePhotoLinBtn;
    private Camera mCamera;
    /**
     * Holds the JPEG bytes of the latest capture while the confirm row is shown. `cancleSavePhoto`
     * clears it.
     */
    private byte[] imageData;
    private LinearLayout photoConfirmLin, functionLin;
    private FrameLayout mPreviewLayout;
    private Dialog loadingView;
    /**
     * Starts from the used count the server supplied and rises by one only after a reply with code
     * "0".
     */
    private int usedTimes;
    private RadioButton a3Check, a4Check;

    /**
     * Turns false after the first successful upload. The back button reports its inverse, so the
     * caller gets true once at least one photo went up.
     */
    private boolean isFirstAddPhoto = true;
    private JsToBean signJsToBean;
    private AlertViewLand againShow;
    /**
     * Keeps the JSON from the last failed upload so that the retry dialog, which is built once,
     * always resends the latest payload.
     */
    private String againJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.e("===============" + this.getClass().getSimpleName() + "================");
        setContentView(R.layout.activity_platform_camre_add_photo_layout);
        initView();
        initData();
    }


    /**
     * Requests the camera, phone-state and storage permissions. The activity starts for a result
     * only when the emitted value is true; on false nothing is started or reported back.
     */
    public static void startMe(Activity activity, int requestCode){
        RxPermissions.getInstance(activity)
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent(activity, CameraAutoPlatformAddActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Opens the camera again on every resume, to pair with the release in `onPause`. A new
        // preview view is built because `onPause` removed the old one.
        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        preview = new CameraVideoPreviewlands(this, mCamera, mPreviewLayout);
        mPreviewLayout.addView(preview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Takes the preview view out of the layout before the camera it wraps is released.
        mPreviewLayout.removeView(preview);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * Upper limit of extra photos, read once in `initData`.
     */
    int pickupPhotoNum;

    /**
     * 刷新拍照补拍可次数
     */
    private void upPickupPhotoNumUI() {
        tvUsedNumber.setText(usedTimes+"");
        tvHint.setText("请对准需要补拍的文件\n\n可拍数量为"+ (pickupPhotoNum-usedTimes) +"张");
    }

    private void initData() {
        loadingView = new Dialog(this, R.style.loading_dialog);
        MyWaitingDialog.createCustomDialog(this, loadingView);
        // Reads the static request bean, so it must be set before this activity starts. The counts
        // below are copied from it once.
        signJsToBean = RequestConfiger.jsToBean;
        usedTimes = signJsToBean.getParamObj().getUsedTimes();
        pickupPhotoNum = signJsToBean.getParamObj().getPickupPhotoNum();
        tvCanUserNumber.setText(pickupPhotoNum+"");
        upPickupPhotoNumUI();

        a3Check.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the A3 button has a listener, so its checked state alone drives the preview
                // size. If it becomes unchecked, `sizeChange(false)` is called.
                preview.sizeChange(isChecked);
            }
        });

    }


    private void initView() {
        backBtn = findViewById(R.id.btn_sign_back);
        tvCanUserNumber = findViewById(R.id.tv_add_can_user_number);
        tvUsedNumber = findViewById(R.id.tv_add_used_number);
        tvHint = findViewById(R.id.tv_add_hint);
        a3Check = findViewById(R.id.rb_a3_take_photo);
        a4Check = findViewById(R.id.rb_a4_take_photo);


        takePhotoLinBtn = findViewById(R.id.lin_add_take_photo_btn);
        photoOkLinBtn = findViewById(R.id.btn_take_photo_ok);
        photoNoLinBtn = findViewById(R.id.btn_take_photo_cancel);
        functionLin = findViewById(R.id.ll_function_layout);
        photoConfirmLin = findViewById(R.id.photo_confirm_layout);
        mPreviewLayout = findViewById(R.id.camera_preview_layout);

        backBtn.setOnClickListener(this);
        takePhotoLinBtn.setOnClickListener(this);
        photoOkLinBtn.setOnClickListener(this);
        photoNoLinBtn.setOnClickListener(this);
    }

    /**
     * 拍照操作
     */
    private void takePhoto() {
        // Only the JPEG callback is given. It keeps the bytes, freezes the preview and swaps the
        // shutter row for the confirm row.
        mCamera.takePicture(null, null, null, (data, camera) -> {
            imageData = data;
            mCamera.stopPreview();
            photoConfirmLin.setVisibility(View.VISIBLE);
            functionLin.setVisibility(View.GONE);
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // `isFastClick` returns false for a click that comes too soon after the last one. Such a
        // click only shows a toast.
        if(!ClickTimeUtils.isFastClick()){
            ToastUtil.show(CameraAutoPlatformAddActivity.this,"请勿过快频繁操作");
            return;
        }

        switch (id){
            case R.id.btn_sign_back:

                Intent intent = new Intent();
                // Sends true when at least one photo was uploaded during this visit, false
                // otherwise.
                intent.putExtra("result", !isFirstAddPhoto);
                this.setResult(Activity.RESULT_OK, intent);
                finish();

                break;

            case R.id.lin_add_take_photo_btn:
                // Compares against the limit read fresh from the bean, not the cached
                // `pickupPhotoNum`. At the limit, no capture is made.
                if(usedTimes < signJsToBean.getParamObj().getPickupPhotoNum()){
                    takePhoto();
                }else {
                    ToastUtil.show(this,"补拍照片数量已达上限");
                }
                break;

            case R.id.btn_take_photo_ok:
                // Hides the confirm buttons before processing so the same shot can't be confirmed
                // twice. The shutter row stays hidden until `cancleSavePhoto` restores it.
                photoConfirmLin.setVisibility(View.GONE);
                loadingView.show();
                savePhoto();
                break;

            case R.id.btn_take_photo_cancel:
                cancleSavePhoto();
                break;

            default:
                break;
        }
    }


    /**
     * 丢弃当前照片，恢复拍照预览
     *
     */
    private void cancleSavePhoto() {
        functionLin.setVisibility(View.VISIBLE);
        photoConfirmLin.setVisibility(View.GONE);
        // 重新打开预览图片
        if (mCamera != null) {
            mCamera.startPreview();
        }
        // Drops the bytes after every outcome, because this method is also the reset step after
        // each success and each failure path.
        imageData = null;
    }



    /**
     * 对照片进行来处理，并上传
     *
     */
    private void savePhoto() {

        // Writes the bytes to a file in the background. Each later step starts only from the
        // callback of the step before it: rotate and save, compress, encode to Base64, build JSON,
        // then post.
        AsyncTaskUtils.getSaveFile(loadingView, imageData, new GetResult() {
            @Override
            public void getResult(boolean success, String result) {
                if (success) {
                    // 照片写入文件
                    Bitmap saveBitmap = CameraBitmapUtils.setTakePicktrueOrientation(0, BitmapFactory.decodeFile(result));

                    CameraBitmapUtils.saveBitmap(saveBitmap, result);
                    // 文件压缩进行图片上传
                     Luban.with(CameraAutoPlatformAddActivity.this)
                            .load(result)
                            .ignoreBy(2048)
                            .setTargetDir(Constants.cameraPath + File.separator + ".nomedia")
                            .filter(new CompressionPredicate() {
                                @Override
                                public boolean apply(String path) {
                                    // Leaves out empty paths and GIF files from compression.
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
                                    loadingView.dismiss();
                                    // Clears the camera folder as soon as compression succeeds,
                                    // before the compressed file is read for encoding.
                                    AsyncTaskUtils.isDeleteFile(true, new File(Constants.cameraPath));
                                    // 可移除压缩后的保存的路径
                                    AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean success, String result) {
                                            if(success){
                                                List<AndroidToJsListBean.DataBean> dataList = new ArrayList<>();
                                                AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean();
                                                data.setFileState("5");
                                                // Takes everything after the first dot as the
                                                // suffix. For "img.1.jpg" this gives "1.jpg", not
                                                // "jpg".
                                                String suffixName = file.getName().substring(file.getName().indexOf(".") + 1);
                                                data.setSuffixName(suffixName);
                                                data.setFileName(file.getName());
                                                data.setPic(result);
                                                // Each item carries state "5", the Base64 image, the
                                                // seal id and the apply and replenish codes from the
                                                // request bean.
                                                data.setSealId(sealId);
                                                data.setApplyCode(signJsToBean.getParamObj().getApplyCode());
                                                data.setReplenishState(signJsToBean.getParamObj().getReplenishState());
                                                data.setReplenishCode(signJsToBean.getParamObj().getReplenishCode());

                                                dataList.add(data);
                                                // Turns the one-item list into the JSON body. On
                                                // failure the error text is shown and the camera
                                                // goes back to preview.
                                                AsyncTaskUtils.beanToJSON(loadingView,dataList, new AsyncTaskUtils.GetBase64String() {
                                                    @Override
                                                    public void getResult(boolean success, String result) {
                                                        if(success){
                                                            // 照片数据上传
                                                            postPhoto(result);
                                                        }else {
                                                            ToastUtil.show(CameraAutoPlatformAddActivity.this,result);
                                                            cancleSavePhoto();
                                                        }
                                                    }
                                                });

                                            }else {
                                                // Encoding failure gives the same toast and reset as
                                                // a compression error.
                                                ToastUtil.show(CameraAutoPlatformAddActivity.this,"此照片处理异常请重试");
                                                cancleSavePhoto();
                                            }
                                        }
                                    });


                                }

                                @Override
                                public void onError(int index, Throwable e) {
                                    // The dialog is dismissed only if it is still showing, because
                                    // earlier steps may already have closed it.
                                    if (loadingView.isShowing()) {
                                        loadingView.dismiss();
                                    }
                                    ToastUtil.show(CameraAutoPlatformAddActivity.this, "此照片处理异常请重试");
                                    cancleSavePhoto();
                                }
                            }).launch();

                } else {
                    if (loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                    ToastUtil.show(CameraAutoPlatformAddActivity.this, "照片处理异常");
                    cancleSavePhoto();
                }
            }
        });



    }

    /**
     * 上传数据
     */
    private void postPhoto(final String json) {
        // Posts the JSON with the token from the request bean, showing the loading dialog during
        // the request.
        OkhttpUtils.toHttpSend(this, signJsToBean.getParamObj().getUploadPhotoUrl(), json, signJsToBean.getParamObj().getToken(), loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Only code "0" counts as success. Any other code shows the server message and
                    // offers a retry with the same JSON.
                    if (code.equals("0")) {
                        String data = jsonObject.getString("data");
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        // Parses the "data" field into the uploaded file's path and id, which are
                        // placed in the reply for the web side.
                        UPImgRsp upImgRsp = GsonHelper.getInstance().json2Bean(data, UPImgRsp.class);
                        dataBean.setImgUrl(upImgRsp.getFilePath());
                        dataBean.setFileId(upImgRsp.getFileId());
                        dataBean.setFileState("5");
                        dataBean.setSealId(sealId);
                        // 设置下次callBack响应数据
                        RequestConfiger.photoOneMore = JsToUtils.androidToJs("0","" , dataBean);


                        // Sends the shared broadcast action with flag true and type 5, matching
                        // the file state used for these photos.
                        Intent mIntent=new Intent();
                        mIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                        mIntent.putExtra("ZGJ_flag",true);
                        mIntent.putExtra("ZGJ_flag_type",5);
                        sendBroadcast(mIntent);


                        isFirstAddPhoto = false;

                        // The count rises only here, so a failed or retried upload never uses up a
                        // photo.
                        usedTimes++;
                        // 更改已补拍张数
                        upPickupPhotoNumUI();

                        // Brings back the shutter row and restarts the preview, ready for the next
                        // photo.
                        cancleSavePhoto();
                    } else {
                        ToastUtil.show(CameraAutoPlatformAddActivity.this, msg);

                        againShowCommit(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CameraAutoPlatformAddActivity.this, "解析异常");
                    // 响应异常
                    againShowCommit(json);
                }
            }

            @Override
            public void onFailure(String result) {

                // A network failure also only offers a retry. The used count and the result flag
                // stay unchanged.
                againShowCommit(json);
            }
        });
    }


    /**
     * Builds the alert once, on first use, and reuses it. The field `againJson` is updated on each
     * call so the button resends the latest payload.
     */
    private void againShowCommit(final String json) {
        againJson = json;
        if (againShow == null) {
            againShow = new AlertViewLand("上传通知", "拍照文件上传失败，请完成上传后继续操作", null,
                    null, new String[]{"重新上传"}, CameraAutoPlatformAddActivity.this, AlertViewLand.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Runs on any position other than -1. Since there is one button, "重新上传", that
                    // button resends the payload and closes the dialog.
                    if (position != -1) {
                        // 重新上传
                        postPhoto(againJson);
                        againShow.dismiss();
                    }
                }
            });
        }

        // If the dialog is already showing, `show()` runs again 1500 ms later through a new
        // Handler. Otherwise it is shown at once.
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
}
