/*
 * Draws nine dots in a grid that fills the view, blue when their digit appears anywhere in the
 * path string and grey otherwise. setPath stores the string, taking null as empty, and asks for a
 * redraw.
 */
package com.dratetro.DigitalTrust.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 preview of a pattern. setPath takes the chosen dots as digits 1 to 9, row by row from
 * the top left; "" clears it.
 */
public class LockIndicator extends View {

    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 4f;
        for (int i = 0; i < 9; i++) {
            // Only whether a digit is present matters, not its order or repeats, and other
            // characters are ignored: dot i = 5 looks for '6' and sits at row 1, column 2. The
            // radius is a quarter of the smaller cell side.
            boolean chosen = path.indexOf((char) ('1' + i)) >= 0;
            paint.setColor(chosen ? Color.parseColor("#1E5AA8") : Color.parseColor("#CFD8DC"));
            canvas.drawCircle(cellWidth * (i % 3 + 0.5f), cellHeight * (i / 3 + 0.5f), radius, paint);
        }
    }
}
