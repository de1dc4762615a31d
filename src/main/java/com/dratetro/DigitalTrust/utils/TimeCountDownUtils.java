/*
 * Runs one app-wide countdown that writes the remaining time into a TextView at each tick and
 * tells a listener when it ends. setTimeCountDown stores the display type, view and listener in
 * static fields, replaces the timer and starts it. MyCountDownTimer's callbacks read those same
 * static fields, so only one set of countdown settings exists at a time.
 */
package com.dratetro.DigitalTrust.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCountDownUtils {
    /**
     * Type value that selects the prefixed minute:second text; any other type value uses
     * formatTimeLong instead.
     */
    private static int TYPE_SECOND = 1; //带提示文字的分秒格式

    private static CountDownTimer timer;

    private static TextView timeTv;

    private static int type;

    private static timeCountDownListener countDownListener;

    public static class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         *
         *                          例如 millisInFuture=1000 表示1秒
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
         *
         *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The null check lets ticks keep running when no view was supplied.
            if (timeTv != null) {
                if (type == TYPE_SECOND) {
                    timeTv.setText("确认时间倒计时 " + formatTime(millisUntilFinished));
                } else {
                    timeTv.setText(formatTimeLong(millisUntilFinished));
                }
            }
        }

        @Override
        public void onFinish() {
            if (timeTv != null) {
                // The final text is always the prefixed 00:00 form, whatever the display type.
                timeTv.setText("确认时间倒计时 00:00");
            }
            if (countDownListener != null) {
                // The listener always receives 0.
                countDownListener.timeListener(0);
            }
        }
    }

    /**
     * 设置时间倒计时
     * @param countTime (总时间)毫秒
     * @param paramTimeTv 展示控件
     */
    public static void setTimeCountDown(int paramType, TextView paramTimeTv, long countTime, timeCountDownListener paramCountDownListener) {
        type = paramType;
        timeTv = paramTimeTv;
        // Ticks every 1000 ms for countTime milliseconds.
        timer = new MyCountDownTimer(countTime,1000);
        timerStart();
        countDownListener = paramCountDownListener;
    }

    /**
     * Splits milliseconds into whole minutes and seconds, dropping fractions, and pads each to two
     * digits. Minutes are not wrapped at 60: 125999 ms gives 125 s, which is "02:05", and
     * 3,725,000 ms gives "62:05".
     */
    public static String formatTime(long leftTime) {
        long second = leftTime / 1000;
        int minute = (int) (second / 60);
        int leftSecond = (int) (second % 60);
        if (minute < 10) {
            if (leftSecond < 10) {
                return "0" + minute + ":" + "0" + leftSecond;
            } else {
                return "0" + minute + ":" + leftSecond;
            }
        } else {
            if (leftSecond < 10) {
                return minute + ":" + "0" + leftSecond;
            } else {
                return minute + ":" + leftSecond;
            }
        }
    }

    /**
     * 格式化时间
     * @param ms
     * @return
     */
    public static String formatTimeLong(final long ms) {
        // Example: 3,725,000 ms is 3725 s, giving second 5, minute 62 % 60 = 2 and hour 1, so
        // "01:02:05". Under an hour only minutes and seconds show, so 125,000 ms gives "02:05".
        int second = (int) (ms / 1000) % 60;
        int minute = (int) (ms / 1000 / 60) % 60;
        int hour = (int) (ms / 1000 / 3600);
        String time;
        if (hour > 0) {
            time = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            time = String.format("%02d:%02d", minute, second);
        }
        return time;
    }
    public static void timerCancel(){
        // Nulling the field makes later timerStart calls do nothing until setTimeCountDown creates
        // a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void timerStart(){
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * Called from onFinish when the countdown ends.
     */
    public interface timeCountDownListener{
        public void timeListener(int input);
    }
}
