package com.fenmevo.sdk.data;

/**
 * A menu entry: icon and name.
 */
public class CartBean {
    private int resId;
    private String name;

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }
}
