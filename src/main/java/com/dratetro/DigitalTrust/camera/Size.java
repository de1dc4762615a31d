package com.dratetro.DigitalTrust.camera;

/**
 * Width and height of a preview or picture size. Sizes compare by area, so a sorted set of one
 * aspect ratio runs from the smallest to the largest.
 */
public class Size implements Comparable<Size> {

    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return mWidth == size.mWidth && mHeight == size.mHeight;
    }

    @Override
    public int hashCode() {
        return mWidth * 31 + mHeight;
    }

    @Override
    public int compareTo(Size another) {
        return Long.compare((long) mWidth * mHeight, (long) another.mWidth * another.mHeight);
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
