package com.dratetro.DigitalTrust;

/**
 * Build settings read at run time.
 */
public class BaseSetting {
    /**
     * Which of the two builds this is: 1 the phone app (gesture lock, agreement dialog, update
     * product 30007), 2 the desk platform (platform stamping screens, update product 30008).
     */
    public static int widsomSeal_App_platform = 1;
    /**
     * The app version sent to the update server (the manifest's versionName).
     */
    public static String versionName = "1.0.0";
    /**
     * Scheme and host put in place of those of the update server's URL (null: the URL as named).
     */
    public static String updateHost;
}
