package com.fenmevo.sdk.tools;

public class StringUtil {

    /** True when any of the values is null or empty. */
    public static boolean isEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /** True when the value is null or only white space. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
