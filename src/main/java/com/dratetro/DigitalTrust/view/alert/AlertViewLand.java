/*
 * Builds a centred dialog from the alertview_land layout and hides the title or message view when
 * its text is empty. One row is filled with equal-width text buttons: cancel first in grey, then
 * the destructive ones in red, then the rest in blue. Each button closes the dialog before passing
 * its position to the listener. The caller shows and dismisses the wrapper through methods that
 * forward to the inner dialog.
 */
package com.dratetro.DigitalTrust.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.dratetro.DigitalTrust.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AlertView for landscape screens: a centred dialog of half the screen's width with a title, a
 * message and one row of buttons. A click closes it and reports the button's position: the
 * destructive buttons then the others from 0, cancel as -1.
 */
public class AlertViewLand {
    private static final int CANCELPOSITION = -1;

    public enum Style {
        Alert
    }

    private final Dialog dialog;

    public AlertViewLand(String title, String msg, String cancel, String[] destructive, String[] others,
                         Context context, Style style, final OnItemClickListener onItemClickListener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back does not close it; only a button or a call to dismiss does.
        dialog.setCancelable(false);
        View root = LayoutInflater.from(context).inflate(R.layout.alertview_land, null);
        TextView titleView = root.findViewById(R.id.alert_title);
        TextView msgView = root.findViewById(R.id.alert_msg);
        LinearLayout buttons = root.findViewById(R.id.alert_buttons);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        msgView.setText(msg);
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);

        List<String> texts = new ArrayList<>();
        if (destructive != null) {
            texts.addAll(Arrays.asList(destructive));
        }
        // Destructive and other texts share one list, so positions run on across both: destructive
        // {"Delete"} with others {"Save", "Share"} gives 0, 1 and 2. Here firstOther is 1, which
        // marks where the red colour stops.
        int firstOther = texts.size();
        if (others != null) {
            texts.addAll(Arrays.asList(others));
        }
        // Cancel is added before the loop, so it sits at the left end of the row; a null cancel
        // text leaves it out.
        if (cancel != null) {
            addButton(context, buttons, cancel, Color.GRAY, CANCELPOSITION, onItemClickListener);
        }
        for (int i = 0; i < texts.size(); i++) {
            addButton(context, buttons, texts.get(i), i < firstOther ? Color.RED : Color.rgb(0x1E, 0x5A, 0xA8), i, onItemClickListener);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background leaves only what the layout draws. The width is half the
        // display's pixel width, such as 540 on a screen 1080 pixels wide, and the height follows
        // the content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addButton(Context context, LinearLayout box, String text, int color, final int position,
                           final OnItemClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        // 14 dp in pixels, truncated: at density 3 this is 42.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs; with a null listener a click only
                // closes it.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertViewLand.this, position);
                }
            }
        });
        // Width 0 with weight 1 splits the row's width evenly among all buttons.
        box.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Dismissing only when shown makes a second call, or a call after a button click, do
        // nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
