/*
 * A ServiceException subtype adding no state, built with or without a message.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class AuthException extends ServiceException {
    public AuthException() {
        super();
    }

    public AuthException(String message) {
        super(message);
    }
}
