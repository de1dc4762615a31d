/*
 * Process-wide mutable static settings: a cid string, a title bar height of 60, and current and
 * default waiting-dialog times, both 300000.
 */
package com.dratetro.DigitalTrust.data;

public class BaseData {
    public static String cid = "";
    public static int titleHeigh = 60; //顶部标题栏高度
    public static long waiting_dialog_time = 300000;//设置显示等待框的时间
    public static long waiting_dialog_time_default = 300000;//设置显示等待框的时间

}
