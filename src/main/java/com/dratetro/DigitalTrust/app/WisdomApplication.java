/*
 * Sets up app-wide state when the process starts. It stores itself in a static field, chooses the
 * storage and camera directories, and installs crash protection, activity-lifecycle tracking and
 * event-bus settings. It counts started activities to detect when the app moves from the
 * background to the foreground. On that move, when the platform setting is 1, it asks AppTool
 * whether a lock is set and opens LockActivity if so. initAll starts the push, crash-report and
 * other SDKs only when other code calls it.
 */
package com.dratetro.DigitalTrust.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.android.tony.defenselib.DefenseCrash;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.dratetro.DigitalTrust.BaseSetting;
import com.dratetro.DigitalTrust.activity.lock.LockActivity;
import com.dratetro.DigitalTrust.bean.LockBean;
import com.dratetro.DigitalTrust.data.BaseData;
import com.dratetro.DigitalTrust.data.Constants;
import com.dratetro.DigitalTrust.utils.AppTool;
import com.igexin.sdk.PushManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class WisdomApplication extends Application {
    /**
     * Assigned in onCreate and null before then, so static callers must run after the application
     * has been created.
     */
    public static WisdomApplication context;
    /**
     * Number of activities currently started. Android starts the next activity before stopping the
     * previous one, so switching screens keeps this above zero, and it reaches 0 only when the app
     * goes to the background.
     */
    int count = 0;
    private String deviceId;
    private String pushKey = "";
    private ActivityLifecycleCallbacks mCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e(">>", "============onActivityStarted=============");
            count++;
            // Only the 0 to 1 step triggers the lock check, for example when the user returns from
            // the home screen.
            if (count == 1) {
                Log.e(">>", "进入前台");
                if (BaseSetting.widsomSeal_App_platform == 1) {
                    AppTool.checkHaveLock(activity, new AppTool.CheckLockPsResult() {
                        @Override
                        public void getResult(boolean result, String message, LockBean bean) {
                            if (result) {
                                Intent intent = new Intent(activity, LockActivity.class);
                                // This startActivity call is made on the Application, which is not
                                // an Activity context, so the new-task flag is required.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e(">>", "============onActivityStopped=============");
            count--;
            if (count == 0) {
                Log.e(">>", "进入后台");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Runs first so that Constants.sdpath and cameraPath are set before any activity can read
        // them.
        initSetings();
        registerActivityLifecycleCallbacks(mCallbacks);
        initLiveEventBus();
    }

    /**
     * 设置存储根目录和相机目录
     */
    private void initSetings() {
        String pathTemp = File.separator + "WisdomSeal" + File.separator + "Camera";
        // Above API 29 the app-specific external directory is used, because scoped storage limits
        // direct access to the shared storage root.
        if (Build.VERSION.SDK_INT > 29) {
            Constants.sdpath = getExternalFilesDir(null).getAbsolutePath();
            Constants.cameraPath = Constants.sdpath + pathTemp;
        } else {
            Constants.sdpath = Environment.getExternalStorageDirectory().getPath();
            Constants.cameraPath = Constants.sdpath + pathTemp;
        }
    }

    /**
     * Must be called explicitly. It also caches the status-bar height in BaseData for later layout
     * use.
     */
    public void initAll() {
        PushManager.getInstance().initialize(getApplicationContext());
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        BaseData.titleHeigh = AppTool.getStatusBarHeight(this);
        YxdSDKManager.getInstance().initSDK(this);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    private void initLiveEventBus() {
        // Clears events that have no observers, and lets observers receive events even when their
        // lifecycle owner is not active.
        LiveEventBus.config()
                .autoClear(true)
                .lifecycleObserverAlwaysActive(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so crash protection also covers the rest of
        // startup.
        DefenseCrash.initialize(this);
    }


}
