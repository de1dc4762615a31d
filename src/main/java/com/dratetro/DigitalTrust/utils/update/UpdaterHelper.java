/*
 * upDownFile creates and shows a non-cancelable progress dialog, so it must be called on the UI
 * thread. It then downloads url with the shared OkHttp client on an IO thread into update.apk in
 * the cache, overwriting any earlier file. Progress, success and failure are all posted back to
 * the activity's UI thread. On success the dialog closes and install hands the file to the system
 * installer through a FileProvider content URI; on failure a toast is shown.
 */
package com.dratetro.DigitalTrust.utils.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dratetro.DigitalTrust.utils.EaseThreadManager;
import com.dratetro.DigitalTrust.utils.MyLog;
import com.dratetro.DigitalTrust.utils.OkhttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new version's APK (with a progress dialog) and hands it to the system installer.
 */
public class UpdaterHelper {
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless this authority names a
     * declared provider whose paths include the cache directory used below.
     */
    private static final String AUTHORITY = "com.dratetro.DigitalTrust.fileprovider";

    public static void upDownFile(final Activity activity, final String url) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本...");
        progress.setCancelable(false);
        progress.setMax(100);
        progress.show();
        // The external cache dir is null when shared storage is unavailable, so the internal cache
        // is the fallback.
        final File apk = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "update.apk");
        EaseThreadManager.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // execute blocks, which is fine on the IO thread. try-with-resources closes the
                // response on every path.
                try (Response response = OkhttpUtils.getInstance().newCall(new Request.Builder().url(url).get().build()).execute()) {
                    // Non-2xx answers are thrown so they take the same failure path as network
                    // errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length. Then no progress is
                    // posted and the bar stays at 0 until the end.
                    long total = response.body().contentLength();
                    long done = 0;
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // The arithmetic is done in long, so large files do not overflow:
                                // 5,000,000 of 20,000,000 bytes gives 25.
                                final int percent = (int) (done * 100 / total);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    // Runs only after both streams are closed, so the installer sees the complete
                    // file.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            install(activity, apk);
                        }
                    });
                } catch (IOException | IllegalArgumentException e) {
                    MyLog.e("upDownFile: " + e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(activity, "新版本下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private static void install(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts it as its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
