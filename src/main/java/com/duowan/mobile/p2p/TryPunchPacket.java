/*
 * Wire form of the probe that the punch tasks send to each candidate address: the 10-byte
 * little-endian header with length 18, then the sid and a per-task sequence number that the ack
 * echoes back.
 */
package com.duowan.mobile.p2p;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TryPunchPacket {
    public static final int SIZE = 18;
    public int sid;
    public int seq;

    public static TryPunchPacket decode(ByteBuffer buffer) {
        TryPunchPacket p = new TryPunchPacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(10);
        p.sid = buffer.getInt();
        p.seq = buffer.getInt();
        return p;
    }

    /**
     * Returns null if the buffer holds under 18 bytes; the tasks allocate exactly SIZE, so they
     * always get the flipped buffer back.
     */
    public ByteBuffer encode(ByteBuffer buf) {
        if (buf.limit() < SIZE) {
            buf = null;
        } else {
            ((Buffer) buf).clear();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(SIZE);
            buf.putInt(5377026);
            buf.putShort((short) 200);
            buf.putInt(sid);
            buf.putInt(seq);
            ((Buffer) buf).flip();
        }
        return buf;
    }
}
