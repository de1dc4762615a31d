package com.dratetro.DigitalTrust.utils;

import android.app.Dialog;

/**
 * Show and dismiss a loading dialog; a null dialog is allowed and ignored.
 */
public class DialogUtil {

    public static void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
