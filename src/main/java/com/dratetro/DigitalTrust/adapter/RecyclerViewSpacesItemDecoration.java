package com.dratetro.DigitalTrust.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a fixed space in pixels on one side of every item. The side is named by key:
 * "left_decoration", "top_decoration", "right_decoration" or "bottom_decoration".
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final String side;
    private final int space;

    public RecyclerViewSpacesItemDecoration(String side, int space) {
        this.side = side;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (side) {
            case "left_decoration":
                outRect.left = space;
                break;
            case "top_decoration":
                outRect.top = space;
                break;
            case "right_decoration":
                outRect.right = space;
                break;
            case "bottom_decoration":
                outRect.bottom = space;
                break;
        }
    }
}
