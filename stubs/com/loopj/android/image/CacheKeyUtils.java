package com.loopj.android.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Replaces the cache-key helpers (shortened to "r" in the code) of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public class CacheKeyUtils {
    /** The file name an image is cached under: the MD5 of its name or URL. */
    public static String getCacheKey(String name) {
        return md5(name);
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
