/*
 * Wire form of the TryPunch reply: the 10-byte little-endian header with length 22, then the
 * echoed sid and seq and the replier's own id. ReadThread accepts it only when at least 22 bytes
 * arrived and the sid equals this session's value.
 */
package com.duowan.mobile.p2p;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TryPunchAckPacket {
    public static final int SIZE = 22;
    public int sid;
    public int seq;
    public int peerId;

    public static TryPunchAckPacket decode(ByteBuffer buffer) {
        TryPunchAckPacket p = new TryPunchAckPacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(10);
        p.sid = buffer.getInt();
        p.seq = buffer.getInt();
        p.peerId = buffer.getInt();
        return p;
    }

    public ByteBuffer encode(ByteBuffer buf) {
        if (buf.limit() < SIZE) {
            buf = null;
        } else {
            ((Buffer) buf).clear();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(SIZE);
            buf.putInt(5377282);
            buf.putShort((short) 200);
            buf.putInt(sid);
            buf.putInt(seq);
            buf.putInt(peerId);
            ((Buffer) buf).flip();
        }
        return buf;
    }
}
