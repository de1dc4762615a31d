package com.dratetro.DigitalTrust.doc.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetro.DigitalTrust.R;

/**
 * Placeholder views of the file list: one while scanning, one when nothing was found.
 */
public class UiUtil {

    public static View getLoadingView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.doc_loading_view, parent, false);
    }

    public static View getEmptyView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.doc_empty_view, parent, false);
    }
}
