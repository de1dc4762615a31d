/*
 * Base state for seal-device managers. It holds the host Activity, the callback and tag of the
 * current session, and flags for hand-back and reconnect. It also owns a lazily built progress
 * dialog that is shown while a device connects.
 */
package com.dratetro.DigitalTrust.manager;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dratetro.DigitalTrust.manager.Seal.SealCallback;

public class SealSource {

    public Activity mActivity;

    private ProgressDialog mProgressDialog;

    private SealCallback callback;
    private String sealTag;

    public boolean isHandBack = false;
    public boolean isResetConn = false;

    public SealSource(Activity context, SealCallback sealCallback, String tag) {
        mActivity = context;
        setSealTag(tag);
        setSealCallback(sealCallback);
    }

    /**
     * Created once, on the first show, with a fixed theme argument. Because it cannot be cancelled
     * by the user, ProgressDialogDismiss is the only way it closes here.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity, 3);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage("设备连接中...");
        }
    }

    public void ProgressDialogShow() {
        initProgressDialog();
        // Show and dismiss are both skipped while the Activity is finishing, so neither touches
        // the window of an Activity that is going away.
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void ProgressDialogDismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    private boolean isFinishing() {
        return mActivity.isFinishing();
    }

    public String getSealTag() {
        return sealTag;
    }

    public void setSealTag(String sealTag) {
        this.sealTag = sealTag;
    }

    public SealCallback getSealCallback() {
        return callback;
    }

    public void setSealCallback(SealCallback callback) {
        this.callback = callback;
    }
}
