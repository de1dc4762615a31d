/*
 * Counts down a "send SMS code" button for sixty seconds, ticking once a second. The button stays
 * disabled until onFinish enables it again.
 */
package com.fenmevo.sdk.tools;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts the "send SMS code" button down for a minute, disabled meanwhile.
 */
public class UpdateCountTime extends CountDownTimer {
    private final TextView button;

    public UpdateCountTime(Context context, TextView button) {
        // The tick text uses millisUntilFinished / 1000, and integer division truncates, so 59,400
        // ms left shows as 59.
        super(60 * 1000, 1000);
        this.button = button;
    }

    public void startTime() {
        // The button is disabled before start(), so a second tap cannot start an overlapping
        // countdown.
        button.setEnabled(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("重新获取");
    }

    /**
     * CountDownTimer.cancel does not call onFinish, so after this the button stays disabled with
     * its last text.
     */
    public void destory() {
        cancel();
    }
}
