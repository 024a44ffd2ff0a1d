/*
 * Wraps any failure while reading or parsing XML as one checked exception, keeping the original as
 * its cause.
 */
package com.xiaomi.common;

/**
 * Thrown when an XML document cannot be read or parsed.
 */
public class XmlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlParseException(Throwable cause) {
        super(cause);
    }
}
