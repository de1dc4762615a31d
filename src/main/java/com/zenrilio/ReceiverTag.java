package com.zenrilio;

import android.content.Context;

/**
 * Broadcast actions of the scanner.
 */
public class ReceiverTag {

    /** Action of the broadcast that carries a scan result (String extra "result"). */
    public static String getReceiverSendFunctionAction(Context context) {
        return context.getPackageName() + ".scan.SEND_FUNCTION";
    }
}
