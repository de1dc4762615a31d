package com.dratetro.DigitalTrust.activity.lock;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Draws a gesture on a laid-out LockPatternView the way a finger does: down, moves, up. */
final class PatternDrawing {

    private PatternDrawing() {
    }

    /** dots: digits 1 to 9, row by row from the top left, in the order the finger passes them. */
    static void draw(View patternView, String dots) {
        assertTrue("pattern view is laid out", patternView.getWidth() > 0 && patternView.getHeight() > 0);
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '1';
            float x = patternView.getWidth() / 3f * (dot % 3 + 0.5f);
            float y = patternView.getHeight() / 3f * (dot / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(patternView, downTime, action, x, y);
            if (i == dots.length() - 1) {
                send(patternView, downTime, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void send(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
