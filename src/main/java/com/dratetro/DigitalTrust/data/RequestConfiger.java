/*
 * Global static registry shared across the app: request codes for activity results, broadcast
 * action names, and mutable flags and selections such as the parsed JsToBean, the chosen device
 * code and batch state. Every field except REQUEST_CODE_PDF is non-final, so any component may
 * reassign it and readers see whatever was last written.
 */
package com.dratetro.DigitalTrust.data;

import com.dratetro.DigitalTrust.bean.JsToBean;

public class RequestConfiger {
    public static JsToBean jsToBean;
    public static String photoMore;
    public static String photoOneMore;
    public static JsToBean.ParamObjBean.Lefty lefty;
    public static String macAddress;
    public static boolean isQunjie = false;
    public static boolean IS_SHU = false;//设置转向从上到下还是从左到右

    //设置请求码
    public static int REQUEST_CODE = 2111;
    public static final int REQUEST_CODE_PDF = 2222;
    public static int REQUEST_PERMISSION_ACCESS_LOCATION = 1121;

    public static int Take_Photo_My_REQUEST_CODE = 1011;
    public static int Take_Video_REQUEST_CODE = 1012;//userVideo 录像
    public static int Take_Photo_more_REQUEST_CODE = 9;
    public static int Take_Photo_more_REQUEST_CODE_HLSD = 100;//现金检印
    public static JsToBean.ParamObjBean.Zhiyin zhiyin;
    public static JsToBean.ParamObjBean.WhiteCrane whiteCrane;
    public static int Choose_File_REQUEST_CODE = 4;//pdf文件选择
    public static int Open_Blue_REQUEST_CODE = 3;//打开蓝牙
    public static int Open_Local_REQUEST_CODE = 11;//打开定位
    public static int Lock_Setting_REQUEST_CODE = 5;

    //BaiHe专用
    public static int Take_Photo_more_REQUEST_CODE_BaiHe = 11;//照片添加
    public static String PHOTP_TYP1 = "11";
    public static boolean GZ_PL = false;//是否是否放弃创建排列印章
    public static boolean GZ_QF = false;//是否是否放弃创建骑缝印章
    public static boolean GZ_PT = false;//是否是否放弃创建坐标

    public static boolean linkBlueConnection;
    public static boolean isAuto=false;
    /**
     * 控制广播定义
     */
    //加盖电子印章广播
    public static String BLE_BroadcastReceiver = "BLE_BroadcastReceiver";

    //能蓝广播
    public static String Other_BroadcastReceiver = "WisdomSeal_Other_BroadcastReceiver";
    public static String main_TO_other_BroadcastReceiver = "WisdomSeal_Other_to_main_BroadcastReceiver";
    //电子签章广播
    public static String BaiHe_BroadcastReceiver = "WisdomSeal_BH_BroadcastReceiver";
    public static String BaiHe_TO_Sign_BroadcastReceiver = "WisdomSeal_BH_to_sign_BroadcastReceiver";

    //证件加盖体广播
    public static String ZGJ_BroadcastReceiver = "WisdomSeal_ZGJ_BroadcastReceiver";
    public static String ZGJ_TO_Sign_BroadcastReceiver = "WisdomSeal_ZGJ_to_sign_BroadcastReceiver";
    public static int Take_Photo_more_REQUEST_CODE_ZGJ = 10;//照片添加
    public static int Take_Photo_more_REQUEST_CODE_ZGJ_platfrom = 81;
    public static int Take_Photo_more_REQUEST_CODE_ZGJ_ADD = 82;

    public static String deviceCode;//保存选中设备code
    /**
     * These batch flags are static and keep their value for the life of the process until some
     * code resets them.
     */
    public static boolean isStopBatch = false;//是否在批量过程中停止
    public static boolean isBatval = false;//是否单页还是批量0单页1批量
    public static boolean noCheckLock = false;//是否不验证签章码，一般人脸识别跳过要传（1）
    public static boolean setFallback=true;//是否设置缺省名称
}
