/*
 * Static readers of the little-endian packet prefix that use absolute indexes, so buffer position
 * never affects the result. Each switches the buffer to little-endian order, and all except
 * readCmd also rewind it.
 */
package com.duowan.mobile.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HeaderReader {
    public static boolean isMarked(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int size = buf.getInt(0);
        buf.rewind();

        return (size & 0x8000_0000) != 0;
    }

    public static int readType(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int size = buf.getShort(0);
        buf.rewind();

        return (size & 0xF);
    }

    public static int readCmd(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf.getInt(4);
    }

    /**
     * The first 16 bits pack a 12-bit length above a 4-bit type: 0x00A6 gives length 10 and type
     * 6.
     */
    public static int readLength(ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int size = buf.getShort(0);
        buf.rewind();

        return ((size & 0xfff0) >> 4);
    }

}
