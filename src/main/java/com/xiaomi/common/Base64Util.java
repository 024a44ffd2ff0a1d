/*
 * Converts bytes and UTF-8 text to and from Base64. Encoding uses NO_WRAP, and decoding uses
 * DEFAULT, which also accepts input containing line breaks.
 */
package com.xiaomi.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 on one line, without line breaks.
 */
public class Base64Util {

    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String text) {
        // Malformed input, such as bad padding, throws IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * The Base64 of the UTF-8 bytes of text.
     */
    public static String encodeString(String text) {
        try {
            // For example, "hi" encodes to "aGk=".
            return new String(encode(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The UTF-8 text whose Base64 is given.
     */
    public static String decodeString(String text) {
        try {
            return new String(decode(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
