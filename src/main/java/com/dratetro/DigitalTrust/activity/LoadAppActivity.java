/*
 * Hosts the app's web front end in a WebView and connects it to native features: a seal device
 * over Bluetooth, image picking and compression, code scanning, file selection, face verification
 * and gesture locks. onCreate finds the views, configures the WebView, exposes the JSBean bridge
 * as "android", loads the start page, sets up the Bluetooth manager and broadcast receivers, and
 * then either shows the agreement dialogs or goes straight to initAll. Results from native screens
 * come back through onActivityResult, and device events come back through the broadcast receivers.
 * Both are turned into JSON strings and passed to a named JavaScript function with
 * JsToUtils.loadJSWithParam. Static RequestConfiger fields (jsToBean, photoMore, photoOneMore)
 * hold the page's latest request and photo payloads between starting a native step and handling
 * its result.
 */
package com.dratetro.DigitalTrust.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrilio.AZTScanningInterface;
import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.BaseTool;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.app.WBH5FaceVerifySDK;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.app.WisdomApplication;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.JSBean;
import com.dratetro.DigitalTrust.bean.LockDataBean;
import com.dratetro.DigitalTrust.bean.UpdateBean;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.doc.bean.FileInfo;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.other.NetBroadcastReceiver;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.DialogUtil;
import com.dratetro.DigitalTrust.utils.FileSaveTools;
import com.dratetro.DigitalTrust.utils.InfoUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.NetUtils;
import com.dratetro.DigitalTrust.utils.SharedPreferencesTools;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;
import com.dratetro.DigitalTrust.utils.update.UpdateUtil;
import com.dratetro.DigitalTrust.view.CustomPopWindow;
import com.dratetro.DigitalTrust.view.waitingdialog.MyWaitingDialog;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.jaeger.library.StatusBarUtil;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.BleStateListen;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements JSBean.QrCodeRalllback so that the bridge can start the scanner through onQrCode and
 * the result can reach the page's chosen callback.
 */
public class LoadAppActivity extends BaseActivity implements JSBean.QrCodeRalllback {
    /**
     * Request code for the camera-and-microphone round trip in the older face-verification path;
     * it is used both for runtime permission results and for the return from the app settings
     * screen, where onActivityResult asks again.
     */
    private static final int PERMISSION_QUEST_CAMERA_RECORD_VERIFY = 13;//>=23 camera and sdcard and record
    /**
     * Request code for the camera-only check made before granting the page's web permission
     * request; like the code above, it also marks the return from app settings so the request is
     * retried.
     */
    private static final int PERMISSION_QUEST_TRTC_CAMERA_VERIFY = 12;//腾讯云人脸


    /**
     * Each receiver field is set in initBroadCastReceiver and cleared in destroyScanReceiver after
     * unregistering, so null means nothing is registered.
     */
    private ZGJBroadcastReceiver zgjBroadcastReceiver = null;
    private OtherBroadcastReceiver otherBroadcastReceiver = null;
    private NetBroadcastReceiver netBroadcastReceiver = null;
    private BLEConncastReceiver bleBroadcastReceiver = null;
    /**
     * Created lazily by initProgressDialog; ZGJBroadcastReceiver shows or hides it based on the
     * "dialog" extra.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Remembered so a later permission result can re-enter enterOldModeFaceVerify with the same
     * API branch the chooser asked for.
     */
    private boolean belowApi21;//是否是5.0以下的两个权限获取，腾讯云用
    /**
     * Kept as a field so permission callbacks can reach the same client instance that holds the
     * pending web PermissionRequest.
     */
    private MyChromeWebClient webViewClient;


    /**
     * Starts true and is cleared on the first onPageFinished, so the update check and the
     * platform-1 step run once per activity and not on every navigation.
     */
    private boolean isFirst = true;


    /**
     * Created in initData, so anything that calls into the bridge (initAll, the receivers,
     * onActivityResult) depends on initData having run first.
     */
    private JSBean jsBean;
    /**
     * Static, so it outlives a single activity instance; initData registers it only while it is
     * null, and destroyScanReceiver releases it and sets it back to null.
     */
    private static AZTScanningInterface.AztScanBroadcastReceiver scanBroadcastReceiver;
    private WebView mWebview;
    private ImageView loadImg;
    private ProgressBar webBar, mProgressBar;
    /**
     * Custom waiting dialog built at the end of onCreate; showLoading and dismissDialog toggle it
     * from any thread.
     */
    private Dialog loadingView;
    /**
     * Permission-explanation popup; showPermisssToast dismisses any existing one before it creates
     * a new one.
     */
    private CustomPopWindow mCustomPopWindow;

    private LinearLayout statusBarLin;

    /**
     * Stored in a field rather than a local because the Runnable posted to the WebView reads it
     * after the network callback returns.
     */
    private UpdateBean up = null;
    /**
     * Used as both key and value: once savePermiss writes it, isPermiss returns false and the
     * explanation popup stops appearing.
     */
    private String permisss = "permisss";
    private String TAG = ">>";

    /**
     * Scanner request code; onActivityResult also accepts 12121 as a scan result, but for that
     * code it sends nothing to the page when the scan has content.
     */
    public static final int REQUEST_CODE_SCAN_ONE = 99;
    /**
     * 选择照片请求码
     */
    public static final int REQUEST_CODE_ALBUM = 1212;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Order matters: initView must set mWebview before initData configures it and starts
        // loading, and initData must create jsBean before initDevice registers receivers and
        // initDialog may call initAll, both of which use the bridge.
        initView();

