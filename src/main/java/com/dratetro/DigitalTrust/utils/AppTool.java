/*
 * Helpers that read the foreground process from ActivityManager, measure the status bar, and ask a
 * server about this device's lock and gesture-password state. Both lock checks read "account" and
 * "baseUrl" from shared preferences and obtain a device id. They then post a JSON body with
 * loginName and facilityId through OkhttpUtils, parse the reply with Gson, and report
 * asynchronously through CheckLockPsResult. checkLock first requests phone-state and storage
 * permissions and adds the gesture password to the body. On success it returns a JSON string in
 * the message slot rather than readable text.
 */
package com.dratetro.DigitalTrust.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.bean.AndroidToJsListBean;
import com.dratetro.DigitalTrust.bean.LockBean;
import com.dratetro.DigitalTrust.bean.ParsingBean;
import com.fenmevo.sdk.tools.httpHelper.GsonHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTool {


    /**
     * Returns true only when a process whose name exactly equals the application package has
     * foreground importance. A process with a different name, such as one with a suffixed name,
     * never matches.
     */
    public static boolean isAppOnFreground(Context context) {

        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) context.

                getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // getRunningAppProcesses may return null, so the null case is treated as "not in
        // foreground".
        if (appProcesses == null)

            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance

                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                return true;

            }

        }

        return false;

    }

    /**
     * Returns the first foreground-importance process in list order, whatever package it belongs
     * to. Returns null when the list is null, empty or has no foreground entry.
     */
    public static ActivityManager.RunningAppProcessInfo getTopProcessInfo(Context context){

        ActivityManager activityManager = (ActivityManager) context.

                getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();

        if (lists != null && lists.size() > 0){

            for (ActivityManager.RunningAppProcessInfo process:lists){

                if (process.importance ==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){

                    return process;

                }

            }

        }

        return null;

    }

    public static void checkHaveLock(final Activity context, final CheckLockPsResult result){
        Log.e(">>","checkHaveLock");
        // With an empty account the method returns before any callback, so the caller receives no
        // result at all.
        final String account = WisdomSharedPreferencesTools.getStorage(context,"account");
        if (StringUtils.isEmpty(account)){
            return;
        }
        final String url = WisdomSharedPreferencesTools.getStorage(context,"baseUrl");

        // Unless the platform setting is 1, the method reports false with an empty message and no
        // bean, and no request is sent.
        if (BaseSetting.widsomSeal_App_platform!=1){
            result.getResult(false,"",null);
            return;
        }
        if (InfoUtils.checkEmpty(account,url)){
            result.getResult(false,"数据信息为空",null);
            return;
        }

        try {
            final String deviceid = DeviceIdUtils.getDeviceID(context);
            // This check repeats account and url and adds the device id, so a device id that
            // cannot be read also produces the empty-data failure.
            if (InfoUtils.checkEmpty(url,account,deviceid)){
                result.getResult(false,"数据信息为空",null);
                return;
            }
            JSONObject obj = new JSONObject();
            obj.put("loginName",account);
            obj.put("facilityId",deviceid);
            // Posts to the openOrNot endpoint. The result arrives later on the GetResponse
            // callback, not as a return value.
            OkhttpUtils.toHttpSend(context
                    , url+"/azt-basic/userLoginFacility/openOrNot"
                    , obj.toString()
                    , ""
                    , null
                    , new OkhttpUtils.GetResponse() {
                        @Override
                        public void onResponse(String response) {
                            MyLog.e("手机密码openOrNot接口返回："+response);
                            LockBean bean = GsonHelper.getInstance().json2Bean(response,LockBean.class);
                            if (bean==null){
                                result.getResult(false,"返回数据解析失败",bean);
                                return;
                            }else {
                                // Success needs both the data flag to be true and the code to be
                                // "0". For example, code "0" with data false still reports false,
                                // carrying the server msg and the parsed bean for the caller to
                                // inspect.
                                if (bean.isData()&&bean.getCode().equals("0")){
                                    result.getResult(true,"",bean);

                                }else {
                                    result.getResult(false,bean.getMsg(),bean);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // A transport failure passes the error text along with a null bean.
                            result.getResult(false,error,null);
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void checkLock(final Activity context, final String gesturePassword, CheckLockPsResult result){

        final String account = WisdomSharedPreferencesTools.getStorage(context,"account");
        final String url = WisdomSharedPreferencesTools.getStorage(context,"baseUrl");
        if (InfoUtils.checkEmpty(account,url)){
            result.getResult(false,"数据信息为空",null);
            return;
        }
        // RxPermissions emits true only when all three permissions are granted. The device id is
        // read only after that, inside the subscriber.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((granted)->{
                    if (granted){
                        try {
                            final String deviceid = DeviceIdUtils.getDeviceID(context);
                            if (InfoUtils.checkEmpty(deviceid)){
                                result.getResult(false,"数据信息为空",null);
                                return;
                            }
                            JSONObject obj = new JSONObject();
                            obj.put("loginName",account);
                            obj.put("facilityId",deviceid);
                            obj.put("gesturePassword",gesturePassword);
                            OkhttpUtils.toHttpSend(context
                                    , url+"/azt-seal-basic/admin/checkGesturePasswordCorrect"
                                    , obj.toString()
                                    , ""
                                    , null
                                    , new OkhttpUtils.GetResponse() {
                                        @Override
                                        public void onResponse(String response) {

                                            ParsingBean bean = GsonHelper.getInstance().json2Bean(response, ParsingBean.class);
                                            if (bean == null) {
                                                result.getResult(false, "返回数据解析失败", null);
                                                return;
                                            }
                                            // On code "0" the server's token and permissions are
                                            // merged with the locally known account, device id and
                                            // gesture password. The result is serialized by
                                            // JsToUtils and delivered as the msg argument with a
                                            // null bean, so on success the caller must treat msg
                                            // as JSON.
                                            if (bean.getCode().equals("0")) {
                                                String token = bean.getData().getToken();
                                                List<String> p = bean.getData().getPermissions();
                                                AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
                                                dataBean.setLoginName(account);
                                                dataBean.setFacilityId(deviceid);
                                                dataBean.setGesturePassword(gesturePassword);
                                                dataBean.setToken(token);
                                                dataBean.setPermissions(p);

                                                String jsonResult = JsToUtils.androidToJs("0",
                                                        "手势密码校验成功",
                                                        dataBean);
                                                result.getResult(true, jsonResult, null);


                                            } else {
                                                // Any non-"0" code reports the server message, and
                                                // no bean is passed on this path either.
                                                result.getResult(false, bean.getMsg(), null);
                                            }

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            result.getResult(false,error,null);
                                        }
                                    });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // A denied permission is reported as failure to obtain the device number,
                        // and no request is made.
                        result.getResult(false,"未获取到设备号",null);
                    }
                });

    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context mContext) {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name and converts it to pixels
        // for the current display.
        int resourceId = mContext.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        result = mContext.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    /**
     * isOK marks success. msg holds an error or server message, or the JSON payload when checkLock
     * succeeds. bean is non-null only for LockBean replies from checkHaveLock.
     */
    public interface CheckLockPsResult{
        public void getResult(boolean isOK, String msg, LockBean bean);
    }
}
