/*
 * Builds and reads the little-endian header at the start of every parity packet. It holds count -
 * 1 sequence deltas, then the XOR of the protected packets' lengths, versions, sessionIds,
 * priorities, ext bytes and two flag bits. The encoder folds packets in with accumulatePacket and
 * writes them out with serialize. The decoder reads the header with parse and cancels received
 * packets out with accumulate, which leaves the missing packet's fields.
 */
package com.duowan.mobile.fec;

import com.duowan.mobile.net.TransportPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FecHeader {

    /**
     * Fixed part after the deltas: a short, a byte, an int and three more bytes, 10 in total.
     */
    static final int BASE_HEADER_LEN = 8 + 2;
    static final int MAX_HEADER_LEN = 10;

    static final int HEADER_VERSION = 1;
    /**
     * Capacity of scratch; the longest header, for 10 packets, needs 19 bytes.
     */
    public static final int BUFFER_CAPACITY = 20;

    static final int MODE_RAW = 0;
    static final int MODE_HEADER = 1;
    static final int MODE_FULL = 2;

    int count;

    short baseSeq;
    int lastSeq;
    byte[] deltas;

    short lengthXor;
    byte typeXor;
    int tsXor;
    byte statusXor;
    byte extXor;
    byte maskXor;

    ByteBuffer scratch;
    boolean initialized;

    /**
     * One delta byte per packet after the first; 4 packets give 13 bytes.
     */
    public static int headerLength(int packetCount) {
        return BASE_HEADER_LEN + packetCount - 1;
    }

    public FecHeader() {
        deltas = new byte[MAX_HEADER_LEN];
        scratch = ByteBuffer.allocateDirect(BUFFER_CAPACITY);
        scratch.order(ByteOrder.LITTLE_ENDIAN);
        initialized = false;
    }

    /**
     * Decoder side: XORs one received packet into the fields loaded by parse, keeping only flag
     * bits 0x30.
     */
    void accumulate(TransportPacket pkt, int len) {
        byte maskE = (byte) (pkt.getFlags() & 0x30);

        lengthXor ^= len;
        typeXor ^= pkt.getVersion();
        tsXor ^= pkt.sessionId;
        statusXor ^= pkt.priority;
        extXor ^= pkt.getExtByteE();
        maskXor ^= maskE;
    }

    /**
     * Encoder side: the first call after initialized is cleared copies the fields and sets
     * baseSeq, and later calls XOR into them. Each call stores the step from the previous sequence
     * in one signed byte, so consecutive protected packets must lie within -128..127 of each
     * other. deltas[0] is always 0, and count must stay below MAX_HEADER_LEN.
     */
    void accumulatePacket(TransportPacket pkt, short length) {
        byte maskE = (byte) (pkt.getFlags() & 0x30);

        if (!initialized) {
            initialized = true;
            count = 0;

            lengthXor = length;
            typeXor = pkt.getVersion();
            tsXor = pkt.sessionId;
            statusXor = pkt.priority;
            extXor = pkt.getExtByteE();
            maskXor = maskE;

            baseSeq = pkt.seq;
            lastSeq = pkt.seq;
        } else {
            lengthXor ^= length;
            typeXor ^= pkt.getVersion();
            tsXor ^= pkt.sessionId;
            statusXor ^= pkt.priority;
            extXor ^= pkt.getExtByteE();
            maskXor ^= maskE;
        }

        deltas[count] = (byte) (pkt.seq - lastSeq);
        lastSeq = pkt.seq;

        count++;
    }

    /**
     * MODE_RAW reads only the deltas, MODE_HEADER skips them and reads the XOR fields, and
     * MODE_FULL reads both. src is switched to little-endian, which stays set on the caller's
     * buffer, and is left rewound to 0.
     */
    void parse(ByteBuffer src, int packetCount, int mode) {
        src.rewind();
        src.order(ByteOrder.LITTLE_ENDIAN);

        if (mode == MODE_RAW || mode == MODE_FULL) {
            count = packetCount;
            deltas[0] = 0;
            for (int i = 1; i < count; i++) {
                deltas[i] = src.get();
            }
        } else {
            src.position((packetCount - 1) * 1);
        }

        if (mode == MODE_HEADER || mode == MODE_FULL) {
            lengthXor = src.getShort();
            typeXor = src.get();
            tsXor = src.getInt();
            statusXor = src.get();
            extXor = src.get();
            maskXor = src.get();
        }

        src.rewind();
    }

    /**
     * Writes deltas 1..count-1 and then the fields, headerLength(count) bytes, to the start of
     * dst.
     */
    void serialize(byte[] dst) {
        scratch.clear();

        for (int i = 1; i < count; i++) {
            scratch.put(deltas[i]);
        }

        scratch.putShort(lengthXor);
        scratch.put(typeXor);
        scratch.putInt(tsXor);
        scratch.put(statusXor);
        scratch.put(extXor);
        scratch.put(maskXor);

        scratch.flip();
        int header_len = scratch.limit();
        scratch.get(dst, 0, header_len);
    }

    /**
     * Parses a header held in a byte array by copying it into scratch first.
     */
    void load(byte[] src, int packetCount, int mode) {
        int header_len = FecHeader.headerLength(packetCount);
        scratch.clear();
        scratch.put(src, 0, header_len);
        scratch.flip();

        parse(scratch, packetCount, mode);
    }

}
