package com.dratetro.DigitalTrust.utils;

public class InfoUtils {
    /**
     * True when any of the values is null or empty.
     */
    public static boolean checkEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
