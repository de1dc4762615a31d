package com.dratetro.DigitalTrust.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Helper for the cloud H5 face verification page: that page asks for a selfie video through a
 * file input, which is answered by recording one with the system camera app.
 */
public class WBH5FaceVerifySDK {

    /**
     * Request code of the video recording; kept apart from the screens' own request codes.
     */
    private static final int VIDEO_REQUEST = 1701;

    private static WBH5FaceVerifySDK instance;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    /**
     * The verification page plays and records media without a tap and keeps state in DOM storage.
     */
    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public boolean isTencentH5FaceVerify(String url) {
        return url != null && url.contains("kyc.qcloud.com");
    }

    /**
     * True when a file input asks for video on the verification page. Without a WebView only the
     * accept type is known.
     */
    public boolean isTencentH5FaceVerify(WebView webView, WebChromeClient.FileChooserParams fileChooserParams, String acceptType) {
        String accept = acceptType;
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            accept = String.join(",", fileChooserParams.getAcceptTypes());
        }
        if (accept == null || !accept.contains("video")) {
            return false;
        }
        return webView == null || isTencentH5FaceVerify(webView.getUrl());
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        mUploadMessage = uploadMsg;
        return recordVideo(activity);
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        if (!isTencentH5FaceVerify(webView, fileChooserParams, null)) {
            return false;
        }
        mUploadCallbackAboveL = filePathCallback;
        return recordVideo(activity);
    }

    private boolean recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        try {
            activity.startActivityForResult(intent, VIDEO_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            deliver(null);
            return false;
        }
    }

    /**
     * Hands the recorded video to the waiting file input. Returns false for any other request.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        deliver(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        return true;
    }

    private void deliver(Uri video) {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(video == null ? null : new Uri[]{video});
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(video);
            mUploadMessage = null;
        }
    }
}
