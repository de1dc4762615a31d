package com.dratetro.DigitalTrust.utils;

import java.nio.charset.StandardCharsets;

public class Utils {
    /**
     * The text of the bytes written to a seal device (its commands are text), for the log.
     */
    public static String Decode(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
