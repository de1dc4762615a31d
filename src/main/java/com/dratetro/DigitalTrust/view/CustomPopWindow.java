/*
 * Wraps an Android PopupWindow that sizes itself to its content view. The nested builder collects
 * a context and a view, and create builds the window. The window is then shown under an anchor
 * with showAsDropDown and closed with dissmiss.
 */
package com.dratetro.DigitalTrust.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow around a given view, built with PopupWindowBuilder.
 */
public class CustomPopWindow {
    private final PopupWindow popupWindow;

    private CustomPopWindow(Context context, View contentView) {
        // Width and height both follow WRAP_CONTENT, so the popup takes the size its content view
        // measures to rather than a fixed size.
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
        return this;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context context;
        private View view;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Each call builds a new window around the view set last; if setView was never called, the
         * view handed on is null.
         */
        public CustomPopWindow create() {
            return new CustomPopWindow(context, view);
        }
    }
}
