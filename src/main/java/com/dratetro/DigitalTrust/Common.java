package com.dratetro.DigitalTrust;

/**
 * Settings the app registers with the e-signature SDK (YxdSDKManager.registerWithAppKey): its
 * app id, secret and server address. Set them before the SDK is used.
 */
public class Common {
    public static String appId = "";
    public static String appSecret = "";
    public static String serverUrl = "";
}
