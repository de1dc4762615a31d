/*
 * Reduces a width and height by their greatest common divisor and compares ratios by the reduced
 * pair.
 */
package com.dratetro.DigitalTrust.camera;

/**
 * A width:height ratio kept in lowest terms, so of(800, 600) equals of(1600, 1200) and both work
 * as the same map key.
 */
public class AspectRatio {

    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        // gcd is 0 only for 0:0, which is kept unreduced; of(800, 600) divides by 200 to give 4:3.
        if (gcd != 0) {
            x /= gcd;
            y /= gcd;
        }
        return new AspectRatio(x, y);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public float toFloat() {
        // Float division: a zero height gives Infinity or NaN, never an exception.
        return (float) mX / mY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return mX == ratio.mX && mY == ratio.mY;
    }

    @Override
    public int hashCode() {
        return mX * 31 + mY;
    }
}
