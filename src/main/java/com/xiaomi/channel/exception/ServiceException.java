/*
 * BaseException subtype and common parent of AuthException and ConnectionException here.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class ServiceException extends BaseException {

    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}
