/*
 * Makes the stock SeekBar work upright by handing it swapped dimensions. It is measured and sized
 * as if lying flat, with its length along the view's height, and drawn through a rotated canvas.
 * Its own touch handling turns the finger's y position into progress.
 */
package com.dratetro.DigitalTrust.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: minimum at the bottom, maximum at the top (the camera zoom
 * slider). The listener set with setOnSeekBarChangeListener gets the changes and the touches.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * The same listener SeekBar holds, kept here because the replaced touch handling must send the
     * start and stop tracking calls itself; null when none is set, and each use checks for that.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are passed swapped so SeekBar lays its track and thumb out along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs go in swapped and the measured size comes out swapped back: a bar that
        // measures 200 wide by 40 high when flat ends up 40 wide by 200 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After a quarter turn counter-clockwise and a shift by the height, the flat track SeekBar
        // draws from x = 0 to x = height runs from the bottom edge up to the top edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar leaves the event unconsumed.
        if (!isEnabled()) {
            return false;
        }
        // SeekBar's own touch handling is never called. DOWN reports the start and sets the value,
        // MOVE follows the finger, UP sets the final value and then reports the stop, and CANCEL
        // reports the stop without moving the thumb. Every event on an enabled bar is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void setProgressFromY(float y) {
        // Progress is the finger's distance above the bottom padding as a share of the inner
        // height. With height 200, no padding and max 100, a touch at y = 50 gives (200 - 50) /
        // 200 = 0.75, so progress is 75. An inner height of zero gives 0, and touches past either
        // end are clamped.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float fraction = height > 0 ? (getHeight() - getPaddingBottom() - y) / height : 0;
        fraction = Math.max(0f, Math.min(1f, fraction));
        // the listener hears the change through SeekBar itself
        setProgress(Math.round(getMax() * fraction));
        // the thumb is placed by the rotated size, so it is laid out again
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
