/*
 * Shows two-button alert dialogs, either an AlertView or an AlertViewLand, and passes the position
 * of the tapped button to a one-method AlertResult callback. Each dialog is shown as soon as it is
 * built.
 */
package com.dratetro.DigitalTrust.utils;

import android.content.Context;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.dratetro.DigitalTrust.view.alert.AlertViewLand;

public class AlertUtils {




    /**
     * Callback that receives the position argument the dialog's item-click listener reports,
     * unchanged.
     */
    public interface AlertResult{
        public void getResult(int point);
    }

    public static void showAlertMsg(Context context, String title, String body, String btnLeft, String btnRight, AlertView.Style style, final AlertResult result) {
        // btnLeft fills the argument just before the null, and btnRight is wrapped as a
        // one-element array, so each dialog offers exactly these two labels.
        AlertView msgAlert = new AlertView(title, body, btnLeft, null, new String[]{btnRight}, context, style, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                result.getResult(position);
            }
        });
        msgAlert.show();

    }

    /**
     * Same as showAlertMsg but builds an AlertViewLand.
     */
    public static void showAlertLandMsg(Context context, String title, String body, String btnLeft, String btnRight, AlertViewLand.Style style, final AlertResult result) {
        // Uses the same argument layout as showAlertMsg, so the positions a caller receives line
        // up with that method.
        AlertViewLand msgLandAlert = new AlertViewLand(title, body, btnLeft, null, new String[]{btnRight}, context, style, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                result.getResult(position);
            }
        });
        msgLandAlert.show();

    }




}
