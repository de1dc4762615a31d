/*
 * Null-safe emptiness check that treats null and a zero-length sequence alike.
 */
package com.dratetro.DigitalTrust.utils;

public class StringUtils {
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
