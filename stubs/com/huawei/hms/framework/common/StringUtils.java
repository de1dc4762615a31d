// Stand-in for the HMS framework's StringUtils: null-safe string equality.
package com.huawei.hms.framework.common;

public class StringUtils {

    public static boolean strEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
