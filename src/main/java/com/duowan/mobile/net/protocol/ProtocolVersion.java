/*
 * Holds the protocol version number, set to 1.
 */
package com.duowan.mobile.net.protocol;

public class ProtocolVersion {

    public static final int VERSION = 1;
}
