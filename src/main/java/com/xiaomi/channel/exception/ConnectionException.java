/*
 * ServiceException subtype with no extra state; catching ServiceException also catches it.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class ConnectionException extends ServiceException {

    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }
}
