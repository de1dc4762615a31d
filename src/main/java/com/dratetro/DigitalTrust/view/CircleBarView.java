/*
 * The constructor sets up three paints whose sizes scale with screen density. setMaxNum and
 * setProgressNum change the state and invalidate, and setProgressNum can ease the value over time
 * with a ValueAnimator. onDraw fits the largest centered square ring into the view. It draws a
 * grey full circle, then the bar from twelve o'clock for progressNum/maxNum of the turn, clamped
 * to a full ring, then the whole percentage in the middle.
 */
package com.dratetro.DigitalTrust.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, with the percentage in its middle (video
 * compression progress).
 */
public class CircleBarView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxNum = 100;
    private float progressNum;
    private ValueAnimator animator;

    public CircleBarView(Context context) {
        this(context, null);
    }

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        // 8 dp in pixels; at density 2 the stroke is 16 px.
        backPaint.setStrokeWidth(8 * density);
        backPaint.setColor(Color.parseColor("#DDDDDD"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        // Round caps make the bar's ends look rounded over the grey track.
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.parseColor("#1E5AA8"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    /**
     * Moves the bar to progressNum, animated over time ms (0: at once).
     */
    public void setProgressNum(float progressNum, int time) {
        // Cancelling leaves progressNum wherever the old animation stopped, and the new animation
        // starts from there, so the bar never jumps back.
        if (animator != null) {
            animator.cancel();
        }
        if (time <= 0) {
            this.progressNum = progressNum;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.progressNum, progressNum);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleBarView.this.progressNum = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = barPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the stroke inside the view. A 200x100 view at density
        // 2 has stroke 16 and size 100, giving left 58 and top 8, so the oval spans 58 to 142 by 8
        // to 92.
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // A maxNum of 0 or less draws an empty ring, and progress above maxNum fills it.
        float ratio = maxNum > 0 ? Math.min(progressNum / maxNum, 1f) : 0;
        // -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360 * ratio, false, barPaint);
        // Moves the baseline so the text's glyphs are centered vertically, since ascent is
        // negative.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast truncates, so a ratio of 0.999 shows 99%.
        canvas.drawText((int) (ratio * 100) + "%", getWidth() / 2f, y, textPaint);
    }
}
