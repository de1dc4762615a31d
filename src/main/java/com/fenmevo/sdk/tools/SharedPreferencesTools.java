/*
 * Persists SDK and login values as key-value pairs in two private SharedPreferences files, "YXD"
 * for session and user data and "YXD_message" for the update code and first-use flags. Each getter
 * reads one key and returns "" for a missing string or a fixed default for booleans; each setter
 * edits one key and, except saveValue, which uses apply, writes with commit. Two keys in each file
 * group are built from the stored user id, so saveUserId decides whose gesture hash and
 * first-login mark are read and written.
 */
package com.fenmevo.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据工具类（Sharepreference）
 */
public class SharedPreferencesTools {

    public static void saveDeviceID(Context context, String deviceID) {
        // Stored through saveKey under "DeviceID" in "YXD", so getValue(context, "DeviceID")
        // returns the same value.
        saveKey(context, "DeviceID", deviceID);
    }

    public static String getDeviceID(Context context) {
        return getValue(context, "DeviceID");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        // commit writes to disk before returning, so the value is persisted when this method ends;
        // saveValue uses apply instead.
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        // Returns "" when no token is stored.
        String value = share.getString("token", "");
        return value;
    }

    // 保存身份证
    public static void saveIdCard(Context context, String idCard) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("IdCard", idCard);
        editor.commit();
    }

    // 获取身份证
    public static String getIdCard(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("IdCard", "");
        return value;
    }

    // 保存用户名称
    public static void saveUserId(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("loginname", userId);
        editor.commit();
    }

    // 获取用户名称
    public static String getUserId(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("loginname", "");
        return value;
    }

    /**
     * Same file and key space as saveKey, but apply updates the in-memory values at once and
     * writes to disk asynchronously.
     */
    public static void saveValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Generic keys share the "YXD" namespace with the fixed keys in this class, so
     * saveKey(context, "token", v) overwrites the value getToken returns.
     */
    public static void saveKey(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getValue(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        // Reads values written by saveKey, saveValue or any fixed-key setter in "YXD"; returns ""
        // when the key is absent.
        String value = share.getString(key, "");
        return value;
    }

    public static void saveLogininfo(Context context, String logininfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("logininfo", logininfo);
        editor.commit();
    }

    public static String getsaveLogininfo(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("logininfo", "");
        return value;
    }

    // 保存业务系统登录信息
    public static void saveBusinessLogininfo(Context context, String logininfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("Businesslogininfo", logininfo);
        editor.commit();
    }

    // 获取业务系统登录信息
    public static String getBusinessLogininfo(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("Businesslogininfo", "");
        return value;
    }

    //获取签发证书的时间戳是否需要重新拿
    public static boolean getTimeTempStatus(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        // Defaults to false until setTimeTemp stores a value.
        boolean value = share.getBoolean("TimeStamp", false);
        return value;
    }

    //设置下次是否需要重新获取时间戳
    public static void setTimeTemp(Context context, boolean timeStamp) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("TimeStamp", timeStamp);
        editor.commit();
    }

    public static void saveWeixininfo(Context context, String weixininfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("Weixininfo", weixininfo);
        editor.commit();
    }

    public static String getsaveWeixininfo(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("Weixininfo", "");
        return value;
    }

    public static void saveLoginnameinfo(Context context, String loginnameinfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("Loginnameinfo", loginnameinfo);
        editor.commit();
    }

    public static String getsaveLoginnameinfo(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("Loginnameinfo", "");
        return value;
    }

    public static void saveLoginpwdinfo(Context context, String loginpwdinfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("Loginpwdinfo", loginpwdinfo);
        editor.commit();
    }

    public static String getsaveLoginpwdinfo(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("Loginpwdinfo", "");
        return value;
    }

    // 手势密码
    public static void saveGesturesMd5(Context context, String md5) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        // The key is the trimmed stored user id followed by "GesturesMd5", so user " ab " gives
        // "abGesturesMd5"; with no user saved the key is just "GesturesMd5".
        editor.putString(getUserId(context).trim() + "GesturesMd5", md5);
        editor.commit();
    }

    public static String getGesturesMd5(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        // Finds the hash only under the user id that was current when saveGesturesMd5 ran; after
        // saveUserId changes it, the lookup misses and returns "".
        String value = share.getString(getUserId(context).trim() + "GesturesMd5", "");
        return value;
    }


    public static void saveFrgId(Context context, String fId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("FrgId", fId);
        editor.commit();
    }

    public static String getFrgId(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("FrgId", "");
        return value;
    }

    public static void saveSessionId(Context context, String SessionId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("SessionId", SessionId);
        editor.commit();
    }

    public static String getSessionId(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("SessionId", "");
        return value;
    }

    // 保存Maintotal
    public static void saveMaintotal(Context context, String Maintotal) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("Maintotal", Maintotal);
        editor.commit();
    }

    // 获取Maintotal
    public static String getMaintotal(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("Maintotal", "");
        return value;
    }


    // 保存Maintotal1
    public static void saveMaintotal1(Context context, String Maintotal) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        editor.putString("Maintotal1", Maintotal);
        editor.commit();
    }

    // 获取Maintotal1
    public static String getMaintotal1(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE);
        String value = share.getString("Maintotal1", "");
        return value;
    }


    /**
     * 清空签名记录
     *
     * @param context
     */
    public static void clearSignRecord(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        // Removes only the key formed by appending "SignRecord" to the given key, so "ab" removes
        // "abSignRecord".
        editor.remove(key + "SignRecord");
        editor.commit();
    }

    /**
     * 清空
     *
     * @param context
     */
    public static void clearAllInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD",
                Context.MODE_PRIVATE).edit();
        // Clears every key in "YXD" only; the update code and first-use flags in "YXD_message"
        // survive.
        editor.clear();
        editor.commit();
    }

    // 保存更新码
    public static void saveUpdateCode(Context context, String updateCode) {
        // Kept in "YXD_message", so clearAllInfo does not erase it.
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE).edit();
        editor.putString("UpdateCode", updateCode);
        editor.commit();
    }

    // 获取更新码
    public static String getUpdateCode(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE);
        String value = share.getString("UpdateCode", "");
        return value;
    }

    // 第一次登陆标记 返回true则第一次
    public static void saveFirstMark(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE).edit();
        // Stores false under the key built from the current user id, so getFirstMark turns false
        // for that user only; any other user id still reads the default true.
        editor.putBoolean(getUserId(context).trim() + "FirstMark", false);
        editor.commit();
    }

    public static Boolean getFirstMark(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE);
        // Defaults to true when no mark exists for the current user id.
        Boolean value = share.getBoolean(getUserId(context).trim() + "FirstMark", true);
        return value;
    }

    // 第一次同意协议标记 返回true则第一次
    public static void saveFirstMarkWithAgreement(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE).edit();
        // The key is fixed, not tied to a user id, so once saved it applies whichever user is
        // stored.
        editor.putBoolean("FirstMarkWithAgreement", false);
        editor.commit();
    }

    public static Boolean getFirstMarkWithAgreement(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE);
        // Defaults to true until saveFirstMarkWithAgreement runs.
        Boolean value = share.getBoolean("FirstMarkWithAgreement", true);
        return value;
    }

    public static Boolean getUmeng(Context context) {
        SharedPreferences share = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE);
        // Reads the "uminit" flag, false by default; setUmeng sets it to true and no method in
        // this class sets it back.
        Boolean value = share.getBoolean("uminit", false);
        return value;
    }

    public static void setUmeng(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YXD_message",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("uminit", true);
        editor.commit();
    }

}
