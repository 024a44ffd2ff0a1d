/*
 * Wire form of the keep-alive reply. A 10-byte little-endian header (total length 22, the command
 * id ReadThread dispatches on, then a short) is followed by the echoed sid, the sender's timestamp
 * and the replier's send-window value.
 */
package com.duowan.mobile.p2p;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeepAliveAckPacket {
    public static final int SIZE = 22;
    public int sid;
    public int echoTimestamp;
    public int peerRtt;

    public static KeepAliveAckPacket decode(ByteBuffer buffer) {
        KeepAliveAckPacket p = new KeepAliveAckPacket();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(10);

        p.sid = buffer.getInt();
        p.echoTimestamp = buffer.getInt();
        p.peerRtt = buffer.getInt();
        return p;
    }

    /**
     * Returns null when the buffer can't hold 22 bytes; otherwise returns the buffer flipped,
     * ready to send.
     */
    public ByteBuffer encode(ByteBuffer buf) {
        if (buf.limit() < SIZE) {
            buf = null;
        } else {
            ((Buffer) buf).clear();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(SIZE);
            buf.putInt(5377794);
            buf.putShort((short) 200);
            buf.putInt(sid);
            buf.putInt(echoTimestamp);
            buf.putInt(peerRtt);
            ((Buffer) buf).flip();
        }
        return buf;
    }
}
