/*
 * Checked exception for a failed smiley request, optionally carrying the server's error code.
 */
package com.xiaomi.channel.common.smiley.model;

/**
 * A smiley request that failed: no answer, an answer that does not parse, or an error code from
 * the server.
 */
public class SmileyException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 with the message-only constructor, so 0 means no code was given.
     */
    private int code;

    public SmileyException(String message) {
        super(message);
    }

    public SmileyException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
