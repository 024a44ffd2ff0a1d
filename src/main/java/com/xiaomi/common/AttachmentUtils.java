/*
 * Converts between resource ids and file-server urls, and computes lower-case MD5 hex digests;
 * computeSign returns the same digest.
 */
package com.xiaomi.common;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.NetworkEndpoints;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resource ids of files kept on the file servers, and the digests that sign requests.
 */
public class AttachmentUtils {
    private static final String KEY_RESID = "resid";

    /**
     * The download url of a resource.
     */
    public static String buildResUrl(String resId) {
        // appendQueryParameter percent-encodes the id, so "a b" is sent as "a%20b", and keeps any
        // query already in fileGetUrl.
        return Uri.parse(NetworkEndpoints.fileGetUrl).buildUpon()
                .appendQueryParameter(KEY_RESID, resId).build().toString();
    }

    /**
     * The resource id of a file url: its "resid" parameter, else the last part of its path.
     */
    public static String toResourceId(String url) {
        Uri uri = Uri.parse(url);
        String resId = uri.getQueryParameter(KEY_RESID);
        if (TextUtils.isEmpty(resId)) {
            // For a url without a resid parameter, such as one ending in "/files/abc.jpg", the
            // result is "abc.jpg"; a url with no path either gives null.
            resId = uri.getLastPathSegment();
        }
        return resId;
    }

    /**
     * The lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Writes two hex digits per byte, high nibble first, with masking to drop sign
                // extension: the byte 0xAB (-85) gives "ab", so a 16-byte MD5 always gives 32
                // characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these cases are treated as
            // impossible states.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String computeSign(String text) {
        return digest(text);
    }
}
