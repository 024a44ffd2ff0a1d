/*
 * Encodes and decodes a packet header made of a fixed 12-byte part followed by optional fields,
 * each present when its bit is set in the flags byte at index 11. The ext setters store a value
 * and set its bit. toBuffer, parse and headerSize all walk the optional fields in one order (0x01
 * int, 0x02 byte, 0x04 int, 0x08 byte, 0x10 byte, 0x80 int), and readPrefix and readHeaderInfo
 * compute the 0x04 field's offset from the same layout, so all five must change together. toBuffer
 * writes little-endian into a borrowed buffer and back-fills the length word. The static readers
 * work on a received buffer by absolute offset without building a packet.
 */
package com.duowan.mobile.net;

import com.duowan.mobile.player.ConnectionHub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TransportPacket {
    /**
     * Index of the version byte in an encoded packet, after the two-byte length word and the
     * channel byte; readPrefix and readHeaderInfo read it, and readPrefix may OR bit 0x08 into it.
     */
    private static final int FLAG_OFFSET = 3;

    /**
     * Index of the flags byte: 2 + 1 + 1 + 2 + 4 + 1 = 11 bytes of fixed fields come before it,
     * and the optional fields start right after it at 12.
     */
    private static final int FLAGS_OFFSET = 11;

    public static final int MAX_SIZE = 32;
    public static final int MIN_SIZE = 4;

    /**
     * toBuffer writes this into the low nibble of the first short, under the packet length.
     */
    public static final int HEADER_LEN = 5;

    public static final byte FLAG_VERSION = 0x7;
    public static final byte FLAG_ACK = 0x8;

    public static final byte FLAG_EXT_A = 0x10;
    public static final byte FLAG_EXT_B = (byte)0x80;

    // flags byte
    public static final byte FLAG_EXT_C = 1; // ext int A
    public static final byte FLAG_EXT_D = 2; // ext byte B
    public static final byte FLAG_EXT_E = 4; // ext int C
    public static final byte FLAG_EXT_F = 8; // ext byte D
    public static final byte FLAG_FIN = 16; // ext byte E
    public static final byte FLAG_ACK_REQ = 32;
    public static final byte FLAG_LAST = 64;
    public static final byte FLAG_EXT_MASK = (byte)0x80; // ext int F
    public static final byte FLAG_TYPE_MASK = 0x7;

    // 2 bytes size and type, 1 byte channel id, 1 byte version, 2 bytes seq no, 4 bytes session id,
    // 1 byte priority, 1 byte flags, then the optional fields selected by the flags
    public byte channel = 0;

    private byte version = 0;

    public short seq = 0;

    public int sessionId = 0;

    public byte priority = 0;

    private byte flags = 0;

    private int extIntA = 0;

    private byte extByteB = 0;

    private int extIntC = 0; // timestamp

    private byte extByteD = 0;

    private byte extByteE = 0;

    private int extIntF = 0;

    public boolean first;

    public boolean last;

    public ByteBuffer payloadBuffer = null;

    public ByteBuffer raw;

    public int counter = 0;

    public boolean finished = false;

    /**
     * Returns the encoded header length that the flags byte implies, or -1 for a null buffer. It
     * reads only the byte at index 11 by absolute get, so the buffer's position is untouched. Each
     * set bit adds its field's width: flags 0x05 give 12 + 4 + 4 = 20. The extra int that toBuffer
     * writes when rigid is true is not counted.
     */
    public static int headerSize(ByteBuffer buf) {
        int size = -1;

        if (buf != null) {
            size = 12;
            byte flags = buf.get(FLAGS_OFFSET);

            if ((flags & FLAG_EXT_C) != 0) {
                // Same as adding 4 to the base of 12.
                size = 16;
            }

            if ((flags & FLAG_EXT_D) != 0) {
                size += 1;
            }

            if ((flags & FLAG_EXT_E) != 0) {
                size += 4;
            }

            if ((flags & FLAG_EXT_F) != 0) {
                size += 1;
            }

            if ((flags & 0x10) != 0) {
                size += 1;
            }

            if ((flags & FLAG_EXT_MASK) != 0) {
                size += 4;
            }
        }

        return size;
    }

    /**
     * Decodes a packet from buf's current position in buf's own byte order, which the caller must
     * set to match the little-endian writer. Optional fields are read in the order toBuffer writes
     * them, and unset ones keep 0. All bytes left in buf are then copied into outputBuffer, which
     * must have room for them or put throws, and buf ends fully consumed.
     */
    public static TransportPacket parse(ByteBuffer buf, ByteBuffer outputBuffer) {
        TransportPacket pack = new TransportPacket();

        buf.getShort(); // size, ignore it
        pack.channel = buf.get();
        pack.version = buf.get();
        pack.seq = buf.getShort();
        pack.sessionId = buf.getInt();
        pack.priority = buf.get();
        pack.flags = buf.get();
        if ((pack.flags & FLAG_EXT_C) != 0) {
            pack.extIntA = buf.getInt();
        }

        if ((pack.flags & FLAG_EXT_D) != 0) {
            pack.extByteB = buf.get();
        }

        if ((pack.flags & FLAG_EXT_E) != 0) {
            pack.extIntC = buf.getInt();
        }

        if ((pack.flags & FLAG_EXT_F) != 0) {
            pack.extByteD = buf.get();
        }

        if ((pack.flags & 0x10) != 0) {
            pack.extByteE = buf.get();
        }

        if ((pack.flags & FLAG_EXT_MASK) != 0) {
            pack.extIntF = buf.getInt();
        }

        outputBuffer.put(buf);
        // Flipping makes the copied bytes readable from index 0; any content outputBuffer already
        // held stays in front of them.
        outputBuffer.flip();

        pack.payloadBuffer = outputBuffer;

        return pack;
    }

    /**
     * Only the low three bits of the version byte; the bits that setVersion, setAckRequest and
     * readPrefix set above them are dropped.
     */
    public byte getVersion() {
        return (byte)(version & FLAG_TYPE_MASK);
    }

    /**
     * Serialises the header fields and the first len bytes of data into a buffer borrowed from
     * ConnectionHub.netStats and returns it flipped, ready to read. When rigid is true, frameSize
     * goes out as an extra int after the optional fields; no flag marks it, so parse leaves those
     * four bytes at the front of the payload.
     */
    public ByteBuffer toBuffer(byte[] data, int len, boolean rigid, int frameSize) {
        ByteBuffer buf = ConnectionHub.netStats.borrow();

        int flags = 0;
        // Set before any write, so every multi-byte field, including the back-filled first short,
        // uses little-endian order.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // set size as zero first, we will repair it later
        buf.putShort((short)flags);
        buf.put(channel);
        buf.put(version);
        buf.putShort(seq);
        buf.putInt(sessionId);
        buf.put(priority);
        buf.put(this.flags);
        if ((this.flags & FLAG_EXT_C) != 0) {
            buf.putInt(extIntA);
        }

        if ((this.flags & FLAG_EXT_D) != 0) {
            buf.put(extByteB);
        }

        if ((this.flags & FLAG_EXT_E) != 0) {
            buf.putInt(extIntC);
        }

        if ((this.flags & FLAG_EXT_F) != 0) {
            buf.put(extByteD);
        }

        if ((this.flags & 0x10) != 0) {
            buf.put(extByteE);
        }

        if ((this.flags & FLAG_EXT_MASK) != 0) {
            buf.putInt(extIntF);
        }

        if (rigid) {
            buf.putInt(frameSize);
        }

        buf.put(data, 0, len);

        // After flip the limit is the total encoded length and position is 0, which the absolute
        // put below does not move.
        buf.flip();

        // size in the upper 12 bits, packet type in the low nibble
        int size = buf.limit();

        flags = HEADER_LEN;
        // For a 12-byte header and 100 bytes of data, size is 112 and the word is (112 << 4) | 5 =
        // 1797; a length above 4095 does not fit in the 12 bits and loses its top bits in the cast
        // to short.
        flags |= size << 4;

        buf.putShort(0, (short)flags); // fix it
        return buf;
    }

    public void setVersion(byte version) {
        // Keeps only the low three bits of the argument and always sets bit 0x80, so setVersion(5)
        // stores 0x85; ack bits set earlier by setAckRequest are cleared.
        this.version = (byte)((version & FLAG_TYPE_MASK) | 0xFFFFFF80);
    }

    public void setExtIntA(int extIntA) {
        this.extIntA = extIntA;

        // Each ext setter marks its field present so that toBuffer and headerSize include it; no
        // method clears such a bit again.
        this.flags |= FLAG_EXT_C;
    }

    public int getExtIntA() {
        return extIntA;
    }

    public void setExtByteB(byte extByteB) {
        this.extByteB = extByteB;

        this.flags |= FLAG_EXT_D;
    }

    public void setExtIntC(int extIntC) {
        this.extIntC = extIntC;

        this.flags |= FLAG_EXT_E;
    }

    public byte getExtByteB() {
        return this.extByteB;
    }

    public void setExtByteD(byte extByteD) {
        this.extByteD = extByteD;

        this.flags |= FLAG_EXT_F;
    }

    public void setExtIntF(int extIntF) {
        this.extIntF = extIntF;

        this.flags |= FLAG_EXT_MASK;
    }

    public int getExtIntC() {
        return this.extIntC;
    }

    public void setExtByteE(byte extByteE) {
        this.extByteE = extByteE;
        this.flags |= 0x10;
    }

    public byte getExtByteD() {
        return this.extByteD;
    }

    public byte getExtByteE() {
        return this.extByteE;
    }

    public byte getFlags() {
        return flags;
    }

    public int getExtIntF() {
        return this.extIntF;
    }

    public void setFinFlag() {
        // Bit 0x20 of the flags byte selects no optional field; isFin reads it back.
        this.flags |= 0x20;
    }

    public void setAckRequest() {
        // Bit 0x10 of the version byte, which isAckFlagSet reads; isAckRequest tests a different
        // bit, 0x08.
        this.version |= 0x10;
    }

    public boolean isFin() {
        return (flags & 0x20) > 0;
    }

    public boolean hasExtByteE() {
        return (flags & 0x10) != 0;
    }

    public boolean isAckRequest() {
        return (version & FLAG_ACK) != 0;
    }

    public boolean isAckFlagSet() {
        return (version & 0x10) != 0;
    }

    /**
     * Inspects a received encoded packet in place by absolute offsets. If the 0x04 field is
     * present, its old value goes into the result's id and the id argument is written over it; its
     * offset is 12, plus 4 for the 0x01 int and 1 for the 0x02 byte, so flags 0x07 give 17.
     * markAck ORs 0x08 into the version byte. Returns null only for a null buffer.
     */
    public static PrefixInfo readPrefix(ByteBuffer buf, int id, boolean markAck) {
        PrefixInfo prefixInfo = null;

        if (buf != null) {
            prefixInfo = new PrefixInfo();
            byte flags = buf.get(FLAGS_OFFSET);

            if ((flags & FLAG_EXT_E) != 0) {
                int offset = 12;

                if ((flags & FLAG_EXT_C) != 0) {
                    offset += 4;
                }

                if ((flags & FLAG_EXT_D) != 0) {
                    offset += 1;
                }

                // The order change stays on buf after return; when the 0x04 field is absent, the
                // getInt at offset 4 below uses whatever order buf already has.
                buf.order(ByteOrder.LITTLE_ENDIAN);
                prefixInfo.id = buf.getInt(offset);
                buf.putInt(offset, id);
            }

            byte flagByte = buf.get(FLAG_OFFSET);
            if (markAck) {
                buf.put(FLAG_OFFSET, (byte)(flagByte | FLAG_ACK));
            }

            // flagA is true only when the low three version bits equal 1.
            prefixInfo.flagA = ((flagByte & FLAG_TYPE_MASK) == 1);
            // Four bytes from offset 4, spanning the seq field and the first half of the session
            // id.
            prefixInfo.timestamp = buf.getInt(4);
            // Puts position back to 0 for the caller; the absolute gets and puts above never moved
            // it.
            buf.rewind();
        }

        return prefixInfo;
    }

    /**
     * Read-only counterpart of readPrefix: the same offset arithmetic finds the 0x04 field for id,
     * but no byte of buf is written, though its order is set to little-endian when that field is
     * present. isFirst comes from version bit 0x08 and isLast from any nonzero low three version
     * bits.
     */
    public static HeaderInfo readHeaderInfo(ByteBuffer buf) {
        HeaderInfo hdr = null;

        if (null != buf) {
            hdr = new HeaderInfo();

            byte flags = buf.get(FLAGS_OFFSET);
            if ((flags & FLAG_EXT_E) != 0) {
                int offset = 12;

                if ((flags & FLAG_EXT_C) != 0) {
                    offset += 4;
                }

                if ((flags & FLAG_EXT_D) != 0) {
                    offset += 1;
                }

                buf.order(ByteOrder.LITTLE_ENDIAN);
                hdr.id = buf.getInt(offset);
            }

            byte flagByte = buf.get(FLAG_OFFSET);

            hdr.isFirst = (flagByte & FLAG_ACK) != 0;
            hdr.isLast = ((flagByte & FLAG_TYPE_MASK) > 0);
            hdr.size = (short) HeaderReader.readLength(buf);
        }

        return hdr;
    }

}
