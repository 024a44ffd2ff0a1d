/*
 * BaseException subtype, distinct from java.util.concurrent.TimeoutException despite the shared
 * name.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class TimeoutException extends BaseException {

    public TimeoutException() {
    }

    public TimeoutException(String message) {
        super(message);
    }
}
