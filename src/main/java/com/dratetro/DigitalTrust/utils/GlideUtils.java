package com.dratetro.DigitalTrust.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideUtils {

    /**
     * Loads an image from the platform's file service, which wants the session token in the same
     * headers as the JSON requests (OkhttpUtils.toHttpSend).
     */
    public static void loadImage(Context context, String url, String token, ImageView imageView) {
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("token", token)
                .addHeader("Authorization", " " + token)
                .build());
        Glide.with(context).load(glideUrl).into(imageView);
    }
}
