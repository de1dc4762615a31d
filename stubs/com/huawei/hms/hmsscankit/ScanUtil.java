// Stand-in for the HMS scan kit's ScanUtil: instead of the camera scan screen, lets the user pick
// an image and reads the QR code in it (ScanPickActivity, with ZXing).
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    /** Intent extra of the result: a com.huawei.hms.ml.scan.HmsScan. */
    public static final String RESULT = "SCAN_RESULT";
    public static final int SUCCESS = 0;

    /** The result comes to the activity's onActivityResult with requestCode. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanPickActivity.class), requestCode);
        return SUCCESS;
    }
}
