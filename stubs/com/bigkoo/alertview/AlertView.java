// Stand-in for AlertView (com.bigkoo.alertview): a dialog with title, message and buttons,
// built in code, that reports the clicked button's position to the listener.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    /**
     * Only Alert exists in this stub; the library's Style also has ActionSheet.
     */
    public enum Style {
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private final Dialog dialog;

    /**
     * Positions: the destructive buttons first, then the others, counted from 0; cancel is
     * CANCELPOSITION. Two buttons stand side by side (cancel on the left), more in a column with
     * cancel last.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        // The style argument is ignored here, so every AlertView is a centred dialog, whereas the
        // library lays out ActionSheet and Alert differently.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        List<String> buttons = new ArrayList<>();
        if (destructive != null) buttons.addAll(Arrays.asList(destructive));
        int firstOther = buttons.size();
        if (others != null) buttons.addAll(Arrays.asList(others));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 10));
        root.setBackground(bg);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(context, title, 18, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        if (!TextUtils.isEmpty(msg)) {
            root.addView(text(context, msg, 15, Color.DKGRAY));
        }

        boolean row = buttons.size() + (cancel != null ? 1 : 0) == 2;
        LinearLayout buttonBox = new LinearLayout(context);
        buttonBox.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null && row) {
            addButton(buttonBox, row, text(context, cancel, 16, Color.GRAY), CANCELPOSITION, onItemClickListener);
        }
        for (int i = 0; i < buttons.size(); i++) {
            int color = i < firstOther ? Color.RED : Color.rgb(0x1E, 0x5A, 0xA8);
            addButton(buttonBox, row, text(context, buttons.get(i), 16, color), i, onItemClickListener);
        }
        if (cancel != null && !row) {
            addButton(buttonBox, false, text(context, cancel, 16, Color.GRAY), CANCELPOSITION, onItemClickListener);
        }
        root.addView(buttonBox);
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addButton(LinearLayout box, boolean row, TextView button, final int position,
                           final OnItemClickListener listener) {
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        box.addView(button, row
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView text(Context context, String s, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        int pad = dp(context, 14);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
