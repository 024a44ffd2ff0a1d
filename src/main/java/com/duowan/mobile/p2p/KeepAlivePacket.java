/*
 * Wire form of the once-a-second keep-alive: the same 10-byte little-endian header as the other
 * p2p packets with length 18, followed by the sid and a millisecond timestamp that the peer echoes
 * back for RTT.
 */
package com.duowan.mobile.p2p;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeepAlivePacket {
    public static final int SIZE = 18;

    public int sid;
    public int timestamp;

    /**
     * Seeks to offset 10 itself, so it works whatever position the command reader left.
     */
    public static KeepAlivePacket decode(ByteBuffer buffer) {
        KeepAlivePacket p = new KeepAlivePacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(10);

        p.sid = buffer.getInt();
        p.timestamp = buffer.getInt();
        return p;
    }

    public ByteBuffer encode(ByteBuffer buf) {
        if (buf.limit() < SIZE) {
            buf = null;
        } else {
            ((Buffer) buf).clear();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(SIZE);
            buf.putInt(5377538);
            buf.putShort((short) 200);
            buf.putInt(sid);
            buf.putInt(timestamp);
            ((Buffer) buf).flip();
        }
        return buf;
    }
}
