/*
 * Plain holder for first and last fragment markers, an id and a 16-bit size.
 */
package com.duowan.mobile.net;

// header fields read by TransportPacket.readHeaderInfo
public class HeaderInfo {
    public boolean isFirst;

    public boolean isLast;

    public int id;

    public short size;
}
