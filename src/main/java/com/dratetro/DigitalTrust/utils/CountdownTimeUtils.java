package com.dratetro.DigitalTrust.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

/**
 * A seconds countdown: the listener gets the seconds left once a second on the UI thread, down to
 * "0" at the end (isOk stays false while counting).
 */
public class CountdownTimeUtils {

    public interface TimeUpdateResult {
        void getResult(boolean isOk, String second);
    }

    public static void setCountdownListening(final int seconds, final TimeUpdateResult result) {
        // started on the UI thread, whichever thread asks (device callbacks come on their own)
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(seconds * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // rounded up, so the first tick shows the full count
                        result.getResult(false, String.valueOf((millisUntilFinished + 999) / 1000));
                    }

                    @Override
                    public void onFinish() {
                        result.getResult(false, "0");
                    }
                }.start();
            }
        });
    }
}
