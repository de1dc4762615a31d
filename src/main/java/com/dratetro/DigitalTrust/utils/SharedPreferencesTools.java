/*
 * Stores and reads a device ID and an "uminit" boolean flag in the private preferences file
 * "AZTWisdomSeal". The device ID is written both to preferences and to a FileSaveTools backup
 * under the same key. Reads use the backup when the preference is missing or empty.
 */
package com.dratetro.DigitalTrust.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesTools {
    /**
     * 保存唯一设备ID
     * @param context
     * @param strId
     */
    public static boolean saveDeviceID(Context context, String strId) {
        SharedPreferences sp = context.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("AZTWisdomSeal_OnlyId", strId);
        editor.commit();
        // The returned boolean is only the backup write's result; the outcome of commit() above is
        // not used.
        return FileSaveTools.saveKeyBackUp("AZTWisdomSeal_OnlyId", strId);
    }

    /**
     * 获取唯一设备ID
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        String strId = sp.getString("AZTWisdomSeal_OnlyId", "");
        // The default is "", so a missing key and an empty stored value both lead to the backup
        // lookup.
        if (TextUtils.isEmpty(strId)) {
            String strBackUpId = FileSaveTools.getKeyBackUp("AZTWisdomSeal_OnlyId");
            // A null backup becomes "", so this method never returns null.
            if (strBackUpId != null) {
                return strBackUpId;
            }
            return  "";
        }

        return strId;
    }

    /**
     * 获取 Umeng 标记
     * @param context
     * @return
     */
    public static Boolean getUmeng(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        // Defaults to false until setUmeng has stored the flag.
        Boolean bUmeng = sp.getBoolean("uminit", false);
        return bUmeng;
    }

    /**
     * 设置 Umeng 标记
     * @param context
     */
    public static void setUmeng(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AZTWisdomSeal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only ever writes true.
        editor.putBoolean("uminit", true);
        editor.commit();
    }


}
