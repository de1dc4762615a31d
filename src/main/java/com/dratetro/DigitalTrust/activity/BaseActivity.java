/*
 * Activity base that copies the current page request's parameters (seal, apply code, token, upload
 * addresses) from RequestConfiger.jsToBean into fields at creation. It builds a loading dialog and
 * publishes it through a static field so network helpers can show it. A seal picker fetches the
 * seal list, shows one pager page and radio button per seal, and after a server permission check
 * hands the chosen seal to a DialogSubmitListener. A photo flow opens a camera screen or a
 * cropping gallery picker, turns the file into a JSON string for the page and returns it through
 * OnResultCameraCallbackListener. A video flow records with the system camera, compresses and
 * uploads the clip on an IO thread, and announces the result by a broadcast whose payload sits in
 * RequestConfiger.photoOneMore.
 */
package com.dratetro.DigitalTrust.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ble.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.sign.CameraPhotoActivity;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.bean.ResultBean;
import com.dratetro.DigitalTrust.bean.SealBean;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.image.ImageLoaderUtils;
import com.dratetro.DigitalTrust.utils.AppTool;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.DialogUtil;
import com.dratetro.DigitalTrust.utils.EaseThreadManager;
import com.dratetro.DigitalTrust.utils.FileSaveTools;
import com.dratetro.DigitalTrust.utils.FileUtil;
import com.dratetro.DigitalTrust.utils.GlideEngine;
import com.dratetro.DigitalTrust.utils.GlideUtils;
import com.dratetro.DigitalTrust.utils.ImageFileCompressEngine;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;
import com.dratetro.DigitalTrust.utils.RemoteConfirmUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.TimeUtils;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.luck.picture.lib.basic.PictureSelectionSystemModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vincent.videocompressor.VideoCompress;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * This field is static and shared by all activities. Each BaseActivity created without the
     * progress dialog replaces it when created and again when resumed, so the helpers below act
     * on the most recently resumed activity's dialog.
     */
    public static Dialog loadingView;
    /**
     * This activity's own custom loading dialog; onResume puts it back into the shared static
     * field. It stays null when initDialog takes the progress dialog path.
     */
    private Dialog ownLoadingView;
    /**
     * Cleared by onStop when the app has gone to the background on platform 1; in this code only
     * setIsActive sets it again.
     */
    public boolean isActive = true;


    /**
     * Defaults to 1 and is overwritten from the request in initParamObj; isSealCount treats 1 or
     * less as a single seal.
     */
    public int sealCount = 1;//印章个数
    /**
     * Chooses the dialog built in initDialog, which runs from onCreate, so it must be set before
     * then to take effect at creation.
     */
    private boolean isProDialog = false;

    /**
     * Addresses taken from the request; uploadVideo refuses to upload when uploadVideoUrl is
     * empty.
     */
    public String uploadUrl, uploadVideoUrl;
    /** The file the system camera records the page's "userVideo" into. */
    protected String recordedVideo;
    /**
     * Copied from the request's paramObj; the token is passed with each server call and image load
     * here, and sealId marks the seal already in use in the seal picker.
     */
    public String replenishState, sealId, sealCode, sealName, applyCode, token, useSealType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Platform 1 locks the screen to portrait; other platforms keep the default orientation.
        if (BaseSetting.widsomSeal_App_platform == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制垂直显示
        }
        // Registers this activity with AsyncTaskUtils before parameters and the dialog are set up.
        AsyncTaskUtils.setActivity(this);
        initParamObj();
    }

    /**
     * Posts to the UI thread so it may be called from a worker thread; it acts on whatever dialog
     * the static field holds when the Runnable runs, not at call time.
     */
    public void dismissDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog(loadingView);
            }
        });
    }

    /**
     * Same thread rule as dismissDialog; shows the shared static dialog as it stands when the
     * Runnable runs.
     */
    public void showLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(loadingView);
            }
        });
    }

    /**
     * Does its own null and showing checks instead of going through DialogUtil, so a null or
     * hidden dialog makes this a no-op.
     */
    public void dimissDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    if (loadingView.isShowing()) {
                        loadingView.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Needs the static RequestConfiger.jsToBean and its paramObj; when either is null, every field
     * keeps its current value (null strings, sealCount 1 on first run), but the dialog is still
     * rebuilt. Each call, including the one from recordVideo, makes a new custom dialog when
     * isProDialog is false.
     */
    private void initParamObj() {
        if (RequestConfiger.jsToBean != null && RequestConfiger.jsToBean.getParamObj() != null) {
            replenishState = RequestConfiger.jsToBean.getParamObj().getReplenishState();
            sealId = RequestConfiger.jsToBean.getParamObj().getSealId();
            sealCode = RequestConfiger.jsToBean.getParamObj().getSealCode();
            sealName = RequestConfiger.jsToBean.getParamObj().getSealName();
            applyCode = RequestConfiger.jsToBean.getParamObj().getApplyCode();
            token = RequestConfiger.jsToBean.getParamObj().getToken();
            // Overwrites the default of 1 with whatever the request carries.
            sealCount = RequestConfiger.jsToBean.getParamObj().getSealCount();
            useSealType = RequestConfiger.jsToBean.getParamObj().getUseSealType();
            uploadUrl = RequestConfiger.jsToBean.getParamObj().getUploadUrl();
            uploadVideoUrl = RequestConfiger.jsToBean.getParamObj().getUploadVideo();

            MyLog.e("sealName:" + sealName + " sealId:" + sealId + "sealCount:" + sealCount);


        }
        initDialog();


    }


    /**
     * Returns true when there is no current seal id or at most one seal. For example, sealId "S1"
     * with sealCount 3 gives false, while an empty sealId gives true whatever the count.
     */
    public boolean isSealCount() {
        if (StringUtils.isEmpty(sealId) || sealCount <= 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isProDialog() {
        return isProDialog;
    }

    public void setProDialog(boolean proDialog) {
        isProDialog = proDialog;
    }

    /**
     * The progress path only prepares mProgressDialog and leaves both loading dialog fields
     * unchanged. The other path makes a fresh Dialog, stores it in ownLoadingView and the shared
     * static, and lets MyWaitingDialog lay it out.
     */
    private void initDialog() {
        if (isProDialog) {
            initProgressDialog();
        } else {
            MyWaitingDialog.createCustomDialog(BaseActivity.this, loadingView = ownLoadingView = new Dialog(BaseActivity.this, R.style.loading_dialog));
        }
    }


    //---------------------------自定义ProgressDialog-----------------------------------------------------
    private ProgressDialog mProgressDialog;

    /**
     * Creates the dialog lazily, once; it cannot be cancelled by back or outside touches, so
     * ProgressDialogDismiss is the way to close it in this code.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, 3);
            mProgressDialog.setCancelable(false);// 不能手动取消
            mProgressDialog.setCanceledOnTouchOutside(false);// 不能点击屏幕取消
            mProgressDialog.setMessage("设备连接中...");
        }
    }

    /**
     * Creates the dialog on demand, so it works even when isProDialog was false; showing is
     * skipped when it is already visible or the activity is finishing.
     */
    public void ProgressDialogShow() {
        initProgressDialog();
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !BaseActivity.this.isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never made, is hidden, or the activity is finishing.
     */
    public void ProgressDialogDismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !BaseActivity.this.isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks RemoteConfirmUtils for the seals of the current token and applyCode, using the shared
     * loading dialog. The picker opens only when the reply code is "0" and the list holds at least
     * one seal; otherwise the server message is toasted.
     */
    public void getSealList(DialogSubmitListener listener) {

        RemoteConfirmUtils.getSealList(this, token, applyCode, loadingView,
                new RemoteConfirmUtils.SealResult() {
                    @Override
                    public void onSuccess(SealBean result) {
                        if (result.getCode().equals("0")) {
                            if (result.getData() != null && result.getData().size() >= 1) {
                                showSealDialog(result, listener);
                            } else {
                                ToastUtil.show(BaseActivity.this.getApplication(), result.getMsg());
                            }
                        } else {
                            ToastUtil.show(BaseActivity.this.getApplication(), result.getMsg());
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtil.show(BaseActivity.this.getApplication(), msg);
                    }
                });

    }

    /**
     * ***********ViewPager业务**************
     */
    private List<View> mListViews = new ArrayList<>();
    /**
     * The one open seal picker; showSealDialog dismisses any earlier one before building a new
     * one.
     */
    private AlertDialog swdialog;

    /**
     * Page index of the seal matching sealId, or 0 when none matches; the pager starts there.
     */
    private int mposition = 0;

    /**
     * Precondition: result holds at least one seal, as getSealList checks, because the code reads
     * index mposition after the loop.
     */
    public void showSealDialog(SealBean result, DialogSubmitListener listener) {
        MyLog.e("sealId:" + sealId);
        List<SealBean.SealData> data = result.getData();

        // The shared state is reset first because the adapter reads mListViews; pages left from an
        // earlier call would otherwise appear again.
        if (swdialog != null) {
            swdialog.dismiss();
        }
        mposition = 0;
        mListViews.clear();

        // The content view is set after show(), through the dialog window, so every view below is
        // looked up on that window.
        swdialog = new AlertDialog.Builder(BaseActivity.this, R.style.dialog).create();
        swdialog.setCancelable(false);
        swdialog.show();
        swdialog.getWindow().setContentView(R.layout.dialog_layout);
        ViewPager mViewPager = swdialog.getWindow().findViewById(R.id.viewPager);
        RadioGroup mRadioGroup = swdialog.getWindow().findViewById(R.id.mRadioGroup);


        // Seal images are fetched from the stored base address, each with the token passed to
        // GlideUtils.
        String baseUrl = WisdomSharedPreferencesTools.getStorage(BaseActivity.this, "baseUrl");


        Button btn = swdialog.getWindow().findViewById(R.id.btn_submit);
        TextView tv_dip = swdialog.getWindow().findViewById(R.id.mTextView);

        // Builds one pager page and one radio button per seal, in the same order, so a radio
        // button's index equals its page index.
        for (int i = 0; i < data.size(); i++) {
            SealBean.SealData seal = data.get(i);
            LayoutInflater inflater = getLayoutInflater();
            View childView = inflater.from(BaseActivity.this).inflate(R.layout.item_seal, null);
            TextView tv_plat_remain_number = childView.findViewById(R.id.tv_plat_remain_number);
            TextView tv_yi_remain_number = childView.findViewById(R.id.tv_yi_remain_number);
            ImageView iv_image = childView.findViewById(R.id.iv_image);
            TextView tv_name = childView.findViewById(R.id.tv_name);//印章名称


            LayoutInflater inflater1 = getLayoutInflater();
            RadioButton radioButton = (RadioButton) inflater1.from(BaseActivity.this).inflate(R.layout.radio, null);
            mRadioGroup.addView(radioButton);

            tv_name.setText(seal.getSealName());
            // A seal whose id equals the current sealId becomes the start page and has its radio
            // checked; with duplicates the last match wins. The check listener is attached only
            // after the loop, so no page change fires here.
            if (com.huawei.hms.framework.common.StringUtils.strEquals(seal.getSealId(), sealId)) {
                mposition = i;
                radioButton.setChecked(true);
            }

            // Remaining and used counts are shown as plain numbers.
            tv_plat_remain_number.setText(seal.getSurplusTimes() + "");
            tv_yi_remain_number.setText(seal.getUsedTimes() + "");


            GlideUtils.loadImage(BaseActivity.this, baseUrl + "/azt-file/file/downloadFileV2?filesId=" + seal.getFileId(),
                    token, iv_image);

            mListViews.add(childView);
        }


        // Worked case: with seals [A, B, C] and sealId B, mposition is 1, so the submit button
        // hides and the note shows. With no match, mposition stays 0, A differs from sealId, and
        // the button shows.
        if (com.huawei.hms.framework.common.StringUtils.strEquals((result.getData()).get(mposition).getSealId(), sealId)) {
            btn.setVisibility(View.GONE);
            tv_dip.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.VISIBLE);
            tv_dip.setVisibility(View.GONE);
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's place in the group is the page (its id is generated).
                int posi = group.indexOfChild(group.findViewById(checkedId));
                mViewPager.setCurrentItem(posi);

                // Only choosing the current seal moves mposition; choosing another seal just shows
                // the submit button again.
                SealBean.SealData data = (result.getData()).get(posi);
                MyLog.e("posi:" + posi + "data.getSealId()：" + data.getSealId());
                if (com.huawei.hms.framework.common.StringUtils.strEquals(data.getSealId(), sealId)) {
                    mposition = posi;
                    btn.setVisibility(View.GONE);
                    tv_dip.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.VISIBLE);
                    tv_dip.setVisibility(View.GONE);
                }
            }
        });

        MyViewPagerAdapter adapter = new MyViewPagerAdapter();
        swdialog.getWindow().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swdialog.dismiss();
            }
        });
        mViewPager.setAdapter(adapter);
        // Submits the seal on the visible page, not mposition, after closing the picker; the
        // listener is called only once the server grants permission.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyLog.e("getCurrentItem:" + mViewPager.getCurrentItem());
                swdialog.dismiss();
                toPermission(listener, data.get(mViewPager.getCurrentItem()));

            }
        });

        // A swipe checks the matching radio button, whose listener then sets the same page again
        // and updates the submit button.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) { //当前选的第几个
                mposition = i;
                MyLog.e(">>onPageSelected:" + mposition);
                //界面选中的滑动效果
                if (mRadioGroup.getChildAt(i) != null) {
                    ((RadioButton) (mRadioGroup.getChildAt(i))).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Page count captured once for the arrow handlers.
        int totalcount = mListViews.size();
        MyLog.ee(">>mposition:" + mposition);
        // Opens on the current seal's page, or on the first page when none matched.
        mViewPager.setCurrentItem(mposition);

        swdialog.getWindow().findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page without wrapping: on page 0, prePos is -1 and the click does
                // nothing.
                int prePos = mViewPager.getCurrentItem() - 1;
                if (prePos == totalcount) {
                    prePos = 0;
                }
                if (prePos > -1) {
                    mViewPager.setCurrentItem(prePos, true);
                }
            }
        });
        swdialog.getWindow().findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward and wraps: with 3 seals on page 2, nextPos becomes 3, equals
                // totalcount and resets to 0.
                int nextPos = mViewPager.getCurrentItem() + 1;
                if (nextPos == totalcount) {
                    nextPos = 0;
                }
                mViewPager.setCurrentItem(nextPos, true);
            }
        });

    }

    /**
     * Serves the views prebuilt in mListViews as pages. instantiateItem returns the view itself,
     * which is why isViewFromObject can compare by identity, and destroyItem removes that same
     * view so it can be added again later.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }
    }


    /**
     * Posts applyCode and sealId from the chosen seal, not the activity's fields, with type "2" on
     * platform 1 and "1" otherwise. Only a reply whose code is "0" reaches
     * listener.onItemSelected; a null data only toasts.
     */
    private void toPermission(DialogSubmitListener listener, SealBean.SealData data) {
        if (data == null) {
            ToastUtil.show(BaseActivity.this.getApplication(), "data数据为空");
            return;
        }
        String baseUrl = WisdomSharedPreferencesTools.getStorage(BaseActivity.this, "baseUrl");
        String url = baseUrl + "/azt-seal-wisdom/api/seal/use/internetPermission";
        JSONObject object = new JSONObject();
        try {
            object.put("applyCode", data.getApplyCode());
            object.put("sealId", data.getSealId());
            object.put("type", BaseSetting.widsomSeal_App_platform == 1 ? "2" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpUtils.toHttpSend(BaseActivity.this, url, object.toString(), token, loadingView, new OkhttpUtils.GetResponse() {
            @Override
            public void onResponse(String response) {
                MyLog.json(response);
                // A reply that Gson cannot turn into a ResultBean yields null and a parse-error
                // toast.
                ResultBean resultBean = GsonHelper.getInstance().json2Bean(response, ResultBean.class);
                if (resultBean != null) {
                    if (resultBean.getCode().equals("0")) {
                        listener.onItemSelected(data);
                    } else {
                        ToastUtil.show(BaseActivity.this.getApplication(), resultBean.getMsg());
                    }
                } else {
                    ToastUtil.show(BaseActivity.this.getApplication(), "internetPermission返回数据解析异常");
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(BaseActivity.this.getApplication(), msg);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared static dialog back at this activity's own dialog, so helpers that read
        // loadingView use the activity now in front. Activities on the progress path have no own
        // dialog and leave the static as it is.
        if (ownLoadingView != null) {
            loadingView = ownLoadingView;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.e("===onStop=======");
        // Marks inactive only when the whole app, not just this screen, has left the foreground,
        // and only on platform 1.
        if (!AppTool.isAppOnFreground(this)) {
            // 判断您的应用是否处于后台
            if (BaseSetting.widsomSeal_App_platform == 1) {
                isActive = false;
            }
        }
    }

    //-----------------------------------获取序列号-------------------------------------
    public String getDeviceCode(JsToBean jsToBean) {
        // The jsToBean argument is ignored; the code comes from WisConfg for this activity.
        return WisConfg.getDeviceCode(BaseActivity.this);
    }


    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //---------------WebView拍照-------------------
    public boolean isTakePhoto = false;
    /**
     * Sent to the page as the file name type of an uploaded video in uploadVideo.
     */
    public boolean isFrontTakePhoto = true;

    /**
     * Type 0 opens the custom camera for a result under RequestConfiger's code, and type 3 opens
     * the document photo screen. Any other type asks for camera and storage access before the
     * cropping gallery picker; the listener is used only on that last path.
     */
    public void gotoPhoto(WebView mWebview, int type, OnResultCameraCallbackListener listener) {
        if (type == 0) {
            MyCameraActivity.startMe(this, RequestConfiger.Take_Photo_My_REQUEST_CODE);
        } else if (type == 3) {
            // a document photo reaches the page by the Other broadcast type 66 (documentPhotoCallback)
            CameraPhotoActivity.startMe(this);
        } else {
            // A denial calls onCancel with a message and opens the app's settings screen so access
            // can be granted there.
            RxPermissions.getInstance(this).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        goPictureSelector1(mWebview, listener);
                    } else {
                        listener.onCancel("用户拒绝了该权限，而且选中『不再询问』");
                        goToSettings();
                    }
                }
            });
        }
    }


    /**
     * Crop aspect ratio read by buildOptions and set by goPictureSelector1; both start at 0 and
     * keep their last values when the request gives no usable ratio.
     */
    private int px;
    private int py;

    /**
     * Derives the crop ratio from the request's aspectRatio, then opens a single-image gallery
     * with compression and ImageCropEngine; the first result's path goes to sendFile.
     */
    private void goPictureSelector1(WebView mWebview, OnResultCameraCallbackListener listener) {
        try {
            // Any failure here, such as a null request, a ratio without a "." or a non-numeric
            // part, is caught and logged, and the picker still opens with the previous px and py.
            String aspectRatio = RequestConfiger.jsToBean.getParamObj().getAspectRatio();
            if (!StringUtils.isEmpty(aspectRatio)) {
                // aspectRatio 以 "." 分隔，按两段数值选择裁剪比例
                String[] split = aspectRatio.split("\\.");

                // The window size is only logged.
                WindowManager wm1 = (WindowManager) (mWebview.getContext().getSystemService(Context.WINDOW_SERVICE));
                MyLog.e("goPictureSelector1：" + "width" + wm1.getDefaultDisplay().getWidth() + " height:" + wm1.getDefaultDisplay().getHeight());

                int x = Integer.parseInt(split[0]);
                int y = Integer.parseInt(split[1]);
                MyLog.e("goPictureSelector1：" + "x:" + x + " y:" + y);

                // Examples: "1.75" gives x 1 and y 75, so a 16:9 crop; "1.5" gives y 5, so 16:4;
                // "1.45", or any x other than 1, falls to 1:1. A y from 30 to 60 inclusive also
                // gives 1:1.
                if (x == 1 && y > 60) {
                    px = 16;
                    py = 9;
                } else if (x == 1 && y < 30) {
                    px = 16;
                    py = 4;
                } else {
                    px = 1;
                    py = 1;
                }

            }
        } catch (Exception e) {
            MyLog.e("goPictureSelector1：" + e);
            e.printStackTrace();
        }
        PictureSelector.create(BaseActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setCompressEngine(new ImageFileCompressEngine())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setMaxSelectNum(1)
                .setCropEngine(new ImageCropEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Single selection, so only the first item is read.
                        String path = result.get(0).getAvailablePath();
                        MyLog.e("======path:" + path);
                        sendFile(mWebview, new File(path), listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel("拍照异常");
                    }
                });
    }

    // 用于沙盒文件转换
    private static class MeSandboxFileEngine implements UriToFileTransformEngine {

        /**
         * Copies srcPath into the app sandbox and reports the original and copied paths as a key
         * and value pair; nothing is reported when call is null.
         */
        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
            if (call != null) {
                call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
            }
        }
    }

    /**
     * Returns the app's external files folder plus "Sandbox" with a trailing separator, creating
     * the folder when it is missing, so callers can append a file name.
     */
    private String getSandboxPath() {
        File externalFilesDir = getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Sandbox");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }

    /**
     * Fixed-ratio crop from px and py, with free-style resizing off and the frame shown; skipping
     * an image in a multi-crop is forbidden, and zoom can reach 100 times.
     */
    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(false);
        options.setShowCropFrame(true);
        options.setShowCropGrid(false);
        options.withAspectRatio(px, py);
        options.isCropDragSmoothToCenter(false);
        options.isForbidSkipMultipleCrop(true);
        options.setMaxScaleMultiplier(100);
        return options;
    }

    /**
     * 自定义裁剪
     */
    public class ImageCropEngine implements CropEngine {
        @Override
        public void onStartCrop(Fragment fragment, LocalMedia currentLocalMedia,
                                ArrayList<LocalMedia> dataSource, int requestCode) {
            // Content and http paths are already URIs; anything else is treated as a local file
            // path.
            String currentCropPath = currentLocalMedia.getAvailablePath();
            Uri inputUri;
            if (PictureMimeType.isContent(currentCropPath) || PictureMimeType.isHasHttp(currentCropPath)) {
                inputUri = Uri.parse(currentCropPath);
            } else {
                inputUri = Uri.fromFile(new File(currentCropPath));
            }
            // Each crop writes a new "CROP_" named jpg into the sandbox folder.
            String fileName = DateUtils.getCreateFileName("CROP_") + ".jpg";
            Uri destinationUri = Uri.fromFile(new File(getSandboxPath(), fileName));
            UCrop.Options options = buildOptions();

            // uCrop gets the paths of all selected items, not only the one being cropped.
            ArrayList<String> dataCropSource = new ArrayList<>();
            for (int i = 0; i < dataSource.size(); i++) {
                LocalMedia media = dataSource.get(i);
                dataCropSource.add(media.getAvailablePath());
            }
            UCrop uCrop = UCrop.of(inputUri, destinationUri, dataCropSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    // Preview thumbnails load at 180 by 180 and are skipped when ImageLoaderUtils
                    // rejects the context.
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                }
            });
            // Starts cropping from the fragment, so the result comes back to it under requestCode.
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }

    public class ImageFileCropEngine implements CropFileEngine {

        /**
         * Same options as ImageCropEngine, but the picker supplies the source and destination
         * URIs.
         */
        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri,
                                ArrayList<String> dataSource, int requestCode) {
            UCrop.Options options = buildOptions();

            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                    // Delivers the bitmap scaled to the given bounds, and null once Glide clears
                    // the target.
                    Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            if (call != null) {
                                call.onCall(null);
                            }
                        }
                    });
                }
            });
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }


    /**
     * Runs two async steps with the shared dialog: the file to base64, then a page JSON built with
     * the result. Only the second step's outcome reaches the listener; a failure in the first goes
     * straight to the page callback named in RequestConfiger.jsToBean through the WebView.
     */
    public void sendFile(WebView mWebview, final File file, OnResultCameraCallbackListener listener) {
        AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
            @Override
            public void getResult(boolean isSuccess, final String result) {
                if (isSuccess) {
                    // The type is the text after the first ".": "photo.jpg" gives "jpg", "a.b.jpg"
                    // gives "b.jpg", and a name with no dot gives the whole name, since indexOf
                    // returns -1.
                    AsyncTaskUtils.toJsString(loadingView, new AndroidToJsListBean.DataBean(1, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), result), new AsyncTaskUtils.GetBase64String() {
                        @Override
                        public void getResult(boolean isSuccess, String result1) {
                            if (isSuccess) {
                                // Files under a ".nomedia" path are passed to deleteDir once
                                // encoded.
                                if (file.getAbsolutePath().contains(".nomedia")) {
                                    FileSaveTools.deleteDir(file);
                                }
                                listener.onResult(result1);
                            } else {
                                // Errors use code "1" with the message and an empty payload.
                                String androidToJs = JsToUtils.androidToJs("1", result1, "");
                                listener.onResult(androidToJs);
                            }
                        }
                    });
                } else {
                    String androidToJs = JsToUtils.androidToJs("1", result, "");
                    JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), androidToJs);
                }
            }
        });
    }

    /**
     * onResult gets the page-ready JSON string, not raw base64; onCancel gets a message.
     */
    public interface OnResultCameraCallbackListener {

        void onResult(String imgBase64);

        void onCancel(String imgBase64);
    }


    // 跳转到应用详情界面
    private void goToSettings() {
        // Opens this app's details page in system settings, in a new task.
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);
    }


    /**
     * The page's "userVideo": the system camera records into the video folder, and the page's
     * latest request gives the upload address; LoadAppActivity.onActivityResult hands the file to
     * videoAndUpload.
     */
    public void recordVideo() {
        // Refreshes the request fields so the upload address and apply code match the page's
        // latest request; this also rebuilds the custom loading dialog.
        initParamObj();
        // The file is named by the current time, and its path is stored before permission is
        // asked, so recordedVideo is set even when access is refused.
        File video = new File(FileUtil.getSDPath() + "/" + Constants.LOCAL_VIDEOCACHE_PATH, TimeUtils.getCurrentTime() + ".mp4");
        video.getParentFile().mkdirs();
        recordedVideo = video.getPath();
        // Camera and microphone must both be granted; a refusal does nothing further.
        RxPermissions.getInstance(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // The camera app writes through a FileProvider URI, so the provider authority
                    // must be the package name plus ".fileprovider", and the write grant is
                    // needed.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".fileprovider", video));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, RequestConfiger.Take_Video_REQUEST_CODE);
                }
            }
        });
    }

    //================视频发送==========
    public void videoAndUpload(String videoPath) {
        // The compressed copy goes to a separate time-named file, so the recorded original is not
        // overwritten.
        String videoCompress = FileUtil.getSDPath() + "/WisdomSeal/Video/" + TimeUtils.getCurrentTime() + "_videoCompress.mp4";

        VideoCompress.compressVideoMedium(videoPath, videoCompress, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                //上传视频
                uploadVideo(videoCompress);
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * Uploads on an IO thread with the token, applyCode and replenishState; every outcome except a
     * transport failure reaches the page through sendVideoResult.
     */
    private void uploadVideo(String path) {
        if (StringUtils.isEmpty(uploadVideoUrl)) {
            ToastUtil.show(this, "uploadVideoUrl为空，上传失败");
            return;
        }

        MyLog.d("===========开始上传============:" + uploadVideoUrl);

        MyLog.e("uploadVideo path:" + path);
        File file = new File(path);
        MyLog.e("fileSize:" + FileUtil.FormetFileSize(file.length()));
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                OkhttpUtils.toHttpVideo(BaseActivity.this, token, uploadVideoUrl, path, applyCode, replenishState, null, new OkhttpUtils.GetResponse() {
                    @Override
                    public void onResponse(String body) {
                        try {
                            MyLog.e("uploadVideo onResponse:" + body);
                            JSONObject json = new JSONObject(body);
                            String code = json.getString("code");
                            // The msg value is not kept, but getString throws when it is missing,
                            // so such a reply ends in the parse-error result even with code "0".
                            json.getString("msg");
                            if (code.equals("0")) {
                                //删除视频文件
                                FileSaveTools.deleteDir(new File(Constants.videoPath));

                                // On success, the folder at Constants.videoPath is cleared, and
                                // the page gets code "0" with the server's data.filePath as the
                                // image URL, marked as video.
                                AndroidToJsListBean.DataBean nodatabean = new AndroidToJsListBean.DataBean();
                                String firstPhotoPath = json.getJSONObject("data").getString("filePath");

                                nodatabean.setImgUrl(firstPhotoPath);
                                nodatabean.setFileNameType(isFrontTakePhoto);
                                nodatabean.setIsVideo("1");
                                //发送
                                sendVideoResult(JsToUtils.androidToJs("0", "", nodatabean));
                            } else {
                                sendVideoResult(JsToUtils.androidToJs("1", json.optString("msg"), ""));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendVideoResult(JsToUtils.androidToJs("1", "uploadVideo返回数据解析异常", ""));
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // A transport failure is only logged; the page gets no result.
                        MyLog.e("uploadVideo onFailure:" + errMsg);
                    }
                });

            }
        });

    }

    /**
     * The result travels in the static RequestConfiger.photoOneMore, not in the intent, which
     * carries only the true flag and type 5.
     */
    private void sendVideoResult(String result) {
        RequestConfiger.photoOneMore = result;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        broadcastIntent.putExtra("ZGJ_flag", true);
        broadcastIntent.putExtra("ZGJ_flag_type", 5);
        sendBroadcast(broadcastIntent);
    }

    /**
     * 选择器回调
     */
    private void forSystemResult(PictureSelectionSystemModel result) {
    }


    /**
     * Called by toPermission with the chosen seal once the server grants its use.
     */
    public interface DialogSubmitListener {
        void onItemSelected(SealBean.SealData data);
    }
}
