/*
 * Root checked exception of this hierarchy, with optional message constructors.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class BaseException extends Exception {

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }
}
