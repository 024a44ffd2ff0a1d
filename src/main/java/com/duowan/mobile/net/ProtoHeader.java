/*
 * Frames P2P commands. write lays out the 10-byte common prefix carrying URI_P2P_CMD, then
 * fromUid, toUid and command, then the body, giving a 22-byte header. parse skips the prefix and
 * reads those three fields back.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ProtoHeader {
    public static final int SIZE = 22;

    public int fromUid;
    public int toUid;
    public int command;

    public static ProtoHeader parse(ByteBuffer buf) {
        ProtoHeader hdr = new ProtoHeader();

        // Reads start at index 0 in the buffer's current byte order and leave the position at
        // SIZE, where the body begins.
        buf.rewind();
        buf.getInt();
        buf.getInt();
        buf.getShort();
        hdr.fromUid = buf.getInt();
        hdr.toUid = buf.getInt();
        hdr.command = buf.getInt();

        return hdr;
    }

    public ByteBuffer write(ByteBuffer buf, Marshallable obj) {
        buf.clear();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(SIZE + obj.bodySize());
        buf.putInt(UriHandler.URI_P2P_CMD);
        buf.putShort(UriHandler.RES_CODE);
        buf.putInt(fromUid);
        buf.putInt(toUid);
        buf.putInt(command);
        obj.writeBody(buf);
        buf.flip();

        return buf;
    }
}
