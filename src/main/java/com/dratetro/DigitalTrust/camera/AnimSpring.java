package com.dratetro.DigitalTrust.camera;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Small springy rotation for the camera buttons and button bars.
 */
public class AnimSpring {

    private final View view;

    private AnimSpring(View view) {
        this.view = view;
    }

    public static AnimSpring getInstance(View view) {
        return new AnimSpring(view);
    }

    /**
     * Turns the view from fromDegrees to toDegrees, overshooting a little before it settles.
     */
    public void startRotateAnim(float fromDegrees, float toDegrees) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", fromDegrees, toDegrees);
        animator.setDuration(400);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }
}
