/*
 * Holds the text commands used in device messaging, each framed by a leading "#" and a trailing
 * "$". Entries containing "=?" have a "?" where the others carry a value. The fields are public
 * and non-final, so any code can reassign them.
 */
package com.dratetro.DigitalTrust.app;

public class SendManager {

    public static String TOTAL = "#TotalTimes=3$";
    public static String SETWIFI = "#SETWIFI=?$";
    public static String SETURL = "#SETURL=?$";
    public static String SETPRESSTIME = "#SETPRESSTIME=?$";
    public static String SETFLOWS = "#SETFLOWS=?$";

    public static String C0ULK = "#C0ULK=1$";
    public static String GETID = "#GETID$";
    public static String SEALEND_STATUS = "#SEALEND=0$";
    public static String GETNETSTATUS$ = "#GETNETSTATUS$";
    public static String BACKWARD = "#BACKWARD$";
    public static String UN_LOCK = "#SealUnlock$";
    public static String QU_ZHANG = "#C1GOS$";

}
