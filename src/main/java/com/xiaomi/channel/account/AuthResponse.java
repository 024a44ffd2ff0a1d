/*
 * Built by AccountClient.execute from one answer and read through getters only; nothing here
 * changes it after construction.
 */
package com.xiaomi.channel.account;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the sign-in service answered: the status, the headers (looked up by name in any case), the
 * cookies it set and the body.
 */
public class AuthResponse {
    private final int statusCode;
    private final Map<String, String> headers;
    private final Map<String, String> cookies;
    private final String body;

    public AuthResponse(int statusCode, Map<String, String> headers, Map<String, String> cookies, String body) {
        this.statusCode = statusCode;
        // Because the map is case-insensitive, "location" finds "Location". Names that differ only
        // in case merge into one entry, and the last one put wins.
        this.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        this.headers.putAll(headers);
        // The cookie map is kept as passed. getAuthContext hands out copies, so callers edit their
        // own map, not this one.
        this.cookies = cookies;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    /**
     * The cookies the service set, to be sent back with the next request of the same sign-in
     * (see AccountApi.requestLogin).
     */
    public Map<String, String> getAuthContext() {
        return new HashMap<String, String>(cookies);
    }

    public String getBody() {
        return body;
    }
}
