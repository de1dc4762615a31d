package com.zenrilio;

/**
 * 类功能：部分UI的改变
 */

public class ScanUIData {
    /**
     * 扫描的提示文字
     */
    public static String scanMessage = "";
    /**
     * 扫描界面除去扫描框之外多余字符串
     */
    public static int showOtherString = 0;
}
