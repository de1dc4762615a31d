package com.dratetro.DigitalTrust.camera;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Camera sizes grouped by aspect ratio, each group sorted by area.
 */
public class SizeMap {

    private final Map<AspectRatio, SortedSet<Size>> mRatios = new HashMap<>();

    /**
     * Returns false when the size was already there.
     */
    public boolean add(Size size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<Size> sizes = mRatios.get(ratio);
        if (sizes == null) {
            sizes = new TreeSet<>();
            mRatios.put(ratio, sizes);
        }
        return sizes.add(size);
    }

    /**
     * The live set for the ratio (changes to it change this map), or null when no size has it.
     */
    public SortedSet<Size> sizes(AspectRatio ratio) {
        return mRatios.get(ratio);
    }

    /**
     * The held ratio nearest to the given one (itself when held), or the given one when the map
     * is empty.
     */
    public AspectRatio closest(AspectRatio ratio) {
        AspectRatio closest = ratio;
        float nearest = Float.MAX_VALUE;
        for (AspectRatio held : mRatios.keySet()) {
            float distance = Math.abs(held.toFloat() - ratio.toFloat());
            if (distance < nearest) {
                nearest = distance;
                closest = held;
            }
        }
        return closest;
    }

    public void clear() {
        mRatios.clear();
    }
}
