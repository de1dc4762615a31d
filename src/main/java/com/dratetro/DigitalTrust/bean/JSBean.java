package com.dratetro.DigitalTrust.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.tools.ToastTool;
import com.zenrilio.ScanUIData;
import com.ble.utils.ToastUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.callback.call.BleNotifyDataCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.BaseTool;
import com.dratetro.DigitalTrust.Common;
import com.dratetro.DigitalTrust.R;
import com.dratetro.DigitalTrust.activity.BaseActivity;
import com.dratetro.DigitalTrust.activity.LoadAppActivity;
import com.dratetro.DigitalTrust.activity.MyCameraActivity;
import com.dratetro.DigitalTrust.activity.PdfActivity;
import com.dratetro.DigitalTrust.activity.lock.LockSetupActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraAddPhotoActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraAutoBaiheActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraAutoPlatformActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraAutoPlatformAddActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraHlsdActivity;
import com.dratetro.DigitalTrust.activity.sign.CameraZgjActivity;
import com.dratetro.DigitalTrust.app.SendManager;
import com.dratetro.DigitalTrust.app.WisConfg;
import com.dratetro.DigitalTrust.app.WisdomApplication;
import com.dratetro.DigitalTrust.constant.PortableHelper;
import com.dratetro.DigitalTrust.data.AuthCodeData;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.doc.DocActivity;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;
import com.dratetro.DigitalTrust.login.LoginManager;
import com.dratetro.DigitalTrust.qunjie.ObserverManager;
import com.dratetro.DigitalTrust.utils.AsyncTaskUtils;
import com.dratetro.DigitalTrust.utils.CountdownTimeUtils;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;
import com.dratetro.DigitalTrust.utils.InfoUtils;
import com.dratetro.DigitalTrust.utils.JsToUtils;
import com.dratetro.DigitalTrust.utils.MyLocationUtils;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.NetUtils;
import com.dratetro.DigitalTrust.utils.StringUtils;
import com.dratetro.DigitalTrust.utils.TimeUtils;
import com.dratetro.DigitalTrust.utils.Utils;
import com.dratetro.DigitalTrust.utils.VersionTool;
import com.dratetro.DigitalTrust.utils.WisdomSharedPreferencesTools;
import com.dratetro.DigitalTrust.utils.YxdManager;
import com.dratetro.DigitalTrust.utils.update.UpdateUtil;
import com.dratetro.DigitalTrust.utils.update.UpdaterHelper;
import com.dratetro.DigitalTrust.zhiyin.AztZhiyinInterface;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseAlarmData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseCheckData;
import com.dratetro.DigitalTrust.zhiyin.api.ResponseUploadStampData;
import com.dratetro.DigitalTrust.zhiyin.api.ZYSmartSealDevice;
import com.dratetro.DigitalTrust.zhiyin.callback.CheckSealSecret;
import com.dratetro.DigitalTrust.zhiyin.callback.ConnectionState;
import com.dratetro.DigitalTrust.zhiyin.callback.GetLocalTime;
import com.dratetro.DigitalTrust.zhiyin.callback.ScanBluetoothResult;
import com.dratetro.DigitalTrust.zhiyin.callback.StampControl;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class JSBean {
    /**
     * Host activity, used for permission requests, starting screens, broadcasts and runOnUiThread.
     */
    private LoadAppActivity ac;
    private WebView wv;
    /**
     * Last parsed update response. It is written in initUpdate's result callback and read later
     * inside the runnable posted to the WebView.
     */
    private UpdateBean up = null;
    /**
     * Time in milliseconds of the last accepted getGPS or sealAndPhoto request. Both debounces
     * share this field, so a GPS request can hold back a seal-and-photo request for two seconds
     * and the reverse. It is separate from the startTime() watchdog method.
     */
    long startTime = 0;

    /**
     * This constructor leaves mQrCodeRalllback null, so a scan request sends nothing onward from
     * an instance built this way.
     */
    public JSBean(LoadAppActivity ac, WebView wv) {
        this.ac = ac;
        this.wv = wv;
    }


    /**
     * Kept so showPremissDialog can dismiss an earlier dialog before it shows a new one.
     */
    private AlertDialog premissdialog;

    /**
     * Answers ipConfigCallback with the stored ipConfig value, or with a built-in login page
     * address when the stored value is empty.
     */
    @JavascriptInterface
    public void getIpConfig() {
        String ipconfig = WisdomSharedPreferencesTools.getStorage(ac, "ipConfig");

        if (ipconfig.isEmpty()) {
            JsToUtils.loadJSWithParam(wv, "ipConfigCallback", "http://203.0.113.10:8999/app/#/pages/login/login");
        } else {
            JsToUtils.loadJSWithParam(wv, "ipConfigCallback", ipconfig);
        }
    }

    /**
     * Refreshes global state from the request JSToNative has just stored. deviceCode is recomputed
     * every time, and isQunjie and IS_SHU are copied from the request. Most device branches test
     * RequestConfiger.isQunjie first, so this must run before the dispatch switch.
     */
    private void initTypeAll(){
        RequestConfiger.deviceCode = WisConfg.getDeviceCode(ac);

        if(RequestConfiger.jsToBean !=null){
            RequestConfiger.isQunjie  =RequestConfiger.jsToBean.isQunjie();
        }

        if (RequestConfiger.jsToBean != null) {
            RequestConfiger.IS_SHU =RequestConfiger.jsToBean.isShuZi();
        }
    }

    // 登录成功回调
    public void loginCallback(String code,String userAccount) {
        // Wraps the login code and account in a LoginBean and sends them to authLoginAppCallback
        // with type "0". The call is posted to the UI thread, so callers on other threads can use
        // it.
        LoginBean data = new LoginBean(code, userAccount);
        sendCallback("0", "success", data, "authLoginAppCallback");

    }

    /**
     * Builds the reply with JsToUtils.JSONCallback from a type, a message and any data object,
     * then calls the named JS function. The JSON is built inside the runnable, so data is
     * serialized when the post runs, not when this method is called.
     */
    private <T> void sendCallback(String type, String msg, T data, String callbackName) {

        wv.post(new Runnable() {
            @Override
            public void run() {
                String json = JsToUtils.JSONCallback(type, msg, data);
                JsToUtils.loadJSWithParam(wv, callbackName, json);
            }
        });
    }

    /**
     * Registers the SDK with the app id, secret and server before starting authCodeSign with the
     * request's parameters. Success answers pushCertCallback with the AuthCodeData; failure
     * answers authCodeSignCallback with code "1", the message and null data.
     */
    private void gotoAuth(JsToBean jsToBean) {
        YxdSDKManager.getInstance().registerWithAppKey(Common.appId, Common.appSecret, Common.serverUrl);
        YxdManager.getInstance().authCodeSign(ac, jsToBean.getParamObj(), new YxdManager.AZTDataListener() {
            @Override
            public void onCallSuccess(AuthCodeData data) {
                sendCallback("0", "success", data, "pushCertCallback");
            }

            @Override
            public void onCallFail(String message) {
                sendCallback("1", message, null, "authCodeSignCallback");
            }
        });

    }

    /**
     * Broadcasts on ZGJ_BroadcastReceiver with ZGJ_flag true, ZGJ_flag_type 0 and the given text
     * under ZGJ_flag_mesaage. feifaZgj and qfError send the same extras with the flag set to
     * false.
     */
    private void sendZGJBroadcastReceiver(String sc) {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", true);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", sc);
        ac.sendBroadcast(intent);
    }

    /**
     * Selects the branch openBle runs. JSToNative sets it through getBlue to 0, 1, -1, 2 or 3.
     */
    private int type;

    /**
     * Main entry from the page. A request that fails to parse, or has no methods value, is dropped
     * with no reply. Otherwise the request replaces RequestConfiger.jsToBean before initTypeAll
     * and the switch run, so every helper that reads the global request sees this one. A method
     * name not listed in the switch does nothing.
     */
    @JavascriptInterface
    public void JSToNative(String params) {
        KLog.json(">>", "JSToNative:" + params);

        JsToBean json2Bean = GsonHelper.getInstance().json2Bean(params, JsToBean.class);
        if (json2Bean == null || json2Bean.getMethods() == null) {
            return;
        }
        // Stored globally before dispatch. Asynchronous replies that read the global request later
        // use whichever request arrived last, not necessarily this one.
        RequestConfiger.jsToBean = json2Bean;
        initTypeAll();

        switch (json2Bean.getMethods()) {
            // The int passed to getPhoto becomes cameraType for ac.gotoPhoto: 0 for getCamera, 1
            // for getAlbum and 3 for documentPhoto.
            case "getCamera":
                getPhoto(json2Bean, 0);
                break;
            case "getFile":
                getFile(json2Bean);
                break;
            case "pickupPhotography":
                // Platforms 1 and 2 open different add-photo screens under the same request code.
                // Any other platform value opens nothing and sends no reply.
                if (BaseSetting.widsomSeal_App_platform == 1) {
                    CameraAddPhotoActivity.startMe(ac,RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD);
                }else if(BaseSetting.widsomSeal_App_platform == 2) {
                    CameraAutoPlatformAddActivity.startMe(ac,RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_ADD);
                }
                break;
            case "documentPhoto":
                getPhoto(json2Bean, 3);
                break;
            case "getAlbum":
                getPhoto(json2Bean, 1);
                break;
            // getBlue stores the int in type, and openBle runs the matching branch once
            // permissions are granted.
            case "bluetoothSearch":
                getBlue(json2Bean, 0);
                break;
            case "bluetoothLink":
                getBlue(json2Bean, 1);
                break;
            case "bluetoothStopSearch":
                getBlue(json2Bean, -1);
                break;
            case "disconnectBluetooth":
                closeBLES(json2Bean);
                break;
            case "getElectricity":
                getBLEbatval();
                break;
            // zgjControl selectors used here: 0 link, -1 disconnect, 1 stretch, 2 anastole, 3 test
            // stamp, 4 stamp, 5 rename and 6 platform, matching the case labels.
            case "linkLefty":
                zgjControl(json2Bean, 0);
                break;
            case "unlockPrint":
                getBlue(json2Bean, 2);
                break;
            case "sealAndPhoto":
                getBlue(json2Bean, 3);
                break;
            case "lockSeal":
                lockDervice();
                break;
            case "uninstallSeal":
                takeDervice();
                break;
            case "disconnectLefty":
                zgjControl(json2Bean, -1);
                break;
            case "stretchSealMode":
                zgjControl(json2Bean, 1);
                break;
            case "anastoleSealMode":
                zgjControl(json2Bean, 2);
                break;
            case "platform":
            case "autoPlatform":
                zgjControl(json2Bean, 6);
                break;
            case "testStamp":
                zgjControl(json2Bean, 3);
                break;
            case "stamp":
                zgjControl(json2Bean, 4);
                break;
            case "takePhoto":
                MyCameraActivity.startMe(ac, json2Bean.getParamObj());
                break;
            case "scan":
                scanManager(json2Bean);
                break;
            case "modifySealName":
                zgjControl(json2Bean, 5);
                break;
            case "viewFile":
                viewPDFFile(json2Bean);
                break;
            case "onSeal":
                onSeal(json2Bean);
                break;
            case "updateSealCount":
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
                intent.putExtra("ZGJ_function_sign_flag", json2Bean.getParamObj().getSuccess());
                ac.sendBroadcast(intent);
                break;
            // Uses the same action and extra key as updateSealCount, but prefixes "1" to the
            // result. A result of "0" therefore arrives as "10", while updateSealCount passes its
            // success value through unchanged.
            case "remoteResult":
                Intent intent1 = new Intent();
                intent1.setAction(RequestConfiger.ZGJ_TO_Sign_BroadcastReceiver);
                intent1.putExtra("ZGJ_function_sign_flag", "1"+json2Bean.getParamObj().getResult());
                ac.sendBroadcast(intent1);
                break;
            case "getGPS":
                // A location request is accepted only when at least 2000 ms have passed since
                // startTime. With startTime at 0, the first request passes. A rejected tap is
                // answered on the current callback and does not move startTime.
                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime >= 2000) {
                    startTime = currentTime;
                    getLocation(json2Bean);
                } else {
                    JSBean.this.sendCallback("1", "请勿多次点击", "");
                }

                break;
            case "detectionDevice":
                // Reports the platform number as a string, for example "2" for platform 2.
                sendCallbackMethods("0", "success", ""+BaseSetting.widsomSeal_App_platform, "detectionDeviceCallback");
                break;
            case "getDeviceInformation":
                // RxPermissions delivers true only when every requested permission is granted.
                RxPermissions.getInstance(ac).request("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN").subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {

                            // The enable-Bluetooth prompt is launched but its answer is not
                            // awaited; the ID is read right after. If the ID comes back empty, the
                            // error reply asks the user to turn Bluetooth on. The ID is also
                            // stored on the application object before the check.
                            Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
                            try {
                                String blueDeviceID = DeviceIdUtils.getBlueDeviceID(ac);
                                WisdomApplication.context.setDeviceId(blueDeviceID);
                                if (TextUtils.isEmpty(blueDeviceID)) {
                                    JSBean.this.sendCallback("1", "获取设备唯一标识失败,请开启蓝牙", "");
                                } else {
                                    AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean();
                                    String versionName = VersionTool.getVersionName(ac);
                                    data.setVersion_number(versionName);
                                    data.setDevice_serialNumber(blueDeviceID);
                                    JSBean.this.sendCallback("0", "success", data);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                JSBean.this.sendCallback("1", "获取设备唯一标识失败", "");
                            }
                        } else {
                            JSBean.this.sendCallback("1", "获取设备唯一标识失败", "");
                        }
                    }
                });
                break;
            case "appInitInfo":
                // Platform 2 answers at once through getAppInitInfo1. Other platforms go through
                // getAppInitInfo's storage-permission request, and only when WisConfg.isAuto is
                // set; otherwise no reply is sent.
                isAppInfo = true;
                if (BaseSetting.widsomSeal_App_platform == 2) {
                    getAppInitInfo1();

                } else {
                    if (WisConfg.isAuto) {
                        getAppInitInfo();
                    }
                }
                break;
            case "SDKLicense":
                // 先判断网络是否可以用
                boolean isWifi = NetUtils.isWifiConnected(ac);
                boolean isIntenet = NetUtils.isIntenetConnected(ac);
                MyLog.e("===========isWifi：" + isWifi);
                MyLog.e("===========isIntenet：" + isIntenet);

                // The network checks above are only logged. The three flags are copied into
                // RequestConfiger whatever those checks return.
                RequestConfiger.whiteCrane = json2Bean.getParamObj().getWhiteCrane();
                RequestConfiger.lefty = json2Bean.getParamObj().getLefty();
                RequestConfiger.zhiyin = json2Bean.getParamObj().getZhiyin();
                break;
            case "setStatusBarColor":
                //设置状态栏颜色
                if (RequestConfiger.jsToBean.getParamObj() != null) {
                    if (!StringUtils.isEmpty(RequestConfiger.jsToBean.getParamObj().getColor())) {
                        RequestConfiger.jsToBean.getParamObj().getAlpha();
                        String color = RequestConfiger.jsToBean.getParamObj().getColor();
                        ac.setToolBarColor(color);
                    }
                }

                break;
            case "stopBatchSigning":
                // Read straight from the public isStopBatch field of the parameter object.
                RequestConfiger.isStopBatch = json2Bean.getParamObj().isStopBatch;
                break;
            case "setFallback":
                RequestConfiger.setFallback = json2Bean.getParamObj().isFallback();
                break;
            case "goBackSetting":
                // Closes the host activity.
                ac.finish();
                break;
            case "checkVersion":
                // The flag is set even when isAuto is false. The public initUpdate returns at once
                // while the flag is false, so setting it here lets a later initUpdate call go
                // ahead.
                checkVersion = true;
                if (WisConfg.isAuto) {
                    initUpdate();
                }
                break;
            case "setGesture":

                // LockSetupActivity starts only after READ_PHONE_STATE is granted; its result
                // returns to the activity under Lock_Setting_REQUEST_CODE.
                RxPermissions.getInstance(ac).request("android.permission.READ_PHONE_STATE").subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            intent.setClass(ac, LockSetupActivity.class);
                            ac.startActivityForResult(intent, RequestConfiger.Lock_Setting_REQUEST_CODE);
                        } else {
                            JSBean.this.sendCallback("1", "未授权相关权限", "");
                        }
                    }
                });


                break;

            case "isNetworkConnected":
                // Answers code "0" in both branches; the data field is "1" when a network is
                // connected and "2" when not.
                if (NetUtils.isNetworkConnected(ac)) {
                    // 有网络
                    JSBean.this.sendCallback("0", "success", "1");
                } else {
                    // 没有网络
                    JSBean.this.sendCallback("0", "success", "2");
                }
                break;
            case "getMutilCamera":
                getMutilCamera();
                break;
            case "imgUploadResult":
                json2Bean.getParamObj().getState().equals("1");
                break;
            case "updateVersion":
                // When the page accepts, the download starts from versionUrl1 and the show-update
                // flag is saved as true. Declining saves false.
                boolean isUpdate = json2Bean.getParamObj().isUpdate();
                if (isUpdate) {
                    UpdaterHelper.upDownFile(ac, json2Bean.getParamObj().getVersionUrl1());
                    WisdomSharedPreferencesTools.saveIsShowUpdate(ac, true);
                } else {
                    WisdomSharedPreferencesTools.saveIsShowUpdate(ac, false);
                }
                break;
            case "storage"://本地缓存
                // type "1" saves the key and value and echoes them back, "2" reads the stored
                // value for the key, and "3" returns the app version name. Any other type sends
                // nothing. getType() is dereferenced with equals, so it must not be null.
                if (json2Bean.getParamObj().getType().equals("1")) {
                    WisdomSharedPreferencesTools.saveStorage(ac, json2Bean.getParamObj().getKey(), json2Bean.getParamObj().getValue());
                    sendCallbackMethods("0", "success", new AndroidToJsListBean.DataBean(3, json2Bean.getParamObj().getType(), json2Bean.getParamObj().getKey(), json2Bean.getParamObj().getValue()), "storageCallback");

                } else if (json2Bean.getParamObj().getType().equals("2")) {
                    String storage = WisdomSharedPreferencesTools.getStorage(ac, json2Bean.getParamObj().getKey());
                    sendCallbackMethods("0", "success", new AndroidToJsListBean.DataBean(3, json2Bean.getParamObj().getType(), json2Bean.getParamObj().getKey(), storage), "storageCallback");

                } else if (json2Bean.getParamObj().getType().equals("3")) {
                    try {
                        String versionName = VersionTool.getVersionName(ac);
                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                        dataBean.setType("3");
                        dataBean.setVersion_number(versionName);
                        sendCallbackMethods("0", "success", dataBean, "storageCallback");
                    } catch (Exception e) {
                        // A failed version lookup answers storageCallback with code "1" and the
                        // exception message as data.
                        sendCallbackMethods("1", "fails", e.getMessage(), "storageCallback");
                    }

                }

                break;
            case "successLogin":
                // Tells listeners on main_TO_other_BroadcastReceiver that login succeeded, using
                // other_type 0 and flag true.
                Intent intent2 = new Intent();
                intent2.setAction(RequestConfiger.main_TO_other_BroadcastReceiver);
                intent2.putExtra("other_type", 0);
                intent2.putExtra("flag", true);
                ac.sendBroadcast(intent2);
                break;
            case "userVideo":
                ac.recordVideo();
                break;
            case "authCodeSign":
                // On API 30 and above, READ_PHONE_STATE is requested first. A denial answers
                // authCodeSignCallback with code "1" and opens the app settings. Below API 30 the
                // auth starts directly.
                if (Build.VERSION.SDK_INT >= 30) {
                    RxPermissions.getInstance(ac).request("android.permission.READ_PHONE_STATE").subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                gotoAuth(json2Bean);
                            } else {
                                sendCallback("1", "请允许网络权限", null, "authCodeSignCallback");
                                BaseTool.goToSettings(ac);
                            }
                        }
                    });
                } else {
                    gotoAuth(json2Bean);
                }
                break;
            case "authLoginApp":
                // The login result string is shown as a toast and then sent on the current
                // callback with code "1" and message "success".
                LoginManager.login(ac,json2Bean,new LoginManager.CallBackListener(){

                    @Override
                    public void onRes(String res) {
                        ToastTool.showToast(ac,res);
                        sendCallback("1", "success", res);
                    }
                });
                break;

        }
    }

    /**
     * Calls the fixed endTakePhotoCallback function with code "0" and empty data.
     */
    public void endTakePhotoCallback() {
        MyLog.e("==================结束相机endTakePhotoCallback============");
        sendCallback1("0", "success", "endTakePhotoCallback");
    }

    /**
     * Writes "#batval$" without setting isBatval. A "batper=" reply above 10 then goes to goTask
     * in notifyFilter instead of being broadcast.
     */
    private void getBatval() {
        BleManager.getInstance().send("#batval$");
    }

    /**
     * Seal mode stored by onSeal for the isQunjie branch. goTask reads it when the battery reply
     * arrives.
     */
    private int onSealType;

    /**
     * Goes ahead only when BaseTool.isClick() returns true; otherwise it broadcasts a repeat-tap
     * message. The global isQunjie flag is tested before the request's isZGJ and isHLSD, so a
     * request flagged for both takes the isQunjie path. In that path the seal itself starts later,
     * from the battery reply handled in notifyFilter.
     */
    private void onSeal(JsToBean jsToBean) {

        if (BaseTool.isClick()) {
            if (RequestConfiger.isQunjie) {
                getBatval();
                onSealType = jsToBean.getParamObj().getOnSealType();  //1：普通盖章  2：骑缝盖章  3：批量盖章
            } else if (jsToBean.isZGJ()) {
                // isAuto decides which branch toSeal takes.
                isAuto = jsToBean.isZGJAuto();
                toSeal();
            }else if (jsToBean.isHLSD()) {
                toSealHdsd();
            }
        } else {
            sendZGJBroadcastReceiver("请勿重复点击");
        }


    }

    /**
     * Runs doSeal on a new thread. Only a true result broadcasts success; a false result sends
     * nothing.
     */
    private void toSealHdsd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (PortableHelper.getInstance().doSeal()) {
                    sealSucess();
                }
            }
        }).start();
    }

    private void sealSucess() {
        sendZGJBroadcastReceiver("盖章成功");
    }

    /**
     * Passes the value to getElectricityCallback as given, without building a code/msg JSON around
     * it.
     */
    public void EbatvalCallback(String magnvl) {
        JsToUtils.loadJSWithParam(wv, "getElectricityCallback", magnvl);
    }

    /**
     * Clears linkBlueConnection before any disconnect work, so later seal requests see the link as
     * down even if the disconnect fails. The isQunjie path calls destoryLocation and tears down
     * FastBle, ZGJ and HLSD use their own close helpers, and anything else goes to
     * AztZhiyinInterface. Only the ZGJ path sends a reply.
     */
    private void closeBLES(JsToBean jsToBean) {
        MyLog.e("========断开连接========");
        RequestConfiger.linkBlueConnection = false;
        if (RequestConfiger.isQunjie) {
            MyLocationUtils.getInstance(ac).destoryLocation();
            BleManager.getInstance().onDestroy();
        } else if (jsToBean.isZGJ()) {
            closeZGJBle(jsToBean);
        }else if (jsToBean.isHLSD()) {
            closeHLSD();
        } else {
            AztZhiyinInterface.disConnect();
        }
    }




    /**
     * Public entry that reports a successful seal removal on the current global request's
     * callback.
     */
    public void uninDeivice(){
        String json = JsToUtils.androidToJs("0", "取章成功", "");
        toUISend(wv, RequestConfiger.jsToBean.getCallback(), json);

    }
    /**
     * 取章
     ***/
    private void takeDervice() {
        // Writes "#C1GOS$" through FastBle. A successful write is answered only when the current
        // request's deviceType equals DEV_QUNJIE_M3; other device types get no reply on success. A
        // failed write is answered with code "1".
        BleManager.getInstance().send("#C1GOS$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] data) {
                MyLog.e("发送成功:" + Utils.Decode(data));
                if (RequestConfiger.jsToBean.getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE_M3)) {
                    String json = JsToUtils.androidToJs("0", "取章成功", "");

                    toUISend(wv, RequestConfiger.jsToBean.getCallback(), json);

                }


            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.e(">>", exception.toString());
                String json = JsToUtils.androidToJs("1", "取章失败", "");
                toUISend(wv, RequestConfiger.jsToBean.getCallback(), json);
            }
        });
    }

    /**
     * 锁章
     ***/
    private void lockDervice() {
        // Tests the current global request in the order isZGJAuto, isQunjie, isHLSD and acts on
        // the first match; a request matching none gets no reply. The HLSD branch calls
        // resetSealPosition on the calling thread and waits for its boolean result.
        if (RequestConfiger.jsToBean.isZGJAuto()) {
            lockZGJ();
        } else if (RequestConfiger.jsToBean.isQunjie()) {
            lockQJIE();
        } else if (RequestConfiger.jsToBean.isHLSD()) {
            boolean b = PortableHelper.getInstance().resetSealPosition();
            if (b){
                sendCallback("0", "success", "");
            } else {
                // 调用回调告诉失败
                sendCallback("-1", "失败", "");
            }


        }

    }

    private void lockQJIE() {
        // Writes "#BACKWARD$". On success the DEV_QUNJIE_M3 path and the other path send the same
        // reply; the M3 path returns before logging the written bytes.
        BleManager.getInstance().send("#BACKWARD$", new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] data) {
                if (RequestConfiger.jsToBean.getParamObj().getDeviceType().equals(WisConfg.DEV_QUNJIE_M3)) {
                    String json = JsToUtils.androidToJs("0", "锁章成功", "");

                    toUISend(wv, RequestConfiger.jsToBean.getCallback(), json);
                    return;
                }

                MyLog.e("发送成功:" + Utils.Decode(data));
                String json1 = JsToUtils.androidToJs("0", "锁章成功", "");

                toUISend(wv, RequestConfiger.jsToBean.getCallback(), json1);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.e(">>", exception.toString());
                String json = JsToUtils.androidToJs("1", "锁章失败", "");
                toUISend(wv, RequestConfiger.jsToBean.getCallback(), json);
            }
        });
    }

    private void lockZGJ() {
        // Runs control code 22 and maps tag true or false to code "0" or "1" on the current global
        // request's callback.
        AsyncTaskUtils.toZGJControl(22, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean tag, final ZGJBean sc) {
                String json = JsToUtils.androidToJs(tag ? "0" : "1", tag ? "锁章成功" : "锁章失败", "");
                toUISend(wv, RequestConfiger.jsToBean.getCallback(), json);
            }
        });
    }
    //----------更新

    private boolean checkVersion = false;

    /**
     * Returns at once unless a checkVersion request set the flag. Otherwise it posts the update
     * info to a fixed endpoint and parses the reply into up. Code "0" with version "1" sends the
     * message and download URL to checkVersionPopCallback; code "0" with any other version reports
     * the latest-version message; a non-zero code reports "-1" with the server message. A failed
     * request (tag false) sends nothing.
     */
    public void initUpdate() {
        if (!checkVersion) return;
        MyLog.e("============initUpdate===============");
        String apiUrl = "https://update.vendor.example/checkAuthAndCheckUpgrade";
        AsyncTaskUtils.getUpdateMessage(apiUrl, UpdateUtil.getUpdateInfo(ac), new GetResult() {
            @Override
            public void getResult(boolean tag, String msg) {
                if (tag) {
                    up = UpdateUtil.parsingUpdateData(msg);
                    if (up.code.equals("0")) {
                        if (up.version.equals("1")) {

                            // The popup reply is built on the UI thread from the up field, so it
                            // uses whatever up holds when the post runs.
                            wv.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean();
                                    data.setVersionMessage(up.versionMessage);
                                    data.setVersionUrl1(up.versionUrl1);
                                    String json = JsToUtils.androidToJsBean("0", "success", data);
                                    JsToUtils.loadJSWithParam(wv, "checkVersionPopCallback", json);
                                }
                            });
                        } else {
                            sendCallback("0", "当前已是最新版本", "");
                        }
                    } else {
                        sendCallback("-1", up.msg, "");
                    }

                }
            }
        });
    }

    /**
     * 查看PDF
     **/
    private void viewPDFFile(JsToBean jsToBean) {
        // Needs read and write storage permission first. On API 30 and above without all-files
        // access, it opens the all-files settings screen with request code 2222 and the "pdf"
        // extra instead of showing the file; otherwise it goes straight to gotoPDF. A denial
        // answers viewFileCallback with code "1".
        RxPermissions.getInstance(ac).request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (Build.VERSION.SDK_INT>=30){
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                            Uri uri = Uri.parse("package:" + ac.getPackageName());
                            intent.setData(uri);
                            intent.putExtra("pdf","pdf");
                            ac.startActivityForResult(intent, 2222);
                        } else {
                            gotoPDF();
                        }
                    }else {
                        gotoPDF();
                    }


                } else {

                    sendCallbackMethods("1", "用户未授权相关权限,请手动开启读写相关权限", "", "viewFileCallback");
                }
            }
        });
    }

    /**
     * Fetches the file named in the current global request through getPDFFileView. On success,
     * viewFileCallback gets code "0" first, then PdfActivity opens with msg as its filepath extra.
     * On failure msg is sent as the error message.
     */
    public void gotoPDF() {
        AsyncTaskUtils.getPDFFileView(RequestConfiger.jsToBean.getParamObj().getFile(), RequestConfiger.jsToBean.getParamObj().getFileName(), new GetResult() {
            @Override
            public void getResult(boolean tag, String msg) {
                if (tag) {
                    sendCallbackMethods("0", "success", "", "viewFileCallback");
                    Intent intent = new Intent(ac, PdfActivity.class);
                    intent.putExtra("filepath", msg);
                    // FLAG_ACTIVITY_NEW_TASK lets the Intent start from the callback context the
                    // same way it would from a non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ac.startActivity(intent);

                } else {
                    sendCallbackMethods("1", msg, "", "viewFileCallback");
                }
            }
        });
    }


    /**
     * Needs camera and storage permission. On grant it opens CameraActivity with the
     * IDCARD_POSITIVE overlay type under Take_Photo_more_REQUEST_CODE; a denial answers the
     * current callback with code "1".
     */
    private void getMutilCamera() {
        RxPermissions.getInstance(ac).request("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    CameraActivity.startMe(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE, CameraActivity.MongolianLayerType.IDCARD_POSITIVE);
                } else {
                    JSBean.this.sendCallback("1", "用户未授权相关权限,请手动开启相关权限", "");
                }
            }
        });
    }

    /**
     * Fallback location: sends a fixed address string and fixed coordinate strings to
     * getGPSCallback with code "0", so the page gets a success reply when no real location is
     * available.
     */
    private void setDefAds() {
        StringBuffer ads = new StringBuffer();
        ads.append("湖南省");
        ads.append("长沙市");
        ads.append("岳麓区");
        ads.append("麓谷街道");
        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean(2, ads.toString(), "112.897255", "28.216263");
        sendCallbackMethods("0", "success", dataBean, "getGPSCallback");
    }

    /**
     * At most one pending location timeout. startTimer replaces it and cancelTimer clears it.
     */
    private CountDownTimer countDownTimer;

    private void returDefAddress() {
        setDefAds();

    }


    /**
     * Does nothing when no timer is pending; otherwise it cancels the timer and drops it, so
     * startTimer builds a fresh one.
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            MyLog.e("CountDownTimer cancel");
        }
    }

    /**
     * Restarts the location timeout. Any earlier timer is cancelled first, the 1000 ms ticks are
     * ignored, and when 10000 ms pass without cancelTimer the default address is sent.
     */
    public void startTimer() {
        cancelTimer();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilfinished) {
                }

                @Override
                public void onFinish() {
                    MyLog.e("onFinish 倒计时结束");
                    returDefAddress();
                }
            };
        }
        countDownTimer.start();
        MyLog.e("CountDownTimer start");
    }


    /**
     * On platform 2 with no internet, the default address is sent at once. Otherwise location
     * permission is requested, and a denial also sends the default address. On grant the 10-second
     * timer starts; the location callback or the timer, whichever comes first, decides the reply,
     * and each location callback cancels the timer before answering.
     */
    private void getLocation(JsToBean jsToBean) {

        if (BaseSetting.widsomSeal_App_platform == 2) {
            boolean intenetConnected = NetUtils.isIntenetConnected(ac);
            if (!intenetConnected) {
                returDefAddress();
                return;
            }
        }
        RxPermissions.getInstance(ac).request("android.permission.ACCESS_FINE_LOCATION"
                , "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    JSBean.this.startTimer();
                    MyLocationUtils.getInstance(ac).setAddressCallback(new MyLocationUtils.LocationResult() {
                        @Override
                        public void getLocation(String tag, String methods, String ads, String msg) {
                            JSBean.this.cancelTimer();
                            // A "1" tag from MyLocationUtils falls back to the default address.
                            // Other tags are passed on with tag as the code, methods as the
                            // message, ads as the data and msg as the JS callback name.
                            if (tag == "1") {
                                returDefAddress();
                            } else {
                                MyLog.e(tag);
                                MyLog.e(methods);
                                MyLog.e(ads);
                                MyLog.e(msg);
                                sendCallbackMethods(tag, methods, ads, msg);
                            }

                        }

                        @Override
                        public void getLocation(String tag, String methods, AndroidToJsListBean.DataBean ads, String msg) {
                            JSBean.this.cancelTimer();
                            if (tag == "1") {
                                returDefAddress();
                            } else {
                                sendCallbackMethods(tag, methods, ads, msg);

                            }
                        }
                    });

                } else {
                    returDefAddress();
                }
            }
        });
    }


    /**
     * Replies to the callback of the current global request, looked up when the post runs, with a
     * code/msg/string-data JSON from androidToJs.
     */
    public void sendCallback(String code, String msg, String dataStr) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String json = JsToUtils.androidToJs(code, msg, dataStr);
                JsToUtils.loadJSWithParam(wv, RequestConfiger.jsToBean.getCallback(), json);
            }
        });
    }

    /**
     * Like sendCallback, but to an explicit callback name and with empty data.
     */
    public void sendCallback1(String code, String msg, String callback) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String json = JsToUtils.androidToJs(code, msg, "");
                JsToUtils.loadJSWithParam(wv, callback, json);
            }
        });
    }

    /**
     * Calls dismissDialog before posting; the DataBean overload below does not.
     */
    public void sendCallbackMethods(String code, String msg, String dataStr, String callbackKey) {
        dismissDialog();
        wv.post(new Runnable() {
            @Override
            public void run() {
                String json = JsToUtils.androidToJs(code, msg, dataStr);
                JsToUtils.loadJSWithParam(wv, callbackKey, json);
            }
        });


    }

    /**
     * DataBean version of sendCallback. It serializes with androidToJsBean and replies to the
     * current global request's callback.
     */
    private void sendCallback(String code, String msg, AndroidToJsListBean.DataBean data) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String json = JsToUtils.androidToJsBean(code, msg, data);
                JsToUtils.loadJSWithParam(wv, RequestConfiger.jsToBean.getCallback(), json);
            }
        });
    }

    /**
     * DataBean version addressed to a fixed callback name.
     */
    private void sendCallbackMethods(String code, String msg, AndroidToJsListBean.DataBean data, String callbackKey) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String json = JsToUtils.androidToJsBean(code, msg, data);
                JsToUtils.loadJSWithParam(wv, callbackKey, json);
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs this object. SCAN_fail comes from the
     * startTime() watchdog when a scan times out: it stops the watchdog, disconnects the current
     * device stack and answers the current global request. Message what 1000 expects obj to be a
     * String array holding the callback name and then the parameter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCAN_fail) {
                stopTime = true;
                disConnect();
                String json = JsToUtils.androidToJs("1", "未搜索到相关设备", "");
                JsToUtils.loadJSWithParam(wv, RequestConfiger.jsToBean.getCallback(), json);

            } else if (msg.what == 1000) {
                MyLog.e("mHandler...");
                String[] obj = (String[]) msg.obj;
                JsToUtils.loadJSWithParam(JSBean.this.wv, obj[0], obj[1]);
            }
        }
    };


    /**
     * Message code the watchdog posts. It must stay different from 1000, the other code
     * handleMessage handles.
     */
    private int SCAN_fail = 1001;


    /**
     * Starts control code -1 from the UI thread. Success answers this request's own callback;
     * failure answers the current global callback with the device's error code and text.
     */
    private void closeZGJBle(JsToBean jsToBean) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
                    @Override
                    public void getResult(boolean tag, final ZGJBean sc) {
                        if (tag) {
                            String json = JsToUtils.androidToJs("0", "success", "");
                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                        } else {
                            sendCallback(sc.getErrorCode(), sc.getContent(), "");
                        }

                    }
                });
            }
        });
    }


    /**
     * Runs control code 1. Success answers this request's callback; failure answers the current
     * global callback with the device error code and content.
     */
    private void outSeal(JsToBean jsToBean) {
        AsyncTaskUtils.toZGJControl(1, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean tag, final ZGJBean sc) {
                if (tag) {
                    JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), JsToUtils.androidToJs("0", "success", ""));
                } else {
                    sendCallback(sc.getErrorCode(), sc.getContent(), "");
                }
            }
        });
    }

    /**
     * Runs control code 2, with replies addressed the same way as outSeal.
     */
    private void resetSeal(JsToBean jsToBean) {
        AsyncTaskUtils.toZGJControl(2, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean tag, final ZGJBean sc) {
                if (tag) {
                    String json = JsToUtils.androidToJs("0", "success", "");
                    JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                } else {
                    sendCallback(sc.getErrorCode(), sc.getContent(), "");
                }
            }
        });
    }

    /**
     * Set by onSeal from isZGJAuto and read by toSeal.
     */
    public boolean isAuto = false;
    /**
     * qunjieGai also uses this as the countdown length in seconds before the photo in mode 1.
     */
    public int qifengSignTime = 1;   //骑缝签章超时时间

    private int signingType = 0;   //0：普通签章模式，1：骑缝签章模式，2：批量签章模式

    /**
     * Set by the handBack device event. It is cleared only when autoLoction reports content "01"
     * with status "1"; autoLoction ignores events while it is false.
     */
    private boolean isHandBack = false;

    /**
     * With isAuto, the sign time is qifengSignTime, or 4 when that is zero or negative; for
     * example 0 becomes 4 and the default 1 stays 1. Code 23 then runs, and a failure broadcasts
     * an error. Without isAuto the flow goes to toSealAuto.
     */
    private void toSeal() {
        if (isAuto) {
            int time = qifengSignTime;
            if (time <= 0) {
                time = 4;
            }
            AsyncTaskUtils.setSignTime(time);
            AsyncTaskUtils.toZGJControl(23, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean tag, final ZGJBean sc) {
                    MyLog.e(tag ? "解锁成功" : "解锁失败");
                    if (tag) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (signingType) {
                                    case 0:
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        break;
                                }
                            }
                        });


                    } else {
                        sendZGJBroadcastReceiver("解锁失败，超时时间设置异常");
                    }
                }
            });
        } else {
            toSealAuto();
        }

    }

    /**
     * Broadcasts ZGJ_flag false with a fixed illegal-stamp message. autoLoction calls it when
     * content is "01" but status is not "1".
     */
    private void feifaZgj() {
        MyLog.e("===feifaZgj====");
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);

        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        ac.sendBroadcast(intent);
    }

    /**
     * Runs code 4 and broadcasts the device's content text whatever the outcome. Success then
     * calls toTakePhoto; failure also shows the text as a toast.
     */
    private void toSealAuto() {
        AsyncTaskUtils.toZGJControl(4, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean tag, final ZGJBean sc) {

                sendZGJBroadcastReceiver(sc.getContent());
                if (tag) {
                    toTakePhoto();
                } else {
                    ToastUtil.show(ac, sc.getContent());
                }
            }
        });
    }


    /**
     * Registers the TTCBLEManage listener; zgjControl case 0 calls it after a successful link.
     * Only handBack and autoLoction act: handBack arms isHandBack, and the next autoLoction with
     * content "01" either continues the seal flow or reports an illegal stamp.
     */
    private void initSealDevice() {
        TTCBLEManage.getInstance().setUseSealListen(new UseSealListen() {
            @Override
            public void autoLoction(String s) {
                MyLog.e("autoLoction：" + s);
                if (isHandBack) {

                    // Parsed with fastjson. A null result or any content other than "01" leaves
                    // isHandBack set, so a later event can still finish the flow.
                    ZGJBean d = JSON.parseObject(s, ZGJBean.class);
                    if (d != null && TextUtils.equals(d.getContent(), "01")) {
                        if (TextUtils.equals(d.getStatus(),"1")){
                            isHandBack = false;
                            aotoZgj();
                        }else {
                            feifaZgj();
                        }


                    }
                }

            }

            @Override
            public void autoStamp(String s) {
            }

            @Override
            public void handBack(int i, String s) {
                MyLog.e("盖章：handBack:" + i + " " + s);
                isHandBack = true;
            }

            @Override
            public void automaticStatic(String s) {

            }

            @Override
            public void automaticMove(String s) {

            }

            @Override
            public void tiltGive(String s) {

            }

            @Override
            public void sealIllegalUse(String s) {
            }
        });
    }

    /**
     * On the UI thread, broadcasts the current time as a Timestamp string, then continues by
     * signingType: 0 takes the photo, 1 broadcasts success and takes the photo, and 2 calls toSeal
     * again so batch mode unlocks once more.
     */
    private void aotoZgj() {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendZGJBroadcastReceiver(new Timestamp(System.currentTimeMillis()).toString());
                switch (signingType) {

                    case 0:
                        toTakePhoto();
                        break;
                    case 1:
                        sendZGJBroadcastReceiver("成功");

                        toTakePhoto();
                        break;
                    case 2:
                        toSeal();
                        break;
                }
            }
        });

    }


    /**
     * Needs camera, fine location, audio and Bluetooth permissions; a denial answers the current
     * callback. On grant it launches the enable-Bluetooth prompt without waiting and dispatches on
     * zgjIType.
     */
    private void zgjControl(JsToBean jsToBean, int zgjIType) {
        MyLog.e("===============zgjControl================：" + zgjIType);
        RxPermissions.getInstance(ac).request("android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {

                    Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
                    switch (zgjIType) {
                        case 3:
                            // For case 3, a non-HLSD request runs code 23 when isZGJAuto is set
                            // and code 3 otherwise. An HLSD request runs doSeal on a new thread
                            // and reports through the current global callback.
                            if (!jsToBean.isHLSD()) {
                                AsyncTaskUtils.toZGJControl(jsToBean.isZGJAuto() ? 23 : 3, new AsyncTaskUtils.GetZGJResult() {
                                    @Override
                                    public void getResult(boolean tag, final ZGJBean sc) {
                                        if (tag) {
                                            String json = JsToUtils.androidToJs("0", "success", "");
                                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                                        } else {
                                            sendCallback(sc.getErrorCode(), sc.getContent(), "");
                                        }
                                    }
                                });
                            }
                            if(jsToBean.isHLSD()) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean b = PortableHelper.getInstance().doSeal();
                                        if (b){
                                            sendCallback("0", "success", "");
                                        } else {
                                            // 调用回调告诉失败
                                            sendCallback("-1", "失败", "");
                                        }

                                    }
                                }).start();
                                break;
                            }

                            break;
                        case 9:
                        case 10:
                            // zgjIType 9 runs code 19 and zgjIType 10 runs code 20.
                            AsyncTaskUtils.toZGJControl(zgjIType == 9 ? 19 : 20, new AsyncTaskUtils.GetZGJResult() {
                                @Override
                                public void getResult(boolean tag, final ZGJBean sc) {
                                    if (tag) {
                                        String json = JsToUtils.androidToJs("0", "success", "");
                                        JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                                    } else {
                                        sendCallback(sc.getErrorCode(), sc.getContent(), "");
                                    }
                                }
                            });
                            break;
                        case 4:
                            // Opens CameraZgjActivity with the isZGJAuto flag; its result returns
                            // under Take_Photo_more_REQUEST_CODE_ZGJ.
                            boolean isZgjAuto = jsToBean.isZGJAuto();
                            CameraZgjActivity.startMe(ac, isZgjAuto, RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ);
                            break;
                        case 5:
                            // Rename: HLSD sets the name from the global request on a new thread;
                            // other devices run code 5.
                            if (jsToBean.isHLSD()){
                                new Thread( new Runnable() {
                                    @Override
                                    public void run() {
                                     boolean b=   PortableHelper.getInstance().setSealName(RequestConfiger.jsToBean.getParamObj().getSealName());

                                        if (b){
                                            // 调用回调告诉ok
                                            sendCallback("0", "success", "");
                                        } else {
                                            // 调用回调告诉失败
                                            sendCallback("-1", "失败", "");
                                        }

                                    }
                                }).start();
                                break;
                            }else {

                                AsyncTaskUtils.toZGJControl(5, new AsyncTaskUtils.GetZGJResult() {
                                    @Override
                                    public void getResult(boolean tag, final ZGJBean sc) {
                                        if (tag) {
                                            String json = JsToUtils.androidToJs("0", "success", "");
                                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                                        } else {
                                            sendCallback(sc.getErrorCode(), sc.getContent(), "");
                                        }
                                    }
                                });

                                break;
                            }
                        case 6:
                            // Opens the platform camera screen; the serial number is only logged.
                            MyLog.e(jsToBean.getParamObj().getDevice_serialNumber());
                            CameraAutoPlatformActivity.startMe(ac, jsToBean.isZGJAuto(), RequestConfiger.Take_Photo_more_REQUEST_CODE_ZGJ_platfrom);
                            break;
                        case 2:
                            resetSeal(jsToBean);
                            break;
                        case 1:
                            outSeal(jsToBean);
                            break;
                        case -1:

                            // HLSD closes PortableHelper and answers success right away. Other
                            // devices go through closeZGJBle, which answers once code -1 finishes.
                            if (jsToBean.isHLSD()){
                                PortableHelper.getInstance().close();
                                String json1 = JsToUtils.androidToJs("0", "success", "");
                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json1);
                            }else {
                                closeZGJBle(jsToBean);

                            }

                            break;
                        case 0:


                            // The MAC is stored globally before code 0 runs. On success the device
                            // listener is registered before the page is told.
                            RequestConfiger.macAddress = jsToBean.getParamObj().getMacAddress();
                            AsyncTaskUtils.toZGJControl(0, new AsyncTaskUtils.GetZGJResult() {
                                @Override
                                public void getResult(boolean tag, final ZGJBean sc) {
                                    if (tag) {
                                        initSealDevice();
                                        String json = JsToUtils.androidToJs("0", "success", "");
                                        JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                                    } else {
                                        sendCallback(sc.getErrorCode(), sc.getContent(), "");
                                    }

                                }
                            });
                            break;
                        case 8:
                        case 11:
                        case 12:
                            break;
                        default:
                            JSBean.this.sendCallback("1", "用户未授权相关权限", "");
                            break;
                    }
                } else {
                    JSBean.this.sendCallback("1", "蓝牙或音视频相关权限未开启", "");
                }
            }
        });
    }

    /**
     * After camera permission, a key of "change" sets ScanUIData.showOtherString to 0, and
     * anything else, including missing parameters, sets it to 1. The request's callback name is
     * then passed to mQrCodeRalllback when one was supplied.
     */
    private void scanManager(JsToBean jsToBean) {
        RxPermissions.getInstance(ac).request("android.permission.CAMERA").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (jsToBean.getParamObj() != null && jsToBean.getParamObj().getKey() != null && jsToBean.getParamObj().getKey().equals("change")) {
                        ScanUIData.showOtherString = 0;
                    } else {
                        ScanUIData.showOtherString = 1;
                    }
                    if (mQrCodeRalllback != null) {
                        mQrCodeRalllback.onQrCode(jsToBean.getCallback());
                    }

                } else {
                    JSBean.this.sendCallback("1", "用户未授权相关权限,请开启相机及相关权限", "");
                }
            }
        });

    }

    /**
     * Same storage and all-files-access flow as viewPDFFile, without the "pdf" extra. When access
     * is already available, DocActivity opens.
     */
    private void getFile(JsToBean jsToBean) {

        RxPermissions.getInstance(ac).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                            Uri uri = Uri.parse("package:" + ac.getPackageName());
                            intent.setData(uri);
                            ac.startActivityForResult(intent, 2222);
                        } else {
                            gotoDocActivity();
                        }
                    } else {
                        gotoDocActivity();
                    }

                } else {
                    JSBean.this.sendCallback("1", "用户未授权相关权限", "");
                }
            }
        });

    }

    /**
     * The result returns to the activity under Choose_File_REQUEST_CODE.
     */
    public void gotoDocActivity() {
        Intent intent2 = new Intent();
        intent2.setClass(ac, DocActivity.class);
        ac.startActivityForResult(intent2, RequestConfiger.Choose_File_REQUEST_CODE);
    }

    /**
     * Last camera mode passed to gotoPhoto.
     */
    int cameraType = 0;


    /**
     * Sets noCheckLock and the camera mode before leaving for the camera screen. A result JSON is
     * forwarded unchanged to the current global callback; a cancel is sent as code "1".
     */
    private void getPhoto(JsToBean jsToBean, int type) {
        MyLog.e("=============getPhoto:" + type);
        RequestConfiger.noCheckLock = true;
        cameraType = type;
        ac.gotoPhoto(wv, cameraType, new BaseActivity.OnResultCameraCallbackListener() {
            @Override
            public void onResult(String jsonCallback) {
                JsToUtils.loadJSWithParam(wv, RequestConfiger.jsToBean.getCallback(), jsonCallback);
            }

            @Override
            public void onCancel(String msg) {
                JSBean.this.sendCallback("1", msg, "");
            }
        });
    }

    /**
     * Synchronized on this bean, so sendFile calls are started one at a time. The upload result
     * goes to takePhotoCallback and a cancel goes to the current global callback.
     */
    public synchronized void sendPhoto(final String path) {
        ac.sendFile(wv, new File(path), new BaseActivity.OnResultCameraCallbackListener() {
            @Override
            public void onResult(String jsonCallback) {
                MyLog.e("======sendPhoto========:" + path);
                JsToUtils.loadJSWithParam(wv, "takePhotoCallback", jsonCallback);
            }

            @Override
            public void onCancel(String message) {
                JSBean.this.sendCallback("1", message, "");
            }
        });
    }

    /**
     * Starts a FastBle search in connect mode for the MAC in the current global request.
     */
    public void connectBLE() {
        searchBlue(RequestConfiger.jsToBean, true);
    }

    /**
     * Ends the startTime() watchdog when true. It is set when a device is found or connected, when
     * a search is stopped, and on scan timeout.
     */
    private boolean stopTime = false;
    /**
     * Devices found in list mode, cleared at each search. The HLSD reply helpers also clear and
     * reuse this list.
     */
    List<AndroidToJsListBean.DataBean> dataBeans = new ArrayList<>();
    /**
     * Stays true until the first device of a list-mode scan schedules the delayed reply, so that
     * reply is scheduled once per search.
     */
    private boolean isScanning = true;

    public String batper = "";

    /**
     * Set once a connect-mode scan has matched its MAC, so later scan hits do not start a second
     * connect.
     */
    boolean isScanOk = false;

    /**
     * If FastBle already holds a connected device, the page is told so and no scan starts.
     * Otherwise, on the UI thread, the watchdog, list and flags are reset, and FastBle is
     * configured once per bean through isSearch: one reconnect after 5000 ms, a 10000 ms connect
     * timeout and a 5000 ms operation timeout.
     */
    private void searchBlue(JsToBean jsToBean, boolean isConn) {//isConn 是否连接蓝牙
        if (BleManager.getInstance().getBleDevice() != null) {
            BleManager.getInstance().init(ac.getApplication());
            boolean connected = BleManager.getInstance().isConnected(BleManager.getInstance().getBleDevice());
            if (connected) {
                String json = JsToUtils.androidToJs("0", "蓝牙已经连接", "");
                MyLog.e("蓝牙已经连接");
                toUISend(wv, jsToBean.getCallback(), json);
                return;
            }
        }

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog.e("searchBlue");
                stopTime = false;
                isScanning = true;
                JSBean.this.startTime();
                dataBeans.clear();
                isScanOk = false;
                if (!isSearch) {
                    isSearch = true;
                    BleManager.getInstance().init(ac.getApplication());

                    BleManager.getInstance()
                            .enableLog(true)
                            .setReConnectCount(1, 5000)
                            .setConnectOverTime(10000)
                            .setOperateTimeout(5000);
                    BleManager.getInstance().setScanRule();
                }

                BleManager.getInstance().scan(new BleScanCallback() {
                    @Override
                    public void onScanStarted(boolean success) {

                    }

                    @Override
                    public void onLeScan(BleDevice bleDevice) {
                        super.onLeScan(bleDevice);

                    }

                    @Override
                    public void onScanning(BleDevice bleDevice) {
                        // Device names are the MAC with every colon removed. The connect-mode
                        // match below compares this same form with the request's macAddress.
                        String name = bleDevice.getMac().replaceAll(":", "");
                        MyLog.e("【找到设备】：" + name + " mac:" + bleDevice.getMac());

                        // List mode: the first hit stops the watchdog and schedules one reply 3200
                        // ms later, so every device found before that reply runs is included in
                        // the list.
                        if (!isConn) {
                            stopTime = true;
                            dataBeans.add(new AndroidToJsListBean.DataBean(name, name, ""));
                            if (isScanning) {
                                isScanning = false;
                                JSBean.this.ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String json = JsToUtils.androidToJsBean("0", "success", dataBeans);
                                                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                                            }
                                        }, 3200);

                                    }

                                });

                            }


                        } else {
                            // Connect mode: only the device whose stripped MAC equals macAddress
                            // is used, and only once per search.
                            if (bleDevice.getMac().replaceAll(":", "").equals(jsToBean.getParamObj().getMacAddress())) {
                                // 搜到蓝牙，进行连接
                                if (!isScanOk) {
                                    BleManager.getInstance().cancelScan();
                                    if (!BleManager.getInstance().isConnected(bleDevice)) {
                                        BleManager.getInstance().cancelScan();
                                        isScanOk = true;
                                        connQunjie(jsToBean, bleDevice);
                                    }
                                }

                            }
                        }

                    }

                    @Override
                    public void onScanFinished(List<BleDevice> scanResultList) {

                    }
                });
            }

        });
    }

    /**
     * On success the device is stored in FastBle, the watchdog stops, linkBlueConnection is set
     * and notifications are subscribed through notifyFilter, all before the page is told. A
     * failure answers with the exception text. A disconnect the app did not start is passed to
     * ObserverManager on the UI thread; one the app started is only logged.
     */
    private void connQunjie(JsToBean jsToBean, final BleDevice bleDevice) {
        MyLog.e("connQunjie");

        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

                MyLog.e("====开始连接onStartConnect====");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                MyLog.e("====连接失败onConnectFail====：" + exception.toString());
                String json = JsToUtils.androidToJs("1", "连接失败 onConnectFail;" + exception.toString(), "");
                toUISend(wv, jsToBean.getCallback(), json);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                MyLog.e("====连接成功onConnectSuccess====");
                BleManager.getInstance().setBleDevice(bleDevice);
                stopTime = true;

                RequestConfiger.linkBlueConnection = true;
                notifyFilter();
                String json = JsToUtils.androidToJs("0", "连接成功", "");
                toUISend(wv, jsToBean.getCallback(), json);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, final BleDevice bleDevice, BluetoothGatt gatt, int status) {

                MyLog.e("====连接关闭onDisConnected====：" + isActiveDisConnected);
                if (!isActiveDisConnected) {
                    JSBean.this.ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ObserverManager.getInstance().notifyObserver(bleDevice);
                        }
                    });


                }
            }
        });
    }


    /**
     * Low-battery warning; both buttons only close the dialog.
     */
    public void showBatperDialog() {
        new AlertDialog.Builder(ac).setTitle("提示").setMessage("印章设备电量过低,请充电后再进行操作,是否返回待印用？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).create().show();
    }

    /**
     * Handles each text notification from the FastBle device. A battery reply is handled first and
     * returns. Other lines are matched exactly against known replies, then any line holding
     * "UNUSED=" and a '$' triggers qunjieGai. Lines that match nothing are ignored.
     */
    public void notifyFilter() {
        BleManager.getInstance().notifyindicate(new BleNotifyDataCallback() {
            @Override
            public void onIndicateSuccess() {
                MyLog.e("onNotifySuccess");

            }

            @Override
            public void onIndicateFailure(BleException exception) {
                MyLog.e("onIndicateFailure");
            }

            @Override
            public void onDataResult(String str) {
                JSBean.this.dismissDialog();
                MyLog.e("onDataResult：" + str);
                if (str.contains("batper=")) {
                    // 36 and 61 are the char codes of '$' and '='. For a line like "#batper=45$",
                    // the level is the text between the first '=' and the last '$', here 45. That
                    // text must parse as an int, or Integer.valueOf throws.
                    int asciiStart = str.lastIndexOf(36);
                    if (asciiStart > -1) {
                        int startIndex = str.indexOf(61);
                        String batper = str.substring(startIndex + 1, asciiStart);
                        int bat = Integer.valueOf(batper);
                        MyLog.e("剩余电量：" + bat);
                        // At 10 or below, the warning dialog shows if any of GZ_PT, GZ_QF or GZ_PL
                        // is set; otherwise the level is broadcast only when isBatval is set.
                        // Above 10 the level is broadcast when isBatval is set, and otherwise the
                        // seal flow continues in goTask.
                        if (bat <= 10) {
                            if (checkDps()) {
                                showBatperDialog();

                            } else {
                                if (RequestConfiger.isBatval) {
                                    sendBLEBroadReceiver(bat + "");
                                }


                            }
                        } else if (RequestConfiger.isBatval) {
                            sendBLEBroadReceiver(bat + "");
                        } else {
                            goTask();
                        }
                        return;
                    }
                }
                if (str.equals("#SealUnlock$")) {
                    MyLog.e("可以使用印章");
                    unLock();
                } else if (str.equals("#SEALEND=0$")) {
                    sendBLE_BroadReceiver(1);
                } else if (str.equals("#SetUsedSealTypeOK$")) {
                    MyLog.e("骑缝成功");
                } else if (str.equals("#SetUsedSealTypeFAIL")) {
                    MyLog.e("骑缝失败");
                    qfError();
                } else if (str.equals("#sealoutsuccess$")) {
                    Intent intent = new Intent();
                    intent.putExtra("flag_type", 3);
                    intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                    ac.sendBroadcast(intent);
                } else if ((str.contains("UNUSED=") && str.lastIndexOf(36) > -1)) {
                    qunjieGai();
                }
            }
        });
    }


    /**
     * Clears isBatval, so the next battery reply continues the seal flow, then broadcasts
     * flag_type 2 with the level wrapped in an electricity JSON under the data extra.
     */
    private void sendBLEBroadReceiver(String dc) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestConfiger.isBatval = false;
                AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean();
                data.setElectricity(dc + "");
                String json = JsToUtils.androidToJsBean("0", "success", data);
                Intent intent = new Intent();
                intent.putExtra("flag_type", 2);
                intent.putExtra("data", json);
                intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
                ac.sendBroadcast(intent);
            }
        });
    }

    /**
     * Runs on the UI thread after a stamp reply. It broadcasts a timestamp, clears the battery and
     * mode flags, then acts by signingType: 1 counts down qifengSignTime seconds before the photo,
     * 0 takes the photo at once, and 2 unlocks again for the next batch stamp.
     */
    private void qunjieGai() {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
                intent.putExtra("ZGJ_flag", true);
                intent.putExtra("ZGJ_flag_type", 0);
                intent.putExtra("ZGJ_flag_mesaage", new Timestamp(System.currentTimeMillis()).toString());
                ac.sendBroadcast(intent);

                JSBean.this.resetTag();
                if (JSBean.this.signingType == 1) {
                    // Each update with isOk false shows a toast with the remaining seconds, and
                    // toTakePhoto runs when that string is "0".
                    CountdownTimeUtils.setCountdownListening(qifengSignTime, new CountdownTimeUtils.TimeUpdateResult() {
                        @Override
                        public void getResult(boolean isOk, String second) {
                            if (!isOk) {
                                ToastUtil.show(ac, "盖章成功！\n请将摄像头对准已盖章文件\n" + second + "秒即将自动拍摄照片");
                                if (second.equals("0")) {
                                    ToastUtil.show(ac, "准备拍照中...");
                                    toTakePhoto();
                                }
                            }

                        }
                    });
                } else if (JSBean.this.signingType == 0) {
                    toTakePhoto();
                } else if (JSBean.this.signingType == 2) {
                    toSealQun();
                }
            }
        });

    }


    /**
     * Clears isBatval and the three flags checkDps reads, so a low battery no longer brings up the
     * dialog until those flags are set again.
     */
    private void resetTag() {
        RequestConfiger.isBatval = false;

        RequestConfiger.GZ_PT = false;

        RequestConfiger.GZ_QF = false;
        RequestConfiger.GZ_PL = false;

    }

    /**
     * Broadcasts only the flag_type extra on BLE_BroadcastReceiver.
     */
    private void sendBLE_BroadReceiver(int type) {
        Intent intent = new Intent();
        intent.putExtra("flag_type", type);
        intent.setAction(RequestConfiger.BLE_BroadcastReceiver);
        ac.sendBroadcast(intent);
    }

    private void qfError() {
        Intent intent = new Intent();
        intent.setAction(RequestConfiger.ZGJ_BroadcastReceiver);
        intent.putExtra("ZGJ_flag", false);
        intent.putExtra("ZGJ_flag_type", 0);
        intent.putExtra("ZGJ_flag_mesaage", "非法盖章");
        ac.sendBroadcast(intent);
    }

    private void unLock() {
        ToastUtil.show(ac, "设备已解锁，请手动完成盖章");
    }

    /**
     * True when any of the three seal-mode flags is set.
     */
    private boolean checkDps() {
        return RequestConfiger.GZ_PT || RequestConfiger.GZ_QF || RequestConfiger.GZ_PL;
    }

    /**
     * Maps onSealType to a mode setter: 1 runs ptgzz, 2 runs qifens and 3 runs piliang. Any other
     * value does nothing.
     */
    private void goTask() {
        MyLog.e("----goTask---");
        if (onSealType == 1) {
            ptgzz();
        } else if (onSealType == 2) {
            qifens();
        } else if (onSealType == 3) {
            piliang();
        }
    }

    /**
     * Records batch mode only while the link is up; qunjieGai reads it on the next stamp reply.
     */
    private void piliang() {
        if (RequestConfiger.linkBlueConnection) {
            JSBean.this.signingType = 2;
        } else {
            showOverSign();
        }
    }

    /**
     * Records normal mode only while the link is up.
     */
    private void ptgzz() {
        if (RequestConfiger.linkBlueConnection) {
            JSBean.this.signingType = 0;
        } else {
            showOverSign();
        }
    }


    /**
     * Sets mode 1, then writes "#SetUsedSealType=8$". toSealQun is scheduled only after that write
     * succeeds; a failed write shows a toast and the flow stops there.
     */
    private void qifens() {
        if (RequestConfiger.linkBlueConnection) {
            JSBean.this.signingType = 1;
            BleManager.getInstance().send("#SetUsedSealType=8$", new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] data) {
                    MyLog.e("发送骑缝成功:" + Utils.Decode(data));
                    JSBean.this.toSealQun();

                }

                @Override
                public void onWriteFailure(BleException exception) {
                    ToastUtil.show(ac, "设置骑缝模式失败");
                }
            });
        } else {
            showOverSign();
        }
    }

    private void showOverSign() {
    }

    //延时1秒后发送印章解锁指令
    private void toSealQun() {
        // A Handler created on the calling thread's looper waits 1000 ms, then "#C0ULK=1$" is
        // written. A write failure shows a toast; success sends nothing to the page.
        MyLog.e("================================toSealQun=========================");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().send("#C0ULK=1$", new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] data) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        ToastUtil.show(ac, "启动印章失败");
                    }
                });
            }
        }, 1000);


    }

    /**
     * Sets isBatval before writing "#batval$", so notifyFilter broadcasts the level as flag_type 2
     * instead of continuing the seal flow.
     */
    private void getBLEbatval() {
        RequestConfiger.isBatval = true;
        BleManager.getInstance().send("#batval$");

    }


    /**
     * Stores the MAC, then runs code 0. Success answers with an empty-data bean JSON. Error code
     * "1103" runs lockDervice instead of reporting, and other errors go to the current global
     * callback.
     */
    private void connZGJ(JsToBean jsToBean) {
        RequestConfiger.macAddress = jsToBean.getParamObj().getMacAddress();
        AsyncTaskUtils.toZGJControl(0, new AsyncTaskUtils.GetZGJResult() {

            @Override
            public void getResult(boolean tag, final ZGJBean sc) {
                if (tag) {
                    JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), getReturnJs(true, "success"));
                } else {
                    if (sc.getErrorCode().equals("1103")) {
                        lockDervice();
                    } else {
                        sendCallback(sc.getErrorCode(), sc.getContent(), "");
                    }
                }
            }
        });
    }

    /**
     * 华利斯达连接
     */
    private void connHLSD(JsToBean jsToBean) {
        // Starts PortableHelper with the WebView's context. onConnect sets linkBlueConnection,
        // writes the date on a worker thread and answers success. onDeviceClosed and
        // onNotFoundDevice answer a failure only when their flag is true; disconnect and vibration
        // events are only logged.
        MyLog.e("====================connHLSD===============");
        RequestConfiger.macAddress = jsToBean.getParamObj().getMacAddress();
        PortableHelper.getInstance().init(wv.getContext(), new PortableHelper.PortableCallBack() {
            @Override
            public void onConnect(boolean isOnConnect) {
                RequestConfiger.linkBlueConnection = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PortableHelper.getInstance().setDate();
                    }
                }).start();

                String json = JsToUtils.androidToJs("0", "连接成功", "");
                toUISend(wv, jsToBean.getCallback(), json);
            }

            @Override
            public void onDisConnect(boolean isConnect) {
                Log.i("disConnect",String.valueOf(isConnect));
            }

            @Override
            public void onVibration(boolean isVibration) {
                if (isVibration){
                    MyLog.e("检测到震动");
                }
            }

            @Override
            public void onDeviceClosed(boolean isDeviceClosed) {
                if (isDeviceClosed){
                    MyLog.e("设备未开机");
                    String json = JsToUtils.androidToJs("1", "连接失败:设备未开机", "");
                    toUISend(wv, jsToBean.getCallback(), json);
                }
            }

            @Override
            public void onNotFoundDevice(boolean isNotFoundDevice) {
                if (isNotFoundDevice){
                    MyLog.e("未找到设备");
                    String json = JsToUtils.androidToJs("1", "连接失败:未找到设备", "");
                    toUISend(wv, jsToBean.getCallback(), json);
                }
            }
        });

    }

    /**
     * Maps tag to code "0" or "1" and attaches an empty DataBean.
     */
    private String getReturnJs(boolean tag, String error) {
        return JsToUtils.androidToJsBean(tag ? "0" : "1", error, new AndroidToJsListBean.DataBean());

    }

    /**
     * Stores TYPE in the type field for openBle. For type 3, a call within 2000 ms of startTime is
     * dropped with no reply but still moves startTime forward: taps at 0, 1500 and 3000 ms are all
     * dropped after the first, and only a tap more than 2000 ms after the last one passes.
     */
    private void getBlue(JsToBean jsToBean, int TYPE) {
        type = TYPE;
        long currentTime = System.currentTimeMillis();
        if (type == 3) {
            if (currentTime - startTime <= 2000) {
                startTime = currentTime;
                return;
            }
            startTime = currentTime;
        }
        MyLog.e("getBlue type:" + type);
        // Location, camera and Bluetooth permissions must all be granted before openBle runs;
        // otherwise the current callback gets code "1".
        RxPermissions.getInstance(ac).request("android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    openBle();


                } else {
                    JSBean.this.sendCallback("1", "用户未授权相关权限", "");
                }

            }
        });

    }


    /**
     * Replaces dataBeans with one HLSD entry carrying msg and answers code "1" on the request's
     * callback.
     */
    private void HLSDH5Racll(JsToBean jsToBean, String msg) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                dataBeans.add(new AndroidToJsListBean.DataBean(WisConfg.DEV_HLSD, msg));
                String json = JsToUtils.androidToJsBean("1", "success", dataBeans);
                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
            }

        });
    }

    /**
     * Replaces dataBeans with one HLSD entry carrying ads and a success status, and answers code
     * "0".
     */
    private void HLSDH5Success(JsToBean jsToBean, String ads) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBeans.clear();
                dataBeans.add(new AndroidToJsListBean.DataBean(WisConfg.DEV_HLSD, ads, "成功"));
                String json = JsToUtils.androidToJsBean("0", "success", dataBeans);
                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
            }
        });
    }



    /**
     * 按当前 type 执行蓝牙相关操作
     */
    public void openBle() {
        // Acts on the current global request and the type field, so getBlue must set type first.
        // The enable-Bluetooth prompt is launched on each call without waiting for the user's
        // answer.
        JsToBean jsToBean = RequestConfiger.jsToBean;
        Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
         ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);


        if (type == 0) {//搜索
            if (RequestConfiger.isQunjie) {
                searchBlue(jsToBean, false);
            } else {
                if (jsToBean.isZGJAuto()) {
                    // 自动锁章器此处不做处理
                } else if (jsToBean.isHLSD()) {
                    connHLSD(jsToBean);
                } else {

                    AztZhiyinInterface.stopDiscovery();

                    stopTime = false;
                    startTime();
                    // Each device found is reported at once as a one-item list with its MAC and
                    // stops the watchdog. Scan errors are reported as code "1".
                    AztZhiyinInterface.startScan(ac, new ScanBluetoothResult() {
                        @Override
                        public void bluetoothConnection(ZYSmartSealDevice result) {
                            stopTime = true;
                            List<AndroidToJsListBean.DataBean> beans = new ArrayList<>();
                            AndroidToJsListBean.DataBean bean = new AndroidToJsListBean.DataBean("BLE-ZYKJ", result.getMac(), "");
                            beans.add(bean);
                            String json = JsToUtils.androidToJsBean("0", "success", beans);
                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);

                        }

                        @Override
                        public void connectionError(String error) {
                            String json = JsToUtils.androidToJs("1", error, "");
                            JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
                        }
                    });
                }

            }
        } else if (type == 1) {//连接
            if (RequestConfiger.isQunjie) {
                searchBlue(jsToBean, true);
            } else if (jsToBean.isZGJAuto()) {
                connZGJ(jsToBean);
            } else if (jsToBean.isHLSD()) {
                connHLSD(jsToBean);
            } else {
                zhiyinConnect(jsToBean);
            }
        } else if (type == 2) {//解锁
            if (jsToBean.isHLSD()) {
                // HLSD is tested before isQunjie here, unlike the connect branch. sendOut runs on
                // the calling thread.
                boolean open = PortableHelper.getInstance().sendOut();
                if (open) {
                    sendCallback("0", "success", "");
                } else {
                    sendCallback("-1", "失败", "");
                }
            } else if (RequestConfiger.isQunjie) {
                BleManager.getInstance().send(SendManager.C0ULK, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] data) {
                        MyLog.e("发送成功:" + Utils.Decode(data));
                        String json = JsToUtils.androidToJs("0", "解锁成功", "");
                        toUISend(wv, jsToBean.getCallback(), json);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(">>", exception.toString());
                        String json = JsToUtils.androidToJs("1", "解锁印章失败", "");
                        toUISend(wv, jsToBean.getCallback(), json);
                    }
                });
            } else {
                if (jsToBean.isZGJAuto()) {
                    AsyncTaskUtils.toZGJControl(19, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean tag, final ZGJBean sc) {
                            String json = JsToUtils.androidToJs(tag ? "0" : "1", tag ? "解锁成功" : "解锁失败", "");
                            toUISend(wv, jsToBean.getCallback(), json);
                        }
                    });
                } else {

                    // The device clock is set from the request's startTime first. Only when that
                    // succeeds does startSeal run, with the allowed use count and the valid-until
                    // time. The unlock status goes to the request's callback; each stamp, and each
                    // illegal-stamp warning with code "600", goes to getUseSealResCallback.
                    AztZhiyinInterface.localTime(1, TimeUtils.getDate(jsToBean.getParamObj().startTime), new GetLocalTime() {
                        @Override
                        public void getLocalTime(boolean isOk, Date date) {
                            if (isOk) {
                                AztZhiyinInterface.startSeal(jsToBean.getParamObj().getUseTimes(), TimeUtils.getDate(jsToBean.getParamObj().getValidTime()), new StampControl() {
                                    @Override
                                    public void startSealCallback(boolean isTrue) {
                                        if (isTrue) {

                                            String json = JsToUtils.androidToJs("0", "解锁成功", "");
                                            toUISend(wv, jsToBean.getCallback(), json);
                                        } else {

                                            String json = JsToUtils.androidToJs("1", "解锁印章失败", "");
                                            toUISend(wv, jsToBean.getCallback(), json);
                                        }
                                    }

                                    @Override
                                    public void stampCallback(ResponseUploadStampData result) {
                                        AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                        // The stamp number is sent as a string and the stamp time
                                        // is formatted as yyyy-MM-dd HH:mm:ss.
                                        dataBean.setCountNum(result.getStampNo() + "");
                                        dataBean.setUseTime(TimeUtils.format(result.getStampTime(), "yyyy-MM-dd HH:mm:ss"));
                                        String json = JsToUtils.androidToJs("0", "盖章成功", dataBean);
                                        toUISend(wv, "getUseSealResCallback", json);
                                    }

                                    @Override
                                    public void stampWarningCallback(ResponseAlarmData result) {
                                        String json = JsToUtils.androidToJs("600", "非法盖章", "");
                                        toUISend(wv, "getUseSealResCallback", json);
                                    }
                                });


                            } else {

                                String json = JsToUtils.androidToJs("1", "解锁印章失败", "");
                                toUISend(wv, jsToBean.getCallback(), json);
                            }
                        }
                    });
                }
            }
        } else if (type == 3) {//盖章，拍照

            // isF holds the same isZGJAuto value, so it is true whenever the first branch runs.
            boolean isF = jsToBean.isZGJAuto();

            if (jsToBean.isZGJAuto()) {
                CameraZgjActivity.startMe(ac, isF, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
            } else if (jsToBean.isHLSD()) {
                CameraHlsdActivity.startMe(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE_HLSD);
            }  else {
                CameraAutoBaiheActivity.startMe(ac, RequestConfiger.Take_Photo_more_REQUEST_CODE_BaiHe);
            }

        } else if (type == -1) {//停止搜索
            // stopTime ends the watchdog before the scan is cancelled, so no timeout reply
            // follows.
            stopTime = true;
            if (RequestConfiger.isQunjie) {
                BleManager.getInstance().cancelScan();
            } else {
                AztZhiyinInterface.stopDiscovery();
            }
        } else if (type == -2) {//关蓝牙
            // Closing follows the same device order as closeBLES, but uses
            // RequestConfiger.isQunjie and isZGJAuto for the tests.
            if (RequestConfiger.isQunjie) {

                MyLocationUtils.getInstance(ac).destoryLocation();
                BleManager.getInstance().onDestroy();

            } else if (jsToBean.isZGJAuto()) {
                closeZGJBle(jsToBean);
            }else if(jsToBean.isHLSD()){
                closeHLSD();
            }
            else {
                AztZhiyinInterface.disConnect();
            }

        }
    }
    private void closeHLSD() {
        PortableHelper.getInstance().close();
    }


    /**
     * Restarts discovery with a fresh watchdog and connects to the first result whose MAC equals
     * macAddress exactly, with no colon stripping. After connecting, the seal secret is checked,
     * and only then is the watchdog stopped and the page told. If the connection reports false,
     * nothing is sent here and the watchdog keeps running until it times out with the not-found
     * reply.
     */
    private void zhiyinConnect(JsToBean jsToBean) {
        MyLog.e("开始连接。。。");
        AztZhiyinInterface.stopDiscovery();
        stopTime = false;
        startTime();
        isScanOk = false;
        AztZhiyinInterface.startScan(ac, new ScanBluetoothResult() {
            @Override
            public void bluetoothConnection(ZYSmartSealDevice result) {

                if (result.getMac().equals(jsToBean.getParamObj().getMacAddress())) {
                    if(!isScanOk){
                        AztZhiyinInterface.stopDiscovery();
                        isScanOk = true;
                        AztZhiyinInterface.connect(ac, jsToBean.getParamObj().getMacAddress(), new ConnectionState() {
                            @Override
                            public void connection(boolean isConnect) {
                                // The global link flag follows every connection report, true or
                                // false.
                                RequestConfiger.linkBlueConnection = isConnect;
                                if (isConnect) {
                                    AztZhiyinInterface.checkSecret(new CheckSealSecret() {
                                        @Override
                                        public void checkSecret(boolean tag, ResponseCheckData sc) {
                                            stopTime = true;
                                            if (tag) {

                                                String json = JsToUtils.androidToJs("0", "连接成功", "");
                                                toUISend(wv, jsToBean.getCallback(), json);
                                            } else {
                                                String json = JsToUtils.androidToJs("1", "秘钥校验失败", "");
                                                toUISend(wv, jsToBean.getCallback(), json);
                                            }
                                        }
                                    });
                                }

                            }

                        });
                    }

                }
            }

            @Override
            public void connectionError(String error) {
                stopTime = true;
                String json = JsToUtils.androidToJs("1", error, "");
                JsToUtils.loadJSWithParam(wv, jsToBean.getCallback(), json);
            }


        });

    }


    /**
     * Runs the JS call on the activity's UI thread, loading it into the bean's own wv field with
     * param forwarded as varargs.
     */
    private void toUISend(WebView wv, String JsName, String... param) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsToUtils.loadJSWithParam(JSBean.this.wv, JsName, param);
            }
        });
    }

    /**
     * Set after the first FastBle configuration, so later searches skip init and the settings
     * calls.
     */
    private boolean isSearch = false;

    /**
     * Incremented by each startTime() call. A watchdog thread keeps running only while its own
     * number is still current, so starting a new search silences the old timer within a second.
     */
    private volatile int timeGeneration = 0;

    /**
     * Watchdog: sleeps in 1-second steps and posts SCAN_fail unless stopTime or a newer call ends
     * it. With SCAN_OUT_TIME at 60, it sleeps 60 times while count goes from 0 to 59, sees count
     * 60 and posts, about 60 s after the call. The stop flags are checked once per second.
     */
    public void startTime() {
        final int generation = ++timeGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                while (count <= SCAN_OUT_TIME) {
                    try {
                        if (!stopTime && generation == timeGeneration) {
                            if (count != SCAN_OUT_TIME) {
                                Thread.sleep(1000);
                                count++;
                            } else {
                                Message message = new Message();
                                message.what = SCAN_fail;
                                mHandler.sendMessage(message);
                                break;
                            }
                        } else {
                            break;
                        }

                    } catch (InterruptedException e) {
                        // An interrupted sleep is logged and the loop continues without counting
                        // that step.
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * 扫描超时（秒）
     **/
    private final static int SCAN_OUT_TIME = 60;

    /**
     * Called on scan timeout. It tears down FastBle for isQunjie; otherwise it stops
     * AztZhiyinInterface discovery and disconnects it.
     */
    private void disConnect() {
        if (RequestConfiger.isQunjie) {
            BleManager.getInstance().onDestroy();

        } else {
            AztZhiyinInterface.stopDiscovery();
            AztZhiyinInterface.disConnect();
        }

    }


    /**
     * Requests storage permission through PermissionX, closing the pop window before each explain
     * or settings dialog. If all are granted the flow continues in getAppInitInfo1; any denial
     * shows the denied list as a toast and answers appInitInfoCallBack with code "1".
     */
    public void getAppInitInfo() {
        MyLog.e("==========================getAppInitInfo==========================");

        PermissionX.init(ac)
                .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean s) {
                        ac.dismessPopWindow();
                        scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "去授权");
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        ac.dismessPopWindow();
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "去设置");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        ac.dismessPopWindow();
                        if (allGranted) {
                            getAppInitInfo1();
                        } else {
                            Toast.makeText(ac, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                            JSBean.this.sendCallbackMethods("1", "获取设备唯一标识失败", "", "appInitInfoCallBack");
                        }
                    }
                });

    }

    /**
     * Opens this app's system details screen. The parameter shadows the ac field.
     */
    public void gotoSetting(Activity ac) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", ac.getPackageName(), null));
        ac.startActivity(intent);

    }

    private boolean isAppInfo = false;

    /**
     * Dismisses any earlier dialog, then shows one that cannot be closed with back; the positive
     * button opens the app settings through gotoSetting.
     */
    private void showPremissDialog() {
        if (premissdialog != null) premissdialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setTitle("温馨提示");
        builder.setMessage("文件存储相关权限未开启!\n为获得更好的体验服务，建议您打开权限以便体验数字信任产品的完整功能。");
        builder.setIcon(R.mipmap.ic_launcher);

        /**
         * true - 可以通过点击返回键取消对话框
         * false - 不能点击返回键取消对话框
         */
        builder.setCancelable(false);
        builder.setPositiveButton("去打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoSetting(ac);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        premissdialog = builder.create();
        premissdialog.show();
    }

    /**
     * Collects the version, a Bluetooth-based device id, device and OS names, platform, app name,
     * model and package; cid is added only when it is non-empty. Platform 1 reports deviceType "1"
     * with getDeviceID as the serial. Platform 2 reports "3" with the Bluetooth ID, asking for
     * Bluetooth permission and reading again when that ID is empty. Any other platform sends no
     * reply.
     */
    private void getAppInitInfo1() {
        AndroidToJsListBean.DataBean data = new AndroidToJsListBean.DataBean();
        data.setVersion_number(VersionTool.getVersionName(ac));
        data.setDeviceId(DeviceIdUtils.getBlueDeviceID(ac.getApplicationContext()));
        data.setDeviceName(VersionTool.getDeviceName());
        data.setOsVersion(VersionTool.getSystemVersion());
        data.setDetectionDevice(BaseSetting.widsomSeal_App_platform + "");
        data.setAppName(ac.getString(R.string.app_name));
        data.setDeviceModelName(VersionTool.getModelName());
        data.setAppBundId(ac.getPackageName());
        MyLog.e("====================BaseData.cid===============：" + BaseData.cid);
        if (!InfoUtils.checkEmpty(BaseData.cid)) {
            data.setCid(BaseData.cid);
        }
        if (BaseSetting.widsomSeal_App_platform == 1) {
            data.setDeviceType("1");
            data.setDevice_serialNumber(DeviceIdUtils.getDeviceID(ac));
            sendCallbackMethods("0", "success", data, "appInitInfoCallBack");
        } else if (BaseSetting.widsomSeal_App_platform == 2) {
            data.setDeviceType("3");
            String blueDeviceID = DeviceIdUtils.getBlueDeviceID(ac);
            if (InfoUtils.checkEmpty(blueDeviceID)) {
                // The prompt to enable Bluetooth is not awaited before the second read. An empty
                // ID still answers with code "1".
                RxPermissions.getInstance(ac).request("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN").subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                            ac.startActivityForResult(enableBtIntent, RequestConfiger.Open_Blue_REQUEST_CODE);
                            String blueDeviceID1 = DeviceIdUtils.getBlueDeviceID(ac);
                            if (TextUtils.isEmpty(blueDeviceID1)) {
                                sendCallbackMethods("1", "获取设备唯一标识失败,请开启蓝牙", "", "appInitInfoCallBack");
                            } else {
                                data.setDevice_serialNumber(blueDeviceID1);
                                sendCallbackMethods("0", "success", data, "appInitInfoCallBack");
                            }
                        } else {
                            sendCallbackMethods("1", "蓝牙权限未开启", "", "appInitInfoCallBack");
                        }
                    }
                });
            } else {
                data.setDevice_serialNumber(blueDeviceID);
                sendCallbackMethods("0", "success", data, "appInitInfoCallBack");
            }

        }

    }


    private void dismissDialog() {
    }

    private void toTakePhoto() {
    }


    private void showLoading() {
    }

    /**
     * Receives the callback name of a scan request once camera permission is granted.
     */
    public interface QrCodeRalllback {
        void onQrCode(String callback);
    }

    private QrCodeRalllback mQrCodeRalllback;

    /**
     * Same as the two-argument constructor, plus the scan handler that scanManager hands callback
     * names to.
     */
    public JSBean(LoadAppActivity ac, WebView wv, QrCodeRalllback qrCodeRalllback) {
        this.ac = ac;
        this.wv = wv;
        this.mQrCodeRalllback = qrCodeRalllback;
    }
}
