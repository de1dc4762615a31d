/*
 * Picks a device-type code from the current request configuration, and holds the supported code
 * strings along with a few app-wide flags and keys.
 */
package com.dratetro.DigitalTrust.app;

import android.content.Context;

import com.dratetro.DigitalTrust.bean.JsToBean;
import com.dratetro.DigitalTrust.data.RequestConfiger;
import com.dratetro.DigitalTrust.utils.DeviceIdUtils;

public class WisConfg {
    public static String ZGJ = "ZGJ";
    public static String ZGJ_MS = "ZGJ-MS";
    public static String ZGJSJ2 = "ZGJ-SJ2";
    public static String DEV_HLSD = "HLSD";
    public static String DEV_QUNJIE = "QUNJIE";
    public static String DEV_QUNJIE_M3 = "QUNJIE-M3";

    public static String ZY = "ZY";

    /**
     * 项目标识
     */
    public static String PROJECT = "shuzixinren";
    public static boolean isAuto;
    public static int REQUEST_CODE = 111;
    public static final String KEY_IMAGE_FLAG = "result";


    /**
     * Checks run in a fixed order and the first match wins: HLSD, then automatic ZGJ, then methods
     * "stamp" gives ZGJ, then "sealAndPhoto" gives ZY, then Qunjie, and otherwise null. For
     * example, a config where isHLSD() is true returns HLSD even when its methods value is
     * "stamp". getMethods() must not be null once the first two checks fail, because equals is
     * called on it.
     */
    public static String getDeviceCode(Context context) {
        JsToBean jsToBean = RequestConfiger.jsToBean;
        if (jsToBean != null) {
            if (jsToBean.isHLSD()) {
                return DEV_HLSD;
            } else if (jsToBean.isZGJAuto()) {
                return ZGJ_MS;
            } else if (jsToBean.getMethods().equals("stamp")) {
                return ZGJ;
            } else if (jsToBean.getMethods().equals("sealAndPhoto")) {
                return ZY;
            } else if (jsToBean.isQunjie()) {
                return DEV_QUNJIE;
            } else {
                return null;
            }
        } else {
            // With no configuration present, the Bluetooth device id lookup is started, its return
            // value is discarded, and null is returned.
            DeviceIdUtils.getBlueDeviceID(context.getApplicationContext());
            return null;
        }
    }

}
