/*
 * Wraps one private preferences file, "WisdomSeal_message", that holds an agreement flag, an
 * update-prompt flag and any string entries. Each method opens the file by name and reads or
 * commits a single key. saveKey and saveStorage write the same keys that getValue and getStorage
 * read.
 */
package com.dratetro.DigitalTrust.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WisdomSharedPreferencesTools {

    /**
     * Stores false, so getFirstMarkWithAgreement returns true until this has run once and false
     * after that.
     */
    public static void saveFirstMarkWithAgreement(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("FirstMarkWithAgreement", false);
        editor.commit();
    }

    /**
     * Same write as saveStorage, but the success result of commit() is not returned.
     */
    public static void saveKey(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Returns "" for a missing key, so a missing key and an empty stored value look the same.
        return sp.getString(key, "");
    }

    public static Boolean getFirstMarkWithAgreement(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        return sp.getBoolean("FirstMarkWithAgreement", true);
    }

    public static boolean saveStorage(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // Returns the result of commit(), which is true only if the write was saved to storage.
        return editor.commit();
    }

    public static String getStorage(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Same lookup as getValue, with the same "" default.
        return sp.getString(key, "");
    }
    /**
     * 获取升级提示标志
     * @param context
     * @return
     */
    public static boolean getIsShowUpdate(Context context){
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        // Defaults to true, so the prompt shows until saveIsShowUpdate(context, false) is stored.
        return sp.getBoolean("WisdomSeal_update_show", true);
    }

    /**
     * 保存 更新提示
     * @param context
     * @param isShow
     */
    public static void saveIsShowUpdate(Context context, boolean isShow) {
        SharedPreferences sp = context.getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("WisdomSeal_update_show", isShow);
        editor.commit();
    }
}
