// Stand-in for UCrop (com.yalantis.ucrop, the picture-selector fork): no crop screen; UCropActivity
// crops the source image to the requested aspect ratio and returns the output uri.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UCrop {

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";

    private final Uri source;
    private final Uri destination;
    private Options options = new Options();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    /** dataSource (the other paths of a multiple crop) is not needed for one crop. */
    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public void withOptions(Options options) {
        this.options = options;
    }

    /** The crop is done without a screen, so there is no preview to load. */
    public void setImageEngine(UCropImageEngine engine) {
    }

    /** The result comes to fragment.onActivityResult with requestCode. */
    public void start(Context context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        intent.putExtra(EXTRA_ASPECT_RATIO_X, options.aspectX);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, options.aspectY);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Only the aspect ratio matters without a crop screen; the rest are screen settings. */
    public static class Options {

        float aspectX;
        float aspectY;

        public void setHideBottomControls(boolean hide) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setShowCropFrame(boolean show) {
        }

        public void setShowCropGrid(boolean show) {
        }

        /** 0 on either side keeps the source's own ratio. */
        public void withAspectRatio(float x, float y) {
            aspectX = x;
            aspectY = y;
        }

        public void isCropDragSmoothToCenter(boolean smooth) {
        }

        public void isForbidSkipMultipleCrop(boolean forbid) {
        }

        public void setMaxScaleMultiplier(float multiplier) {
        }
    }
}
