/*
 * Ends a signing screen. tokenCancel shows a message on failure and returns the boolean outcome to
 * the calling activity under the "result" extra. finishSign then sends ZGJ control code -1 on the
 * UI thread and finishes the activity once that command reports back, whatever its outcome.
 */
package com.dratetro.DigitalTrust.utils;

import android.app.Activity;
import android.content.Intent;

import com.ble.utils.ToastUtil;
import com.dratetro.DigitalTrust.bean.ZGJBean;

public class SignUtil {
    /**
     * Intent extra key under which the boolean signing result is delivered.
     */
    public static final String KEY_IMAGE_FLAG = "result";

    /**返回签名结果并关闭界面
     * @param activity
     * @param result 是否成功*/
    public static void tokenCancel(final Activity activity, final boolean result) {
        if (!result) {
            ToastUtil.show(activity, "账号被他人登录，请检查账号密码是否泄漏");
        }
        Intent intent = new Intent();
        intent.putExtra(SignUtil.KEY_IMAGE_FLAG, result);
        // RESULT_OK is set even when result is false, so the caller must read the extra to learn
        // the outcome.
        activity.setResult(Activity.RESULT_OK, intent);
        finishSign(activity);
    }

    /**通知设备后finish界面
     * @param activity*/
    public static void finishSign(final Activity activity){
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // finish() runs in the callback whatever isSuccess is, so the activity closes
                    // only after the command returns.
                    AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean result) {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                }
            });
        }
    }
}
