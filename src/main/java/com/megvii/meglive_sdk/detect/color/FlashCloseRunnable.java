/*
 * Sets the activity's flash button image to the white flash-closed icon when run, keeping a
 * reference to the activity it updates.
 */
package com.megvii.meglive_sdk.detect.color;

import android.graphics.drawable.Drawable;

import com.fenmevo.sdk.R;

final class FlashCloseRunnable implements Runnable {
    final FmpColorfulActivity activity;

    FlashCloseRunnable(FmpColorfulActivity fmpColorActivity) {
        this.activity = fmpColorActivity;
    }

    @Override
    public final void run() {
        Drawable drawable = this.activity.getResources().getDrawable(R.mipmap.icon_flash_close_white);
        // The activity's flashView must be set before run, or this throws.
        this.activity.flashView.setImageDrawable(drawable);
    }
}
