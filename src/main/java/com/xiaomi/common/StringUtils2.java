/*
 * Holds one static null-or-empty test; a whitespace-only string such as " " counts as not empty.
 */
package com.xiaomi.common;

/**
 * String checks for the common library.
 */
public class StringUtils2 {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
