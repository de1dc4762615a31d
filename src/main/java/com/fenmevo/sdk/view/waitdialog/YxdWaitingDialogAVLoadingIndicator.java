/*
 * Redraws the current indicator about twenty times a second for as long as one is set. The phase
 * is taken from the uptime clock, so the animation follows real time even when frames are late.
 * Every frame is drawn by the indicator with the same white paint.
 */
package com.fenmevo.sdk.view.waitdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an indicator's animation while shown.
 */
public class YxdWaitingDialogAVLoadingIndicator extends View {
    private static final long TURN_MILLIS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private YxdWaitingDialogIndicator indicator;

    public YxdWaitingDialogAVLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setIndicator(YxdWaitingDialogIndicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            // The phase is the position within a one-second turn: at an uptime of 12345 ms it is
            // 345 / 1000 = 0.345.
            float phase = (SystemClock.uptimeMillis() % TURN_MILLIS) / (float) TURN_MILLIS;
            indicator.draw(canvas, paint, getWidth(), getHeight(), phase);
            // Scheduling the next frame from onDraw keeps the animation going; with no indicator
            // no frame is scheduled, so the loop stops.
            postInvalidateDelayed(TURN_MILLIS / 20);
        }
    }
}
