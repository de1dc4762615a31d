/*
 * Runs two repeating ZGJ device tasks through AsyncTaskUtils. checkInfraredArea sends command 11;
 * when taking out, it resends every 600 ms while the command succeeds and reports the status once
 * it fails. showQR resends the QR display command every 6 s while the confirmShowQR flag stays
 * true. The result callback, the QR flag and the QR info value are static, so all callers share
 * them.
 */
package com.dratetro.DigitalTrust.utils;

import android.os.Handler;

import com.dratetro.DigitalTrust.bean.ZGJBean;
import com.dratetro.DigitalTrust.interfaceutils.GetResult;

/**
 * ZGJ设备相关接口
 */

public class ZGJInterfaceUtils {
    private static boolean confirmShowQR = true;
    /**
     * Only the latest callback is kept, so a second checkInfraredArea call also redirects the
     * results of a polling loop already running.
     */
    private static GetResult resultInterface;
    private static int showInfo;
    /**
     * 检测红外防区
     * @param isIn true 存入，false 取出
     * @param inresultInterface 返回防区状态
     */
    public static void checkInfraredArea(final boolean isIn, GetResult inresultInterface){
        resultInterface = inresultInterface;
        checkInfraredAreaResult(isIn);
    }

    /**
     * 检测红外防区返回
     * @param isIn true 存入，false 取出
     *
     */
    private static void checkInfraredAreaResult(final boolean isIn){
        // When isIn is true the result is ignored, so a store check runs once and never reports
        // back.
        AsyncTaskUtils.toZGJControl(11, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean isSuccess, ZGJBean result) {
                if (!isIn) {//取出
                    if (!isSuccess) {
                        //返回防区状态
                        if (result.getErrorCode().equals("2901")) {
                            resultInterface.getResult(true, result.getStatus());
                        } else {
                            resultInterface.getResult(false, result.getStatus());
                        }
                    } else {
                        //600毫秒后继续检测防区状态
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkInfraredAreaResult(isIn);
                            }
                        }, 600);
                    }
                }//存入 不检测防区
            }
        });
    }

    /**设置是否显示二维码*/
    public static void confirmShowQR(boolean isShowQR){
        // Setting false makes later showQR calls do nothing; a send already scheduled still goes
        // out, but its result is neither reported nor rescheduled.
        confirmShowQR = isShowQR;

    }

    /**设置二维码显示信息*/
    public static void setShowQRInfo(int showQRInfo){
        // Read when each send runs, so a new value applies from the next scheduled send.
        showInfo = showQRInfo;
    }

    /**判断二维码是否可以显示*/
    public static boolean isShowQR(){
        return confirmShowQR;
    }

    /**显示二维码*/
    public static void showQR(int delayed,final GetResult getResult){
        // The flag is checked only when scheduling; the delayed run sends without checking it
        // again.
        if (confirmShowQR) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AsyncTaskUtils.toZGJControlWithShowQR(showInfo, new AsyncTaskUtils.GetZGJResult() {
                        @Override
                        public void getResult(boolean isSuccess, ZGJBean result) {
                            if (isSuccess) {
                                if (confirmShowQR) {//6秒后再次显示二维码
                                    // The repeat passes a null callback, so getResult is called at
                                    // most once, for the first send.
                                    showQR(6000, null);
                                }
                                if (getResult != null && confirmShowQR) {
                                    getResult.getResult(isSuccess, result.getContent());
                                }
                            } else {
                                // A failure ends the loop, because no repeat is scheduled on this
                                // path.
                                if (getResult != null && confirmShowQR) {
                                    getResult.getResult(false, result.getContent());
                                }
                            }
                        }
                    });
                }
            },delayed);
        }
    }
}
