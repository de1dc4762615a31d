package com.dratetro.DigitalTrust.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the camera preview. A tap draws a focus square there and starts
 * auto focus on that area.
 */
public class OverCameraView extends View {

    private static final int FOCUS_HALF_SIZE = 100;

    private final Paint mPaint;
    private Rect mTouchFocusRect;
    private boolean isFoucuing;

    public OverCameraView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
    }

    /**
     * Draws the focus square around (x, y) and focuses the camera there; the callback hears when
     * focusing ends.
     */
    public void setTouchFoucusRect(Camera camera, Camera.AutoFocusCallback autoFocusCallback, float x, float y) {
        mTouchFocusRect = new Rect((int) x - FOCUS_HALF_SIZE, (int) y - FOCUS_HALF_SIZE,
                (int) x + FOCUS_HALF_SIZE, (int) y + FOCUS_HALF_SIZE);
        isFoucuing = true;
        invalidate();
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
                // Camera areas run from -1000 to 1000 on both axes across the preview.
                Rect area = new Rect(toCamera(mTouchFocusRect.left, getWidth()), toCamera(mTouchFocusRect.top, getHeight()),
                        toCamera(mTouchFocusRect.right, getWidth()), toCamera(mTouchFocusRect.bottom, getHeight()));
                List<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(area, 1000));
                parameters.setFocusAreas(areas);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                try {
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    e.printStackTrace();    // areas rejected: focus on the whole frame
                }
            }
            camera.cancelAutoFocus();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int toCamera(int value, int size) {
        return Math.max(-1000, Math.min(1000, value * 2000 / size - 1000));
    }

    public void setFoucuing(boolean foucuing) {
        isFoucuing = foucuing;
    }

    public void disDrawTouchFocusRect() {
        mTouchFocusRect = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTouchFocusRect != null) {
            canvas.drawRect(mTouchFocusRect, mPaint);
        }
    }
}
