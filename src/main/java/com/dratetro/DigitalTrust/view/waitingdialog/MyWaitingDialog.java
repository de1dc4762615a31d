package com.dratetro.DigitalTrust.view.waitingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dratetro.DigitalTrust.R;

/**
 * Turns the given dialog into the app's loading spinner, which the user cannot cancel.
 */
public class MyWaitingDialog {

    public static Dialog createCustomDialog(Context context, Dialog waitingDialog) {
        View view = LayoutInflater.from(context).inflate(R.layout.waiting_dialog, null);
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setContentView(view);
        return waitingDialog;
    }
}
