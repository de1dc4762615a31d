/*
 * Builds a string of the given length, drawing each character independently from the 62 digits and
 * letters with SecureRandom. A length of 0 gives "" and a negative length throws from the
 * StringBuilder.
 */
package com.dratetro.DigitalTrust.utils.update;

import java.security.SecureRandom;

public class RandomUntil {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    /**
     * length random digits and upper- and lower-case letters.
     */
    public static String getNumLargeSmallLetter(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
