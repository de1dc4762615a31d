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

    public void clear() {
        mRatios.clear();
    }
}
