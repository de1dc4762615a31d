/*
 * Shares one file through Android's send chooser. It turns the file into a content URI using the
 * FileProvider whose authority is the package name plus ".fileprovider".
 */
package com.fenmevo.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareTool {

    /** Offers the file to other apps (through the app's FileProvider). */
    public static void onShare(Context context, File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths that
        // provider declares. Nothing here catches it, so it reaches the caller.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
