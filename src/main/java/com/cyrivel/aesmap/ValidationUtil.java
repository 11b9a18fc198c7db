/*
 * Treats both a null reference and a zero-length string as empty.
 */
package com.cyrivel.aesmap;

public class ValidationUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
