/*
 * Builds a standalone 20-byte little-endian media header: a 10-byte common prefix followed by seq,
 * a 16-bit code and payloadLen.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaHeader {
    public static final int SIZE = 20;

    public int code;
    public int payloadLen;
    public int seq;

    public ByteBuffer toBuffer() {
        ByteBuffer buf = ByteBuffer.allocateDirect(SIZE);

        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0);
        buf.putInt(0);
        buf.putShort((short)0);

        buf.putInt(seq);
        buf.putShort((short)code);
        buf.putInt(payloadLen);

        // fill in the header: size, uri and res code
        buf.flip();
        // After flip the limit is 20, so the size field covers the whole header, and the absolute
        // puts leave the position at zero.
        buf.putInt(0, buf.limit());
        buf.putInt(4, UriHandler.URI_MEDIA_HEADER);
        buf.putShort(8, UriHandler.RES_CODE);

        return buf;
    }
}
