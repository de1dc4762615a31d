/*
 * Draws eight balls evenly spaced on a circle, each lagging its neighbour by an eighth of a turn.
 * As a ball ages through the turn it fades to 30% alpha and shrinks to half its radius.
 */
package com.fenmevo.sdk.view.waitdialog;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Eight balls on a circle, fading and shrinking one after another.
 */
public class YxdWaitingDialogBallSpinFadeLoaderIndicator extends YxdWaitingDialogIndicator {
    private static final int BALLS = 8;

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height, float phase) {
        float size = Math.min(width, height);
        float ball = size / 10;
        // The ring radius leaves room for a ball: for a 100 px square the ball radius is 10 and
        // the ring radius 40, so the outer edge reaches 50, the border.
        float ring = size / 2 - ball;
        for (int i = 0; i < BALLS; i++) {
            // Adding 1 keeps the value positive before the modulo: at phase 0.25, ball 2 has age 0
            // (full size, opaque) and ball 3 has age 0.875 (alpha 98, radius 0.5625 of full).
            float age = (phase + 1f - (float) i / BALLS) % 1f;
            double angle = 2 * Math.PI * i / BALLS;
            paint.setAlpha((int) (255 * (1f - 0.7f * age)));
            canvas.drawCircle(width / 2f + (float) (ring * Math.cos(angle)),
                    height / 2f + (float) (ring * Math.sin(angle)), ball * (1f - 0.5f * age), paint);
        }
    }
}
