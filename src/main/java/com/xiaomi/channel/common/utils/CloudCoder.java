/*
 * Builds a request signature with one static method. Parameters are sorted before signing, so the
 * same request always gives the same signature whatever the order of the caller's map.
 */
package com.xiaomi.channel.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the account service with the user's security key.
 */
public class CloudCoder {

    /**
     * The Base64 HMAC-SHA1, keyed by security, of the upper-case method, the path and the
     * parameters sorted by name as "name=value", joined by "&"; a null method or path is left
     * out.
     */
    public static String generateSignature(String method, String path, Map<String, String> params,
            String security) {
        // A null method or path is skipped, not written as "null".
        ArrayList<String> parts = new ArrayList<String>();
        if (method != null) {
            parts.add(method.toUpperCase());
        }
        if (path != null) {
            parts.add(path);
        }
        if (params != null) {
            // TreeMap sorts by key in natural String order, so {b=2, a=1} becomes "a=1" then
            // "b=2". A null key throws here, and a null value is written as "null".
            for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                parts.add(e.getKey() + "=" + e.getValue());
            }
        }
        // Parts are joined with "&" only between them. For example, method "get", path "/x" and
        // params {b=2, a=1} give "GET&/x&a=1&b=2"; with all three null the text signed is empty.
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(part);
        }
        // security must not be null, because getBytes on it would throw. Each checked exception is
        // rethrown unchecked, so callers never handle a failure.
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(security.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.toString().getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (InvalidKeyException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
