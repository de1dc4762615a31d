package com.fenmevo.sdk.common;

/**
 * Names of the SDK's internal broadcast.
 */
public class AztTag {
    /** Action of YxdSDKManager's authentication and login broadcast. */
    public static String aeceiverAction = "com.fenmevo.sdk.action.AZT_RECEIVER";
    /** Key under which the seal screens listen for that broadcast (YxdSDKManager.addAction). */
    public static String receiverDeviceSeal = "receiverDeviceSeal";
}