        initData();
        initDevice();
        initDialog();
        // The waiting dialog is only built after the other setup steps, so any early call to
        // toParsingPhoto's null check sees no dialog.
        loadingView = new Dialog(this, R.style.loading_dialog);
        MyWaitingDialog.createCustomDialog(this, loadingView);
    }


    @Override
    public void dismissDialog() {
        // Posted to the UI thread so the bridge and background callbacks can call this without
        // touching views off the main thread; showLoading uses the same pattern.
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

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the waiting dialog whenever another screen comes to the front, so it is not left
        // showing when the user returns.
        dismissDialog();
    }

    /**
     * Only logs; because setIntent is not called, getIntent keeps returning the intent that first
     * launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLog.e("===========onNewIntent===============");
    }

    /**
     * Reads param1 and param2 from an ACTION_VIEW deep link and toasts them joined together; it
     * returns early for any other action or when the intent has no data. A missing parameter is
     * joined as the text "null", so ?param1=a shows "anull".
     */
    private void dealScheme() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = null;
        if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
        }
        if (uri == null) {
            return;
        }

        String param1 = uri.getQueryParameter("param1");
        String param2 = uri.getQueryParameter("param2");

        ToastUtil.show(this, param1 + param2);


    }


    /**
     * Builds the request body with UpdateUtil, posts it to the update endpoint, and on success
     * parses the Base64 payload into up. The page is only told about an update when the response
     * code is "0" and the version flag is "1".
     */
    private void initUpdate() {
        String request = UpdateUtil.getUpdateInfo(this);
        MyLog.e("==========initUpdate=============request:" + request);
        AsyncTaskUtils.getUpdateMessage("https://update.example/checkAuthAndCheckUpgrade", request, new GetResult() {
            @Override
            public void getResult(boolean flag, String mterialBase64) {
                MyLog.e("==========getUpdateMessage==============flag：" + flag);
                if (flag) {
                    up = UpdateUtil.parsingUpdateData(mterialBase64);
                    MyLog.e("==========getUpdateMessage==============up：" + up.toString());

                    //1是否提示升级 0不提示升级
                    if (up.code.equals("0") && up.version.equals("1")) {

                        // Posting through mWebview runs the JavaScript call on the WebView's UI
                        // thread, whichever thread delivers the network result.
                        mWebview.post(new Runnable() {
                            @Override
                            public void run() {
                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                dataBean.setVersionMessage(up.versionMessage);
                                dataBean.setVersionUrl1(up.versionUrl1);
                                // The payload carries code "0", message "success", the version
                                // message and the download URL; checkVersionPopCallback on the
                                // page decides how to show it.
                                String js = JsToUtils.androidToJsBean("0", "success", dataBean);

                                JsToUtils.loadJSWithParam(mWebview, "checkVersionPopCallback", js);
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Opens AgreementActivity with the URL, the title and state "2"; both agreement links go
     * through here.
     */
    private void showAeement(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(LoadAppActivity.this, AgreementActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("state", "2");
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Marks the permission explanation as seen; isPermiss reads the same key.
     */
    public void savePermiss() {
        WisdomSharedPreferencesTools.saveKey(this, permisss, permisss);
    }

    /**
     * Both agreement entry points open the same URL and differ only in the title passed on.
     */
    private void showAeement1() {

        String url = "https://agreement.example/app/#/pages/mine/agreement?type=3";
        showAeement(url, "用户协议");


    }

    private void showAeement2() {

        String url = "https://agreement.example/app/#/pages/mine/agreement?type=3";
        showAeement(url, "隐私政策");

    }

    /**
     * The agreement dialog is shown only on platform 1 while getFirstMarkWithAgreement returns
     * true. Otherwise WisConfg.isAuto is set to true and initAll runs at once, which makes initAll
     * skip its update and init-info calls. On the dialog path isAuto is left as it was.
     */
    private void initDialog() {
        if (BaseSetting.widsomSeal_App_platform != 1 || !WisdomSharedPreferencesTools.getFirstMarkWithAgreement(LoadAppActivity.this)) {
            WisConfg.isAuto = true;
            initAll();
            return;


        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.lable_wecl));
        spannableStringBuilder.append(getString(R.string.lable_xy));
        // Colours the text from the start of "包括" to the end of "麦克风权限" (+5 is that phrase's
        // length in characters). Both phrases must appear in the two joined string resources,
        // because indexOf returns -1 otherwise and setSpan rejects the range.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2778FF")), spannableStringBuilder.toString().indexOf("包括"), spannableStringBuilder.toString().indexOf("麦克风权限") + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so that the dialog window exists; its content is then
        // replaced with the custom layout, which is why every view lookup goes through
        // getWindow().
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.agreement_hint_dialog);
        TextView title = dialog.getWindow().findViewById(R.id.tv_title);
        TextView content = dialog.getWindow().findViewById(R.id.tv_message);
        title.setText(getString(R.string.lable_tips));
        // LinkMovementMethod makes clickable spans in the message respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableStringBuilder);
        // The two link views open the user agreement and the privacy policy; the dialog stays open
        // behind AgreementActivity.
        dialog.getWindow().findViewById(R.id.tvagreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAeement1();
            }
        });
        dialog.getWindow().findViewById(R.id.tvpilicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAeement2();
            }
        });
        // Agreeing closes the dialog and continues startup through initAll; declining moves to the
        // second-chance dialog in submit.
        dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initAll();

            }
        });
        // Cancel does not exit directly; it shows a follow-up dialog that offers agreeing again or
        // leaving the app.
        dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submit();
            }
        });

    }

    /**
     * Second-chance dialog using the same layout with relabelled buttons: agreeing runs initAll,
     * and exiting ends the process through destoryAll.
     */
    private void submit() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.lable_information));


        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.agreement_hint_dialog);
        TextView title = dialog.getWindow().findViewById(R.id.tv_title);
        TextView content = dialog.getWindow().findViewById(R.id.tv_message);

        title.setText(getString(R.string.lable_wecl));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableStringBuilder);

        TextView ok = dialog.getWindow().findViewById(R.id.btn_ok);
        TextView cancel = dialog.getWindow().findViewById(R.id.btn_cancel);
        ok.setText(getString(R.string.lable_agree));
        cancel.setText(getString(R.string.lable_exitapp));

        dialog.getWindow().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initAll();

            }
        });
        // destoryAll kills the process at once, so this is the path that leaves the app when the
        // user refuses the agreement.
        dialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                destoryAll();

                finish();

            }
        });
        dialog.getWindow().findViewById(R.id.tvagreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAeement1();
            }
        });
        dialog.getWindow().findViewById(R.id.tvpilicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAeement2();
            }
        });

    }

    /**
     * Dismisses the explanation popup on the UI thread; the bridge can call this once permissions
     * have been handled.
     */
    public void dismessPopWindow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
            }
        });
    }

    /**
     * Ends the app by killing its own process, not only this activity.
     */
    private void destoryAll() {

        android.os.Process.killProcess(android.os.Process.myPid());

    }


    /**
     * True while the marker written by savePermiss is absent or empty, meaning the explanation
     * popup should still be shown.
     */
    public boolean isPermiss() {
        String isFirstStr = WisdomSharedPreferencesTools.getValue(LoadAppActivity.this, permisss);
        return TextUtils.isEmpty(isFirstStr);
    }


    /**
     * Only platform 1 shows the permission explanation. Any existing popup is closed first, and a
     * new one is anchored below mProgressBar only while isPermiss is true.
     */
    public void showPermisssToast() {
        if (BaseSetting.widsomSeal_App_platform == 1) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (mCustomPopWindow != null) {
                        mCustomPopWindow.dissmiss();
                    }
                    if (isPermiss()) {
                        View view = getLayoutInflater().inflate(R.layout.toast_layout, null);
                        TextView text = view.findViewById(R.id.text);
                        text.setText("【拍照、电话、存储等权限使用说明】：\n" +
                                "正在向您获取这些权限，同意后，将用于以下用途：android_id、读取本地相册、以便向提供契合需要的产品服务，用于数字信任App主体功能。");

                        // The popup uses the custom toast layout and stays up until
                        // dismessPopWindow or the next call here dismisses it.
                        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(LoadAppActivity.this)
                                .setView(view)
                                .create()
                                .showAsDropDown(mProgressBar);

                    }
                }
            });

        }
    }

    /**
     * Runs after the agreement is accepted or skipped: it shows the permission popup, calls
     * setUmeng, and saves the agreement mark so later launches skip the dialog. It then runs
     * application-wide initialisation, and only when isAuto is false asks the bridge for an update
     * check and the app init info.
     */
    private void initAll() {

        showPermisssToast();

        SharedPreferencesTools.setUmeng(this);
        WisdomSharedPreferencesTools.saveFirstMarkWithAgreement(this);



        WisdomApplication.context.initAll();
        boolean isAuto = WisConfg.isAuto;

        if (!isAuto) {
            jsBean.initUpdate();

            // The Handler is bound to the current thread's looper; both callers (onCreate and a
            // dialog click) run on the main thread. getAppInitInfo runs 3000 ms after initUpdate.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    jsBean.getAppInitInfo();
                }
            }, 3000);
        }
    }



    /**
     * Binds the Bluetooth manager singleton to this activity, then registers the broadcast
     * receivers that forward device events to the page.
     */
    private void initDevice() {

        TTCBLEManage.getInstance().withContext(this).create();
        // On disconnect, the shared RequestConfiger.linkBlueConnection flag is cleared so other
        // code can see the link is down.
        TTCBLEManage.getInstance().setBleStateListen(new BleStateListen() {
            @Override
            public void bluetoothDisconnect(String s) {
                RequestConfiger.linkBlueConnection = false;

            }


        });


        initBroadCastReceiver();
    }

    /**
     * RxPermissions delivers a single Boolean, true only when every listed permission is granted;
     * the subscriber decides what to do with it.
     */
    public void requestRxPermissions(Action1<Boolean> s, String... permmisions) {
        RxPermissions rxPermissions = RxPermissions.getInstance(getActivity());
        rxPermissions.request(permmisions).subscribe(s);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Read before toLoad so the start URL can come from the launching intent.
        isPlatform = getIntent().getBooleanExtra("isPlatform", false);
        WebSettings webSettings = mWebview.getSettings();


        webViewClient = new MyChromeWebClient();
        mWebview.setWebChromeClient(webViewClient);


        //支持 javascript
        webSettings.setJavaScriptEnabled(true);

        // With wide viewport off, the page lays out at the device width rather than a
        // desktop-width viewport.
        webSettings.setUseWideViewPort(false);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //1.启用或禁用 WebView 访问文件数据 。
        //2.请注意，这个启用和禁用访问文件系统，不影响应用程序的资源和共享从file:///android_asset和file:///android_res
        webSettings.setAllowFileAccess(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        // These two flags widen what pages loaded from file URLs can reach, which covers the local
        // error pages under android_asset.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Appends ";appPlatform" to the default user agent so the page can tell it is running
        // inside this app.
        String agent = webSettings.getUserAgentString();
        String desMsg = "appPlatform";
        webSettings.setUserAgentString(agent+";"+desMsg);

        // 允许媒体无需用户手势即可播放
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // 人脸核身SDK的webview设置
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(mWebview, getApplicationContext());
        // The String form of shouldOverrideUrlLoading hands some URL schemes to other apps. It
        // returns true for these so the WebView does not try to load them itself.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.e("shouldOverrideUrlLoading:" + url);
                try {
                    if (!StringUtils.isEmpty(url)) {
                        // URLs starting with "weixin" are only opened after the user confirms the
                        // dialog; they open in a new task with ACTION_VIEW.
                        if (url.startsWith("weixin") || url.startsWith("weixin")) {
                            new AlertDialog.Builder(LoadAppActivity.this)
                                    .setTitle("提示").setMessage("打开微信").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).create().show();
                            return true;
                        } else if (url != null && url.startsWith("tel:")) {
                            // tel: links go straight to the dialer; if starting it throws, the
                            // catch below shows a toast and the URL falls through to the default
                            // handling.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;

                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(LoadAppActivity.this, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Every other URL uses the default handling, so the WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 证书校验失败时不继续加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only the load that hit the certificate error stops; no replacement page is
                // loaded here.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with a local error page, chosen by
                // platform; failing images or scripts leave the current page as it is.
                if (request.isForMainFrame()) {
                    if (BaseSetting.widsomSeal_App_platform == 1) {
                        mWebview.loadUrl("file:///android_asset/main/requestError.html");
                    } else {
                        mWebview.loadUrl("file:///android_asset/main/requestErrorLand.html");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished:" + view.getUrl() );
                super.onPageFinished(view, url);
                // The update check and the platform-1 step run only on the first finished page.
                if (isFirst) {
                    isFirst = false;
                    if (WisdomSharedPreferencesTools.getIsShowUpdate(LoadAppActivity.this)) {
                        initUpdate();
                    }

                    if (BaseSetting.widsomSeal_App_platform == 1) {
                        checkLock();

                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Returns the default, so the WebView loads every resource itself; this runs on a
                // WebView background thread, not the UI thread.
                return super.shouldInterceptRequest(view, request);
            }
        });
        // Focus is requested so page inputs can take the keyboard.
        mWebview.requestFocus();
        jsBean = new JSBean(this, mWebview, this);
        // The bridge is added before toLoad starts the first page, so that page can already reach
        // window.android.
        mWebview.addJavascriptInterface(jsBean, "android");

        // The scanner callback is registered once per process because the field is static; later
        // activity instances reuse it until destroyScanReceiver clears it.
        if (scanBroadcastReceiver == null) {
            scanBroadcastReceiver = AZTScanningInterface.registerScanCallback(this);
        }

        toLoad();

    }


    /**
     * 设置状态栏颜色
     */
    public void setToolBarColor(String colorString) {
        // Parsing happens on the caller's thread, so a malformed colour string throws before
        // anything is posted; the status bar is then tinted on the UI thread with alpha 0.
        int color = Color.parseColor(colorString);
        runOnUiThread(() -> StatusBarUtil.setColor(this, color, 0));


    }

    public void selectPhoto() {
        final RxPermissions rxPermissions = RxPermissions.getInstance(getActivity());
        // Asks for camera, phone state and storage together; the picker opens only when all three
        // are granted.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean b) {
                if (b) {
                    // Opens an image-only picker limited to one selection, with camera capture
                    // saved through the app's file provider. The chosen path comes back in
                    // onActivityResult under REQUEST_CODE_ALBUM.
                    Matisse.from(getActivity())
                            .choose(MimeType.ofImage(), false)
                            .countable(true)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "com.dratetro.DigitalTrust.fileprovider", "test"))
                            .maxSelectable(1)//多选时，单选设为1
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .setOnSelectedListener((uriList, pathList) -> {
                            })
                            .gridExpectedSize(120)
                            .showSingleMediaType(true)
                            .originalEnable(true)
                            .maxOriginalSize(1)
                            .autoHideToolbarOnSingleTap(true)
                            .setOnCheckedListener(isChecked -> {
                                Log.e(TAG, "onCheck: isChecked=" + isChecked);
                            })
                            .forResult(REQUEST_CODE_ALBUM);
                } else {
                    // On refusal only a toast is shown; the pending chooser callback is left for
                    // onResume to answer.
                    ToastUtil.show(LoadAppActivity.this, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // If a WebView file chooser callback is still pending and no photo was delivered, it is
        // answered with null and cleared. A WebView file chooser has to be answered before the
        // page can open another one, and cancelled pickers never reach the album branch of
        // onActivityResult.
        try {
            if (uploadMessageAboveL != null) {
                if (!isPhoto) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onQrCode(String callback) {
        // Saves the page's callback name first, because the scan result arrives later in
        // onActivityResult and is sent to this function.
        this.callback = callback;

        //integrate scanKitLibrary, set the request code parameter, and call the default view
        ScanUtil.startScan(LoadAppActivity.this, REQUEST_CODE_SCAN_ONE, new HmsScanAnalyzerOptions.Creator().create());
    }

    private void toLoad() {
        // Offline launches go straight to the local error page for the platform, and no request is
        // made.
        if (NetUtils.isNetworkConnected(LoadAppActivity.this)) {

            if (isPlatform) {
                String platformUrl = getIntent().getStringExtra("platformUrl");
                MyLog.e("platformUrl：" + platformUrl);
                mWebview.loadUrl(platformUrl);
            } else {
                String ipUrl = WisdomSharedPreferencesTools.getStorage(LoadAppActivity.this, "ipConfig");
                // isEmpty is called directly on the stored value, so getStorage must return a
                // non-null string; an empty value falls back to the built-in login page URL.
                if (ipUrl.isEmpty()) {
                    String platformUrl = "http://203.0.113.10:8999/app/#/pages/login/login";
                    MyLog.e("platformUrl：" + platformUrl);
                    mWebview.loadUrl(platformUrl);
                } else {
                    MyLog.e("platformUrl：" + ipUrl);
                    mWebview.loadUrl(ipUrl);
                }


            }

        } else {
            if (BaseSetting.widsomSeal_App_platform == 1) {
                mWebview.loadUrl("file:///android_asset/main/requestError.html");
            } else {
                mWebview.loadUrl("file:///android_asset/main/requestErrorLand.html");
            }
        }
    }

    private void initView() {
        mWebview = findViewById(R.id.mWebView);
        loadImg = findViewById(R.id.img_welcome);
        webBar = findViewById(R.id.web_bar);
        mProgressBar = findViewById(R.id.mProgressBar);

        // Platform 2 uses its own splash background and centres the page progress bar with a
        // 20-pixel bottom margin; every other platform keeps the layout's placement.
        if (BaseSetting.widsomSeal_App_platform == 2) {
            loadImg.setBackgroundResource(R.mipmap.bg_szxr);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.bottomMargin = 20;

            webBar.setLayoutParams(layoutParams);

        } else {
            loadImg.setBackgroundResource(R.drawable.welcome_img);
        }
    }

    public void requestCameraPermission() {
        MyLog.d("requestCameraPermission");
        // With camera access already granted, the pending web permission request is granted at
        // once through enterTrtcFaceVerify.
        if (checkSdkPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            MyLog.d("checkSelfPermission false");
            // Both rationale branches send the same runtime request; the result comes back in
            // onRequestPermissionsResult with the TRTC code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    MyLog.d("shouldShowRequestPermissionRationale true");
                    // 此处放置一个请求权限对话框
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_QUEST_TRTC_CAMERA_VERIFY);

                } else {
                    MyLog.d("shouldShowRequestPermissionRationale false");
                    // 请求权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_QUEST_TRTC_CAMERA_VERIFY);

                }

            } else {
                // Before API 23 permissions cannot be requested at runtime, so the user is sent to
                // the app settings dialog instead.
                openAppDetail(PERMISSION_QUEST_TRTC_CAMERA_VERIFY);
            }
        } else {
            MyLog.d("checkSelfPermission true");
            webViewClient.enterTrtcFaceVerify();
        }
    }

    /**
     * 检查sdk权限
     *
     * @param permission
     * @return
     */
    private int checkSdkPermission(String permission) {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED; from API 23 this is the runtime state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCode = ContextCompat.checkSelfPermission(this, permission);
            MyLog.d("checkSdkPermission >=23 " + permissionCode + " permission=" + permission);
            return permissionCode;
        } else {
            // Before API 23 the package manager reports whether the permission was granted at
            // install time.
            int permissionCode = getPackageManager().checkPermission(permission, getPackageName());

            MyLog.d("checkSdkPermission <23 =" + permissionCode + " permission=" + permission);
            return permissionCode;
        }

    }


    public void requestCameraAndSomePermissions(final boolean belowApi21) {
        Log.d(TAG, "requestCameraAndSomePermissionsNew");
        //保存调用方式
        this.belowApi21 = belowApi21;


        // RxPermissions emits true only when both microphone and camera are granted; a refusal
        // opens the settings prompt with the CAMERA_RECORD code, so returning from settings
        // retries this request.
        RxPermissions rxPermissions = RxPermissions.getInstance(this);
        rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean b) {
                if (b) {
                    enterOldModeFaceVerify(belowApi21);
                } else {
                    openAppDetail(PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
                }
            }
        });

    }

    /**
     * uploadMsg and acceptType come from the older three-argument openFileChooser and feed the
     * below-API-21 recording path.
     */
    private ValueCallback<Uri> uploadMsg;
    private String acceptType;
    /**
     * Pending WebView chooser callback for photo picking; set by the chooser methods and cleared
     * once it has been answered in onActivityResult or onResume.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public boolean enterOldModeFaceVerify(boolean belowApi21) {
        MyLog.d("enterOldFaceVerify");
        //老版的人脸识别
        if (belowApi21) {//Android版本号小于21
            // In both branches the SDK takes over the chooser callback when it returns true; when
            // it returns false this method also returns false and nothing answers the callback
            // here.
            boolean res = WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, acceptType, this);
            if (res) {
                return true;
            }
        } else {//Android版本号大于21
            boolean res = WBH5FaceVerifySDK.getInstance().recordVideoForApi21(mWebview,
                    filePathCallback, this, fileChooserParams);
            if (res) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set true only when the album picker returned a file, so onResume does not answer the chooser
     * with null a second time.
     */
    public boolean isPhoto = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyLog.d("onRequestPermissionsResult");
        // Result handling for the older face path: the checks go result by result, and the face
        // flow starts only when the first three results are all granted.
        switch (requestCode) {
            case PERMISSION_QUEST_CAMERA_RECORD_VERIFY: {
                // For a denied permission, shouldShowRequestPermissionRationale returning false
                // means "don't ask again" was chosen, so the user is sent to settings; returning
                // true only shows the error toast.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults.length > 1) {
                            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                                if (grantResults.length > 2) {
                                    if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                                        MyLog.d("onRequestPermissionsResult all grant");
                                        enterOldModeFaceVerify(belowApi21);
                                    } else {
                                        //拒绝了
                                        //已经选择了不再提醒//用于文件访问
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                                            //点击引导页面
                                            Toast.makeText(this, "请前往设置->应用->权限中打开存储权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                                            openAppDetail(PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
                                        } else {
                                            MyLog.d("onRequestPermissionsResult  sdcard deny");
                                            askPermissionError();
                                        }

                                    }
                                } else {
                                    //grant record audio permission
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                                        //点击引导页面
                                        Toast.makeText(this, "请前往设置->应用->权限中打开录制权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                                        openAppDetail(PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
                                    } else {
                                        MyLog.d("onRequestPermissionsResult  record deny");
                                        askPermissionError();
                                    }
                                }
                            }
                        } else {
                            //grand camera permisson
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                                //点击引导页面
                                Toast.makeText(this, "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                                openAppDetail(PERMISSION_QUEST_CAMERA_RECORD_VERIFY);
                            } else {
                                MyLog.d("onRequestPermissionsResult  camera deny");
                                askPermissionError();
                            }
                        }

                    }
                }
                break;
            }
            case PERMISSION_QUEST_TRTC_CAMERA_VERIFY: {
                // A grant goes straight to granting the web request. A denial with "don't ask
                // again" opens the settings prompt, and any other denial only toasts. An empty
                // result array, which a cancelled request can produce, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("onRequestPermissionsResult grant");
                    webViewClient.enterTrtcFaceVerify();

                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {//已经选择了不再提醒

                    MyLog.d("onRequestPermissionsResult deny");
                    //点击引导页面
                    openAppDetail(PERMISSION_QUEST_TRTC_CAMERA_VERIFY);
                } else if (grantResults.length > 0) {
                    MyLog.d("拒绝权限并且之前没有点击不再提醒");
                    askPermissionError();
                }
                break;
            }
        }

    }




    /**
     * 打开App具体设置
     */
    AlertDialog dialog;

    /**
     * Permission failures that need the settings screen all go through the warning dialog rather
     * than opening settings directly.
     */
    private void openAppDetail(final int requestCode) {
        showWarningDialog(requestCode);
    }

    private void showWarningDialog(final int requestCode) {

        // Stored in the dialog field so either button can dismiss it and reset it to null. The
        // dialog cannot be cancelled, so one of the two buttons must be pressed; the positive one
        // opens settings with the same request code.
        dialog = new AlertDialog.Builder(this).setTitle("权限申请提示").setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = null;
                        enterSettingActivity(requestCode);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = null;

                    }
                })
                .setCancelable(false)
                .show();
    }


    //询问权限返回
    private void askPermissionError() {
        // Shown when the user refused a permission without choosing "don't ask again"; the face
        // step simply stops.
        Toast.makeText(this, "用户拒绝了权限,退出刷脸", Toast.LENGTH_SHORT).show();
    }

    private void enterSettingActivity(final int requestCode) {
        // Builds the package: URI for this app's details screen in system settings.
        Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

        // The settings screen is only started when some activity can handle the intent; otherwise
        // nothing happens and the permission flow stops there.
        if (getPackageManager().resolveActivity(intent, 0) != null) {//有跳转到应用详情的界面则执行
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Results are checked in a fixed order: the storage-manager return (2222), the video capture,
     * REQUEST_CODE on Android 11+, the face SDK, the settings returns, and then the album, scan
     * and page-driven request codes. Each earlier branch returns before the later ones run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.d("onActivityResult:resultCode:" + resultCode + " requestCode:" + requestCode);
        //从设置界面返回，检查文件管理权限是否开启
        if (requestCode == 2222) {
            // Below Android 11 this branch returns without telling the page anything; from Android
            // 11 it checks all-files access after the user comes back from settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // the settings screen returns no data: the page's latest call says which job asked
                    if ("viewFile".equals(RequestConfiger.jsToBean.getMethods())) {
                        jsBean.gotoPDF();
                    } else {
                        jsBean.gotoDocActivity();


                    }

                } else {
                    // Access still not granted: the page's pending request gets code "1" through
                    // the bridge.
                    jsBean.sendCallback("1", "用户未授权相关权限", "");

                }
            }
            return;
        }


        if (requestCode == RequestConfiger.Take_Video_REQUEST_CODE) {
            // the recorded video is compressed and uploaded; the page gets thumbnailCallBack
            if (resultCode == RESULT_OK) {
                videoAndUpload(recordedVideo);
            }
            return;
        }

        // On Android 11 and later, REQUEST_CODE results stop here; on older versions they go on to
        // the face SDK and the later checks.
        if (requestCode == RequestConfiger.REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return;
            }
        }

        // The face SDK consumes its own request codes and returns true for them, so they never
        // reach the branches below.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode,
                resultCode, data)) {
            return;
        }

        // Coming back from app settings retries the same permission request, so a permission
        // enabled there takes effect without another tap on the page.
        if (requestCode == PERMISSION_QUEST_TRTC_CAMERA_VERIFY) {
            MyLog.e("onActivityResult camera");
            requestCameraPermission();
        } else if (requestCode == PERMISSION_QUEST_CAMERA_RECORD_VERIFY) {
            MyLog.e("onActivityResult cameraAndSome");
            // The retry always uses the API-21-and-above chooser path.
            requestCameraAndSomePermissions(false);
        } else {
            // Only a successful pick under REQUEST_CODE_ALBUM is handled here; a cancelled pick is
            // answered with null later in onResume.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ALBUM) {//选择图片;

                MyLog.d("onActivityResult for REQUEST_CODE_ALBUM");
                Uri result = null;
                List<String> localList = Matisse.obtainPathResult(data);
                if (localList != null && localList.size() > 0) {
                    String localPath = localList.get(0);
                    result = Uri.fromFile(new File(localPath));
                    isPhoto = true;
                } else {
                    isPhoto = false;
                }

                if (result != null) {


                    // uploadMessageAboveL must still hold the chooser callback at this point; it
                    // is answered with a one-element array or with null.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                } else {

                    uploadMessageAboveL.onReceiveValue(null);
                }
                // Cleared after answering so that onResume does not answer the same callback
                // again.
                uploadMessageAboveL = null;

            } else if (requestCode == REQUEST_CODE_SCAN_ONE || requestCode == 12121) {//扫码


                // The scan result is a parcelable HmsScan under ScanUtil.RESULT; a missing intent
                // or result sends nothing to the page.
                if (data != null && data.getParcelableExtra(ScanUtil.RESULT) != null) {
                    HmsScan obj = data.getParcelableExtra(ScanUtil.RESULT);
                    MyLog.e(obj.getOriginalValue() + " " + obj.getScanType());
                    MyLog.e(callback);
                    if (obj != null && obj.getOriginalValue() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!StringUtils.isEmpty(obj.getOriginalValue())) {

                                    // For the default scan code, the trimmed scanned text goes in
                                    // the second DataBean field with code "0"; code 12121 sends
                                    // nothing on success.
                                    if (requestCode != 12121) {
                                        String js = JsToUtils.androidToJsBean("0", "success", new AndroidToJsListBean.DataBean("", obj.getOriginalValue().trim(), ""));

                                        JsToUtils.loadJSWithParam(mWebview, callback, js);
                                    }

                                } else {
                                    // An empty scan value is reported as code "1" to the saved
                                    // callback, for either request code.
                                    String js = JsToUtils.androidToJs("1", "扫码信息获取失败", "");
                                    JsToUtils.loadJSWithParam(mWebview, callback, js);
                                }
                            }
                        });


                    }
                }
            } else {
                // The picked file comes back as a FileInfo; its size is checked against the page's
                // maxSize before it is encoded.
                if (requestCode == RequestConfiger.Choose_File_REQUEST_CODE) {
                    if (data != null) {
                        FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");


                        String filepath = fileInfo.getFileLocalPath();
                        File file = new File(filepath);

                        if (RequestConfiger.jsToBean.getParamObj().getMaxSize() != null) {

                            // maxSize is a string holding whole megabytes and must parse as an
                            // int.
                            int max = Integer.parseInt(RequestConfiger.jsToBean.getParamObj().getMaxSize());

                            long length = file.length();
                            // Bytes to megabytes: 3,145,728 bytes gives 3.0, which fails against
                            // maxSize "2", while a file of exactly the limit passes because the
                            // test is strictly greater.
                            double flength = length / 1024.0 / 1024.0;
                            MyLog.e("===========maxSize=========:" + max);
                            MyLog.e("===========flength=========:" + flength);
                            if (flength > max) {
                                String str = JsToUtils.androidToJs("1", "文件超出大小限制，应小于" + max + "M", "");
                                JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), str);
                                return;
                            }

                        }


                        // Converts the file into the page's JSON payload together with the annex
                        // parameter; success passes that string through unchanged, and failure
                        // wraps the error text under code "1".
                        AsyncTaskUtils.fileToJsString(null, fileInfo.getFileLocalPath(), file.getName(), JsToUtils.getFileType(file.getName()), RequestConfiger.jsToBean.getParamObj().getAnnex(), new AsyncTaskUtils.GetBase64String() {
                            @Override
                            public void getResult(boolean flag, String mterialBase64) {
                                if (flag) {
                                    JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), mterialBase64);
                                } else {
                                    String str = JsToUtils.androidToJs("1", mterialBase64, "");
                                    JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), str);

                                }
                            }
                        });


                    } else {
                        // A null intent means the user left the file chooser; the page gets code
                        // "1".
                        String str = JsToUtils.androidToJs("1", "退出文件选择", "");
                        JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), str);
                    }

                } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ || requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD) {//证购仕四连拍
                    // Four-shot capture: success with isStopBack goes to pauseCallBack, otherwise
                    // to getStampPhotoCallback; photoMore is reset after either outcome. A null
                    // intent sends nothing.
                    if (data != null) {
                        boolean result = data.getBooleanExtra("result", false);
                        boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                        if (result) {

                            if (isStopBack) {
                                String str = JsToUtils.androidToJs("0", "success", "");
                                JsToUtils.loadJSWithParam(mWebview, "pauseCallBack", str);
                            } else {
                                String str = JsToUtils.androidToJs("0", "success", "");
                                JsToUtils.loadJSWithParam(mWebview, "getStampPhotoCallback", str);
                            }
                            RequestConfiger.photoMore = "";
                        } else {
                            String str = JsToUtils.androidToJs("1", "照片获取异常", "");
                            JsToUtils.loadJSWithParam(mWebview, "getStampPhotoCallback", str);
                            RequestConfiger.photoMore = "";
                        }


                    }
                } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD) {//证购仕四连拍补拍
                    // Supplementary shot: success is code "0", and anything else is reported as
                    // code "100" (cancel) on pickupPhotographyCallback.
                    if (data != null) {
                        boolean result = data.getBooleanExtra("result", false);
                        if (result) {
                            String str = JsToUtils.androidToJs("0", "success", "");
                            JsToUtils.loadJSWithParam(mWebview, "pickupPhotographyCallback", str);
                        } else {
                            String str = JsToUtils.androidToJs("100", "取消补拍", "");
                            JsToUtils.loadJSWithParam(mWebview, "pickupPhotographyCallback", str);
                        }
                    }
                } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom) {
                    if (data != null) {
                        boolean result = data.getBooleanExtra("result", false);
                        boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                        if (result) {
                            String str = JsToUtils.androidToJs("0", "success", "");

                            MyLog.e("getStampPlatformPhotoCallback:" + str);
                            // In this platform variant a paused capture keeps
                            // RequestConfiger.photoMore; it is only reset after a normal success
                            // or a failure.
                            if (isStopBack) {
                                JsToUtils.loadJSWithParam(mWebview, "pauseCallBack", str);

                            } else {

                                JsToUtils.loadJSWithParam(mWebview, "getStampPlatformPhotoCallback", str);
                                RequestConfiger.photoMore = "";
                            }
                        } else {
                            String str = JsToUtils.androidToJs("1", "照片获取异常", "");
                            JsToUtils.loadJSWithParam(mWebview, "getStampPlatformPhotoCallback", str);
                            RequestConfiger.photoMore = "";
                        }
                    }
                } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE) {//证劵仕四连拍
                    if (data != null) {
                        boolean result = data.getBooleanExtra("result", false);
                        if (result) {

                            // The accumulated photoMore string is itself the payload passed to the
                            // page's callback, so it is read before it is cleared.
                            JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), RequestConfiger.photoMore);
                            RequestConfiger.photoMore = "";

                        } else {
                            String str = JsToUtils.androidToJs("1", "照片获取异常", "");
                            JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), str);
                            RequestConfiger.photoMore = "";
                        }
                    } else {
                        String str = JsToUtils.androidToJs("1", "退出拍照/相册", "");
                        JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), str);
                    }
                } else if (requestCode == RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe) {
                    // Same result handling as the four-shot capture above, under a different
                    // request code.
                    if (data != null) {
                        boolean result = data.getBooleanExtra("result", false);
                        boolean isStopBack = data.getBooleanExtra("isStopBack", false);
                        if (result) {


                            if (isStopBack) {
                                String str = JsToUtils.androidToJs("0", "success", "");
                                JsToUtils.loadJSWithParam(mWebview, "pauseCallBack", str);
                            } else {
                                String str = JsToUtils.androidToJs("0", "success", "");
                                JsToUtils.loadJSWithParam(mWebview, "getStampPhotoCallback", str);
                            }
                            RequestConfiger.photoMore = "";


                        } else {
                            String str = JsToUtils.androidToJs("1", "照片获取异常", "");
                            JsToUtils.loadJSWithParam(mWebview, "getStampPhotoCallback", str);
                            RequestConfiger.photoMore = "";
                        }
                    }
                } else if (requestCode == RequestConfiger.Lock_Setting_REQUEST_CODE) {//手势密码
                    if (data != null) {
                        boolean result = data.getBooleanExtra("Flag", false);
                        String Device_Id = DeviceIdUtils.getDeviceID(this);

                        // A gesture password is only reported when the lock screen returned Flag
                        // true and a non-empty device ID is available; otherwise the page gets
                        // code "1".
                        if (!result || InfoUtils.checkEmpty(Device_Id)) {

                            String str = JsToUtils.androidToJs("1", "手势密码设置异常", "");
                            JsToUtils.loadJSWithParam(mWebview, "setGestureCallBack", str);
                        } else {

                            // The lock screen's "data" extra is sent unchanged as the gesture
                            // password, paired with the device ID.
                            String data_output = data.getStringExtra("data");

                            LockDataBean lockDataBean = new LockDataBean();
                            lockDataBean.setGesturePassword(data_output);
                            lockDataBean.setFacilityId(Device_Id);


                            String str = JsToUtils.JSONCallback("0", "设置手势密码", lockDataBean);
                            JsToUtils.loadJSWithParam(mWebview, "setGestureCallBack", str);
                        }
                    } else {
                        // A null intent means the user left the gesture screen without finishing.
                        String str = JsToUtils.androidToJs("1", "退出手势密码设置", "");
                        JsToUtils.loadJSWithParam(mWebview, "setGestureCallBack", str);
                    }
                }


            }
        }


    }

    /**
     * Name of the JavaScript function given to the last onQrCode call; scan results are sent
     * there.
     */
    public String callback;

    /**
     * 解析照片，进行照片旋转
     *
     * @param photofile
     */

    private void toParsingPhoto(String photofile, boolean isDelet) {
        // mkdirs creates a directory named ".nomedia" under the camera path, and the compressed
        // output goes into it.
        File file = new File(Constants.cameraPath, ".nomedia");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Luban leaves images below 2048 KB as they are. The filter keeps empty paths and .gif
        // files out of compression, and the listener receives the resulting file either way.
        Luban.with(this)
                .load(photofile)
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
                        // onStart runs before compression; the waiting dialog is shown only if it
                        // has been created.
                        if (loadingView != null)
                            loadingView.show();
                    }


                    @Override
                    public void onSuccess(int code, final File file) {
                        //压缩成功后调用，返回压缩后的图片文件
                        if (RequestConfiger.jsToBean.getParamObj() != null && !InfoUtils.checkEmpty(RequestConfiger.jsToBean.getParamObj().getType()) && RequestConfiger.jsToBean.getParamObj().getType().equals("1")) {
                            //镜像旋转
                            AsyncTaskUtils.toMirrorRotation(true);
                        }


                        // Both flags are set on AsyncTaskUtils before fileToBase runs, so that
                        // call sees whether the original file should be deleted and, for type "1",
                        // that a mirror rotation is wanted.
                        if (isDelet) {
                            AsyncTaskUtils.isDeleteFile(true, new File(photofile));
                        } else {
                            AsyncTaskUtils.isDeleteFile(false, null);
                        }
                        AsyncTaskUtils.fileToBase(loadingView, file, new AsyncTaskUtils.GetBase64String() {
                            @Override
                            public void getResult(boolean flag, String mterialBase64) {
                                if (flag) {
                                    // The extension is everything after the first dot: "IMG_1.jpg"
                                    // gives "jpg", but "a.b.jpg" gives "b.jpg".
                                    AsyncTaskUtils.toJsString(loadingView, new AndroidToJsListBean.DataBean(1, file.getName().substring(file.getName().indexOf(".") + 1), file.getName(), mterialBase64), new AsyncTaskUtils.GetBase64String() {
                                        @Override
                                        public void getResult(boolean flag, String mterialBase64) {
                                            if (flag) {
                                                // Only output written under the .nomedia directory
                                                // is deleted after the payload is built; an original
                                                // file passed through without compression is left in
                                                // place.
                                                if (file.getAbsolutePath().contains(".nomedia")) {
                                                    FileSaveTools.deleteDir(file);
                                                }
                                                JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), mterialBase64);
                                            } else {
                                                String js = JsToUtils.androidToJs("1", mterialBase64, "");
                                                JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), js);
                                            }
                                        }
                                    });
                                } else {
                                    String js = JsToUtils.androidToJs("1", mterialBase64, "");
                                    Log.i("hexy", js);
                                    JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), js);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, Throwable e) {
                        // On a compression error the waiting dialog is closed and the exception
                        // message goes to the page under code "1".
                        loadingView.dismiss();
                        String js = JsToUtils.androidToJs("1", e.getMessage(), "");
                        Log.i("hexy", js);
                        JsToUtils.loadJSWithParam(mWebview, RequestConfiger.jsToBean.getCallback(), js);
                    }
                }).launch();
    }


    /**
     * Saved by onShowFileChooser for the face SDK and read by enterOldModeFaceVerify on the
     * API-21-and-above path.
     */
    private ValueCallback<Uri[]> filePathCallback;//腾讯云

    private WebChromeClient.FileChooserParams fileChooserParams;//腾讯云

    @Override
    protected void onDestroy() {

        // Receivers are released and the WebView cache cleared before the process is ended below.
        destroyScanReceiver();

        if (null != mWebview) {
            BaseTool.clearCache(mWebview);
        }
        MyLog.e("==============onDestroy==============");

        // Destroying this activity ends the whole app process rather than only this screen.
        android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();

        System.exit(0);
    }

    private void destroyScanReceiver() {

        // Each receiver is set to null after it is unregistered, so a second call skips it.
        try {
            if (bleBroadcastReceiver != null) {
                unregisterReceiver(bleBroadcastReceiver);
                bleBroadcastReceiver = null;
            }
            if (zgjBroadcastReceiver != null) {
                unregisterReceiver(zgjBroadcastReceiver);
                zgjBroadcastReceiver = null;
            }

            if (otherBroadcastReceiver != null) {
                unregisterReceiver(otherBroadcastReceiver);
                otherBroadcastReceiver = null;
            }

            if (scanBroadcastReceiver != null) {
                AZTScanningInterface.scanCallbackDestory(this, scanBroadcastReceiver);
                scanBroadcastReceiver = null;
            }
            if (netBroadcastReceiver != null) {


                unregisterReceiver(netBroadcastReceiver);
                netBroadcastReceiver = null;

            }


        } catch (IllegalArgumentException e) {
            // Only the "Receiver not registered" failure is swallowed, with the listed fields
            // cleared; any other IllegalArgumentException is thrown again.
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
                scanBroadcastReceiver = null;
                zgjBroadcastReceiver = null;

                otherBroadcastReceiver = null;
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }


    /**
     * Built once and made non-cancelable, so only progressDialogDismiss closes it.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {


            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false); //设置点击进度对话框外的区域对话框禁止消失
            mProgressDialog.setMessage("请稍后..."); //设置进度条的提示信息
        }
    }


    public void progressDialogDismiss() {
        // Skips dismissing while the activity is finishing, as well as when the dialog is missing
        // or already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
            MyLog.e("progressDialogDismiss...");
        }
    }

    private void progressDialogShow() {
        initProgressDialog();


        // Repeated "show" broadcasts do not stack; an already visible dialog is left alone.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {


            mProgressDialog.show();


            MyLog.e("progressDialogShow...");
        }
    }

    private void initBroadCastReceiver() {
        // All three receivers are registered as not exported, so only broadcasts from inside this
        // app reach them.
        bleBroadcastReceiver = new BLEConncastReceiver();
        IntentFilter bleFilter = new IntentFilter();
        bleFilter.addAction(RequestConfiger.BLE_BroadcastReceiver);
        ContextCompat.registerReceiver(this, bleBroadcastReceiver, bleFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        zgjBroadcastReceiver = new ZGJBroadcastReceiver();
        //创建IntentFilter对象
        IntentFilter zgjFilter = new IntentFilter();
        //注册广播，接收Action为RequestConfiger.ZGJ_BroadcastReceiver的广播
        zgjFilter.addAction(RequestConfiger.ZGJ_BroadcastReceiver);
        ContextCompat.registerReceiver(this, zgjBroadcastReceiver, zgjFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        otherBroadcastReceiver = new OtherBroadcastReceiver();
        IntentFilter otherFilter = new IntentFilter();
        otherFilter.addAction(RequestConfiger.Other_BroadcastReceiver);
        ContextCompat.registerReceiver(this, otherBroadcastReceiver, otherFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * 证购仕4.接口返回
     *
     * @return
     */
    private String getReturnJs(boolean bool, String message) {
        // Maps success to code "0" and failure to "1" with an empty data bean: (false, "stopped")
        // gives code "1" with message "stopped".
        String str;
        if (bool) {
            str = "0";
        } else {
            str = "1";
        }
        String js = JsToUtils.androidToJsBean(str, message, new AndroidToJsListBean.DataBean());


        return js;
    }

    public void goBack() {
        // Back steps through the WebView's history first and finishes the activity only when there
        // is none left.
        if (mWebview.canGoBack()) { //按返回键操作并且能回退网页
            mWebview.goBack(); //后退
        } else {//按返回键操作并且不能回退网页
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through goBack so that in-page navigation is undone before the
        // activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();


        // A one-shot flag: when set, stopping marks the activity active and clears the flag, so
        // the next stop behaves normally.
        if (RequestConfiger.noCheckLock) {
            setIsActive(true);
            RequestConfiger.noCheckLock = false;
        }
    }

    private boolean isPlatform;


    private void checkLock() {
    }

    /**
     * Returns the activity itself for APIs that need an Activity, such as RxPermissions and
     * Matisse.
     */
    public Activity getActivity() {
        return this;
    }


    /**
     * 个推接收
     */
    public class OtherBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing other_flag_type defaults to 0, which is the gesture-check path.
            int flag_type = intent.getIntExtra("other_flag_type", 0);
            boolean flag = intent.getBooleanExtra("other_flag", false);

            if (flag_type == 0) {

                String js = null;
                // On success the sender's message is passed through as the payload; on failure a
                // code "1" error is built here.
                if (flag) {
                    js = intent.getStringExtra("other_flag_message");
                } else {
                    js = JsToUtils.androidToJs("1", "手势密码校验错误", "");
                }
                JsToUtils.loadJSWithParam(mWebview, "checkGesturePasswordCallBack", js);
            } else if (flag_type == 1) {
                String js = JsToUtils.androidToJs("0", "", "");
                JsToUtils.loadJSWithParam(mWebview, "userNameLoginCallBack", js);

            } else if (flag_type == -1) {

                MyLog.e("个推发送消息:" + intent.getStringExtra("other_flag_message"));
            } else if (flag_type == 2) {
                // Types 2 and 66 pass the other_message extra through unchanged to their page
                // callbacks; type -1 only logs, and unknown types are ignored.
                String js = intent.getStringExtra("other_message");
                JsToUtils.loadJSWithParam(mWebview, "NoticeCallBack", js);
            } else if (flag_type == 66) {
                String js = intent.getStringExtra("other_message");
                JsToUtils.loadJSWithParam(mWebview, "documentPhotoCallback", js);
            }
        }
    }

    /**
     * 证购接收
     */
    public class ZGJBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // The string extras are checked in a fixed order and the first non-empty one wins:
            // LOGIN, imagePath, cameraExit, loginType, then dialog. Each returns before the seal
            // results below are read.
            if (!StringUtils.isEmpty(intent.getStringExtra("LOGIN"))) {
                String message = intent.getStringExtra("LOGIN");

                jsBean.sendCallback1("1", message, "authLoginAppCallback");

                return;
            }

            if (!StringUtils.isEmpty(intent.getStringExtra("imagePath"))) {
                String imagePath = intent.getStringExtra("imagePath");
                MyLog.e("============KEY_IMAGE_PATH=============");
                jsBean.sendPhoto(imagePath);


                return;
            }
            if (!StringUtils.isEmpty(intent.getStringExtra("cameraExit"))) {

                MyLog.e("============cameraExit=============");
                jsBean.endTakePhotoCallback();
                return;
            }

            if (!StringUtils.isEmpty(intent.getStringExtra("loginType"))) {

                jsBean.loginCallback(intent.getStringExtra("data"), intent.getStringExtra("type"));
                return;
            }

            String dgStatus = intent.getStringExtra("dialog");


            MyLog.e("dgStatus:" + dgStatus);


            // "1" hides the progress dialog and any other non-empty value shows it.
            if (!StringUtils.isEmpty(dgStatus)) {
                if (dgStatus.equals("1")) {

                    progressDialogDismiss();


                } else {


                    progressDialogShow();


                }

                return;
            }


            //证购仕返回定义
            int flag_type = intent.getIntExtra("ZGJ_flag_type", 0);//接口类型
            boolean flag = intent.getBooleanExtra("ZGJ_flag", false);//接口返回类型

            // A missing ZGJ_flag_type defaults to 0, so an intent with none of the extras above is
            // treated as a stamp result.
            if (flag_type == 0) {
                String flag_message = intent.getStringExtra("ZGJ_flag_mesaage");
                String js = getReturnJs(flag, flag_message);
                MyLog.e("====盖章:" + js);
                JsToUtils.loadJSWithParam(mWebview, "stampCallback", js);
            } else if (flag_type == 1) {


                // Types 1, 11, 3, 4 and 5 only notify the page on success; types 0 and 2 report
                // success and failure.
                if (flag) {
                    String js = JsToUtils.androidToJs("0", "success", intent.getStringExtra("ZGJ_Data"));


                    JsToUtils.loadJSWithParam(mWebview, "stampBeforeCallback", js);
                }


            } else if (flag_type == 11) {//这个是获取印章总次数和次数剩余
                // The usage counts default to 0 when absent and are sent with type "2" on
                // longRangeCallback.
                if (flag) {
                    int allUsedTimes = intent.getIntExtra("allUsedTimes", 0);
                    int batchUsedTimes = intent.getIntExtra("batchTime", 0);
                    AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                    dataBean.setType("2");
                    dataBean.setAllUsedTimes(allUsedTimes);
                    dataBean.setBatchUsedTimes(batchUsedTimes);

                    String js = JsToUtils.androidToJs("0", "success", dataBean);
                    JsToUtils.loadJSWithParam(mWebview, "longRangeCallback", js);
                }

            } else if (flag_type == 2) {

                String flag_message = intent.getStringExtra("ZGJ_flag_mesaage");

                if (flag) {
                    String js = getReturnJs(true, flag_message);
                    MyLog.e("====印控台盖章成功:" + js);
                    JsToUtils.loadJSWithParam(mWebview, getPlatformCallback(), js);
                } else {
                    String js = getReturnJs(false, flag_message);
                    MyLog.e("=============印控台终止用印================：" + js);

                    JsToUtils.loadJSWithParam(mWebview, getPlatformCallback(), js);
                }

            } else if (flag_type == 3) {
                if (flag) {


                    // Types 3, 4 and 5 send the shared RequestConfiger.photoOneMore payload to
                    // different callbacks and leave it as it is.
                    JsToUtils.loadJSWithParam(mWebview, "photoCallBack", RequestConfiger.photoOneMore);

                }
            } else if (flag_type == 4) {

                if (flag) {

                    JsToUtils.loadJSWithParam(mWebview, "mobilePhotoCallBack", RequestConfiger.photoOneMore);

                }
            } else if (flag_type == 5) {

                if (flag) {

                    MyLog.e("====手机，印控台已上传后台后传照片数据:" + RequestConfiger.photoOneMore);


                    JsToUtils.loadJSWithParam(mWebview, getThumbnailCallBack(), RequestConfiger.photoOneMore);
                }
            }

        }

    }

    /**
     * Fixed callback names, exposed as methods so the seal result handlers and other code share
     * the same strings.
     */
    public String getPlatformCallback() {
        return "platformCallback";
    }

    public String getThumbnailCallBack() {
        return "thumbnailCallBack";
    }



    /**
     * 蓝牙接口
     */
    public class BLEConncastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Only intents with the Bluetooth action are handled, and getAction is assumed
                // non-null.
                if (intent.getAction().equals(RequestConfiger.BLE_BroadcastReceiver)) {

                    // A missing flag_type defaults to 0, which asks the bridge to connect; types
                    // without a case are ignored.
                    int flag_type = intent.getIntExtra("flag_type", 0);//接口类型
                    switch (flag_type) {
                        case 0://蓝牙连接
                            jsBean.connectBLE();
                            break;
                        case 1://蓝牙锁章
                            jsBean.sendCallbackMethods("0", "锁章成功", "", "lockSealCallback");
                            break;
                        case 2://蓝牙读取用户信息
                            jsBean.EbatvalCallback(intent.getStringExtra("data"));
                            break;
                        case 3://蓝牙端口断开
                            jsBean.uninDeivice();
                            break;
                        default://其他
                            break;
                    }

                }
            }
        }

    }

    /**
     * WebView 的 WebChromeClient
     */
    public class MyChromeWebClient extends WebChromeClient {

        /**
         * JavaScript confirm and alert are answered at once with no UI, so confirm() on the page
         * always returns true.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            MyLog.e("============onJsConfirm===========");
            result.confirm();
            return true;

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            MyLog.e("============onJsAlert===========");

            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Reaching 100 hides the splash image as well as the progress bar; nothing here shows
            // the splash again.
            if (newProgress == 100) {

                loadImg.setVisibility(View.GONE);

                webBar.setVisibility(View.GONE);
            } else {
                webBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);

        }


        /**
         * Latest web permission request from the page; enterTrtcFaceVerify and the origin checks
         * read it.
         */
        private PermissionRequest request;

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
            MyLog.d("===========onPermissionRequestCanceled " + request.toString());

        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            MyLog.d("===========onPermissionRequest " + request.getOrigin().toString());
            this.request = request;
            // Camera, microphone and storage must all be granted. The face SDK's own page is then
            // handled by enterTrtcFaceVerify; on API above 21 any other origin gets every resource
            // it asked for, granted on the UI thread.
            requestRxPermissions(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        // 先判断腾讯云
                        if (isTencentFace()) {//使用的腾讯云
                            enterTrtcFaceVerify();
                        } else if (Build.VERSION.SDK_INT > 21) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    request.grant(request.getResources());
                                }
                            });
                        }
                    } else {
                        // On refusal only a toast is shown; the web request is neither granted nor
                        // denied here.
                        ToastUtil.show(LoadAppActivity.this, "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                    }
                }
            }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        /**
         * True only when a request is held and its origin contains a fixed domain; for such
         * origins the chooser methods do not open the photo picker.
         */
        private boolean isMegviiFace() {
            return request != null && request.getOrigin() != null && this.request.getOrigin().toString().contains("megvii.com");
        }

        /**
         * Assumes request is set, which holds when called from onPermissionRequest after the
         * assignment above.
         */
        private boolean isTencentFace() {
            return request.getOrigin() != null && WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(request.getOrigin().toString());
        }

        // Android版本小于4.4走的是这个方法
        public void openFileChooser(ValueCallback callback, String capture) {
            // The raw callback is stored in the same field as the Uri[] chooser, so onResume
            // treats it the same way.
            uploadMessageAboveL = callback;
            isPhoto = false;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            MyLog.d("WebViewActivity openFileChooser-------");
            LoadAppActivity.this.uploadMsg = uploadMsg;
            LoadAppActivity.this.acceptType = acceptType;
            // The face SDK decides from the accept type alone whether this chooser is its
            // recording step; if so, the below-API-21 recording path runs.
            if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(null, null, acceptType)) {
                requestCameraAndSomePermissions(true);
            } else if (!isMegviiFace()) {
                isPhoto = false;
                selectPhoto();

            }

        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            MyLog.d("-------WebViewActivity 、 onShowFileChooser-------：" + webView.getUrl());
            // For the face SDK's chooser, the callback and params are saved for
            // enterOldModeFaceVerify; other choosers open the photo picker unless the origin
            // matches isMegviiFace.
            if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(webView, fileChooserParams, null)) {
                LoadAppActivity.this.filePathCallback = filePathCallback;
                LoadAppActivity.this.fileChooserParams = fileChooserParams;
                requestCameraAndSomePermissions(false);
            } else if (!isMegviiFace()) {
                uploadMessageAboveL = filePathCallback;
                isPhoto = false;
                selectPhoto();
            }
            // Always returns true, so the WebView waits for this activity to answer the callback
            // rather than using its own chooser.
            return true;
        }

        public void enterTrtcFaceVerify() {
            //进入腾讯云人脸核身
            MyLog.d("enterTrtcFaceVerify");
            // On API 21 or lower nothing happens; above that, a held request with an origin gets
            // all its resources granted.
            if (Build.VERSION.SDK_INT > 21) {
                if (request != null && request.getOrigin() != null) {
                    if (request != null) {
                        request.grant(request.getResources());
                        PermissionRequest request = this.request;
                        request.getOrigin();

                    }
                } else if (request == null) {
                    // With no pending request, the WebView steps back one page if it can.
                    if (mWebview != null && mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                }
            }
        }


    }


}
