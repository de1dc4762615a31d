package com.fenmevo.sdk.view.waitdialog;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One loading animation, drawn frame by frame by YxdWaitingDialogAVLoadingIndicator.
 */
public abstract class YxdWaitingDialogIndicator {

    /** Draws the frame at phase (0 to 1 over one turn) into a width x height area. */
    public abstract void draw(Canvas canvas, Paint paint, int width, int height, float phase);
}
