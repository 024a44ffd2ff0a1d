/*
 * BaseException subtype and parent of MalformedPacketException, adding no fields or behavior.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class ProtocolException extends BaseException {

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

}
