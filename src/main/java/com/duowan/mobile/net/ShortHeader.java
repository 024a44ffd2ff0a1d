/*
 * Reads and writes a 10-byte little-endian header made of a 16-bit length/type word, type and
 * flags bytes, a 16-bit checksum and a session id. The COMPRESS_MASK bit in flags marks a
 * compressed payload, and isPlain reports it clear.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortHeader {
    public static final int SIZE = 10;
    public static final int SIZE_PLAIN = 6;

    public static final int VERSION_ONE = 1;
    public static final int VERSION_TWO = 2;

    public byte type;
    public byte flags;
    public short checksum;
    public int sessionId;

    public static ShortHeader parse(ByteBuffer buf) {
        ShortHeader h = new ShortHeader();

        assert (buf.limit() == SIZE);

        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.rewind();
        // The leading 16-bit length/type word is skipped, and only the fields after it are stored.
        buf.position(2);
        h.type = buf.get();
        h.flags = buf.get();
        h.checksum = buf.getShort();
        h.sessionId = buf.getInt();

        return h;
    }

    public boolean isPlain() {
        return (flags & ShortHeader.COMPRESS_MASK) == 0;
    }

    public ByteBuffer write(ByteBuffer buf) {
        assert (buf.limit() >= SIZE);

        buf.clear();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // Packs SIZE into the upper 12 bits and SIZE_PLAIN into the low 4: 10 << 4 | 6 is 0xA6,
        // which HeaderReader reads back as length 10 and type 6.
        buf.putShort((short)(SIZE << 4 | SIZE_PLAIN));
        buf.put(type);
        buf.put(flags);
        buf.putShort(checksum);
        buf.putInt(sessionId);

        buf.flip();

        return buf;
    }

    /**
     * Next setter ops are related to flags
     */
    public final static int COMPRESS_MASK = 0x4;

    public void setCompressedFlag() {
        flags |= COMPRESS_MASK;
    }

}
