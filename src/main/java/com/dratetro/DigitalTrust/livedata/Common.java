/*
 * Constants and helpers for posting LiveEvent messages on one LiveEventBus channel. The type codes
 * tell subscribers what kind of event arrived, and the optional payload carries either a string or
 * an object.
 */
package com.dratetro.DigitalTrust.livedata;

import com.jeremyliao.liveeventbus.LiveEventBus;

public class Common {
    public static final int TYPE_DIALOG = 0x01;
    public static final int TYPE_UNLOCK = 0x02;
    public static final int TYPE_MESSAGE = 0x03;

    public static final int DIALOG_SHOW= 0x04;
    public static final int DIALOG_DISMISS = 0x05;
    public static final int DIALOG_LONG_SHOW = 0x06;
    public static final int DIALOG_LONG_DISMISS = 0x07;

    public static final int BLE_CONNECT_STATUS = 0x08;

    /**
     * Channel name that every postEventBus overload posts to, so subscribers must observe this
     * same key.
     */
    public static String KEY = "KEY";

    public static String KEY_BEAN = "KEY_BEAN";

    public static String DATA = "DATA";

    public static void postEventBus(int type){
        LiveEventBus.get(KEY).post(new LiveEvent(type));
    }

    public static void postEventBus(int type,String flag){
        LiveEventBus.get(KEY).post(new LiveEvent(type,flag));
    }

    public static void postEventBus(int type,Object object){
        LiveEventBus.get(KEY).post(new LiveEvent(type,object));
    }
}
