// Stand-in for the MegLive SDK's colour-flash detection screen: shows only its flash view
// (the face check itself is not available here).
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class FmpColorfulActivity extends Activity {

    ImageView flashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flashView = new ImageView(this);
        setContentView(flashView);
    }
}
