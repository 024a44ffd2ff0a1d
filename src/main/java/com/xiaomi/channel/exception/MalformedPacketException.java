/*
 * ProtocolException subtype; the no-argument constructor leaves the message null.
 */
package com.xiaomi.channel.exception;

@SuppressWarnings("serial")
public class MalformedPacketException extends ProtocolException {

    public MalformedPacketException() {
    }

    public MalformedPacketException(String message) {
        super(message);
    }

}
