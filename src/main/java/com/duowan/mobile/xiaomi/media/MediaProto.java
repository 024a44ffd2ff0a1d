/*
 * Encodes requests and decodes answers for the media server in one fixed little-endian layout.
 * Every builder calls allocate with the exact body size and then writes the fields, so the size
 * sum and the puts must change together. Byte arrays always travel as an int count followed by the
 * bytes. Every parser goes through Res.parse, which bounds the buffer with open and turns any
 * short or malformed body into false, so callers only check the boolean. Response classes with no
 * uri of their own accept any type, and the caller must already have dispatched by uri.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.net.UriHandler;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packets exchanged with the media server. Every packet starts with the header that PacketReader
 * reads: the whole length (int), the type uri (int) and the result code 200 (short), all
 * little-endian like the rest of the protocol; the fields follow in the order written here. The
 * to... methods build a packet, and each response class fills its fields from parse(), which
 * returns false for a packet that is too short or does not carry its uri.
 * Voice packets end with the sid: FEC covers a voice packet without its last 4 bytes (FecMatrix
 * restores the rest), so a recovered packet reads sid 0 and every field before it as sent.
 */
public class MediaProto {
    /**
     * allocate writes an int, an int and a short, ten bytes, and stores HEADER_SIZE plus the body
     * as the length, so the length field is right only while this equals those ten bytes.
     */
    public static final int HEADER_SIZE = UriHandler.HEADER_SIZE;

    // requests to the media server
    public static final int URI_LOGIN_MEDIA_PROXY2 = 0x32302;
    public static final int URI_LOGIN_UDP2 = 0x32502;
    public static final int URI_EXCHANGE_KEY = 0x8602;
    public static final int URI_PING = 0x32E02;
    public static final int URI_CHECK = 0x33002;
    public static final int URI_LEAVE_UDP = 0x2502;
    public static final int URI_MEDIA_PROXY_REAL_RTT2 = UriHandler.URI_36202;
    public static final int URI_NOTIFY_VOICE_PKG_LOSS = UriHandler.URI_35E02;
    public static final int URI_MOBILE_VOICE_TEXT_SWITCH = 0x4E2002;

    // packets from the media server, or relayed from the peer (ChannelDataListener's types)
    public static final int URI_LOGIN_MEDIA_PROXY_RES = UriHandler.URI_32402;
    public static final int URI_EXCHANGE_KEY_RES = UriHandler.URI_8702;
    public static final int URI_PING_RES = UriHandler.URI_32F02;
    public static final int URI_CHECK_RES = UriHandler.URI_33102;
    public static final int URI_CHAT_QUALITY_VOICE = UriHandler.URI_B402;
    public static final int URI_CHAT_VOICE = UriHandler.URI_2602;
    public static final int URI_CHAT_QUALITY_VOICE_EX = UriHandler.URI_11802;
    public static final int URI_VOICE_FEC_DATA = UriHandler.URI_90A02;
    public static final int URI_P2P_PING3 = UriHandler.URI_A102;
    public static final int URI_RESEND_VOICE = UriHandler.URI_4902;
    public static final int URI_STOP_VOICE = UriHandler.URI_4202;
    public static final int URI_NOTIFY_VOICE_PKG_NUM = UriHandler.URI_35C02;
    public static final int URI_NOTIFY_VOICE_PKG_LOSS2 = 0x35F02;
    public static final int URI_MOBILE_VOICE_TEXT_SWITCH_RES = UriHandler.URI_4E2102;

    /** share flag of a silent voice frame, as SendVoiceTask sends it */
    public static final int SHARE_SILENCE = 0xfffe;

    /**
     * Sizes the buffer exactly to header plus body, so a caller that writes more than bodySize
     * gets a BufferOverflowException and one that writes less leaves zero bytes at the end; the
     * buffer comes back positioned at the start of the body.
     */
    private static ByteBuffer allocate(int uri, int bodySize) {
        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE + bodySize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(HEADER_SIZE + bodySize);
        buf.putInt(uri);
        buf.putShort(UriHandler.RES_CODE);
        return buf;
    }

    /**
     * Body of consecutive ints in argument order; for example toStopVoice(uid, sid) gives an
     * 8-byte body. The order passed here is the wire order, which is not always the order of the
     * public method's parameters.
     */
    private static byte[] ints(int uri, int... values) {
        ByteBuffer buf = allocate(uri, values.length * 4);
        for (int value : values) {
            buf.putInt(value);
        }
        return buf.array();
    }

    private static int bytesSize(byte[] data) {
        // Wire size of a length-prefixed array: the 4-byte count plus the bytes, so null and an
        // empty array both take 4 bytes.
        return 4 + (data == null ? 0 : data.length);
    }

    private static void putBytes(ByteBuffer buf, byte[] data) {
        // null goes out as a zero count, so the receiving side reads an empty array, never null.
        if (data == null) {
            buf.putInt(0);
        } else {
            buf.putInt(data.length);
            buf.put(data);
        }
    }

    private static void putBytes(ByteBuffer buf, byte[] data, int offset, int length) {
        // Only the slice is written; data must hold offset + length bytes or put throws.
        buf.putInt(length);
        buf.put(data, offset, length);
    }

    /**
     * Positions a buffer after the header, or returns null when the packet is shorter than its
     * header, its length field or has another uri (uri 0 accepts any).
     */
    private static ByteBuffer open(byte[] packet, int uri) {
        if (packet == null || packet.length < HEADER_SIZE) {
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(packet);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int length = buf.getInt();
        int type = buf.getInt();
        // The result code is skipped and never checked.
        buf.getShort();
        // Comparing length with the array size keeps limit() below from throwing; a length below
        // the header size is rejected as corrupt.
        if (length < HEADER_SIZE || length > packet.length || (uri != 0 && type != uri)) {
            return null;
        }
        // Reads stop at the packet's own length, so bytes after it in the array are ignored. For
        // example, a 40-byte array whose length field says 30 is read as 30 bytes, and a body that
        // claims more ends in BufferUnderflowException.
        buf.limit(length);
        return buf;
    }

    private static byte[] getBytes(ByteBuffer buf) {
        int length = buf.getInt();
        // A negative or oversized count becomes BufferUnderflowException, so Res.parse returns
        // false instead of allocating a huge array.
        if (length < 0 || length > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[length];
        buf.get(data);
        return data;
    }

    /**
     * A packet from the server: parse() returns false for a packet that is too short or does not
     * carry the uri given (0 accepts any), else read() fills the fields.
     */
    abstract static class Res {
        /**
         * 0 makes open accept any type.
         */
        private final int uri;

        Res() {
            this(0);
        }

        Res(int uri) {
            this.uri = uri;
        }

        abstract void read(ByteBuffer buf);

        public boolean parse(byte[] data) {
            ByteBuffer buf = open(data, uri);
            // A BufferUnderflowException from read or getBytes means the body was shorter than its
            // fields; fields read before the failure stay set on the object.
            try {
                if (buf == null) {
                    return false;
                }
                read(buf);
                return true;
            } catch (BufferUnderflowException e) {
                return false;
            }
        }
    }

    public static byte[] toLoginMediaProxy2(int uid, int sid, byte[] cookie, int loginStamp, int version) {
        return toLogin(URI_LOGIN_MEDIA_PROXY2, uid, sid, cookie, loginStamp, version);
    }

    public static byte[] toLoginUdp2Packet(int uid, int sid, byte[] cookie, int loginStamp, int version) {
        return toLogin(URI_LOGIN_UDP2, uid, sid, cookie, loginStamp, version);
    }

    /**
     * Body is uid, sid, the length-prefixed cookie, loginStamp and version; the 16 counts the four
     * ints, so a 32-byte cookie gives 16 + 36 = 52 bytes of body. The TCP and UDP logins differ
     * only by uri.
     */
    private static byte[] toLogin(int uri, int uid, int sid, byte[] cookie, int loginStamp, int version) {
        ByteBuffer buf = allocate(uri, 16 + bytesSize(cookie));
        buf.putInt(uid);
        buf.putInt(sid);
        putBytes(buf, cookie);
        buf.putInt(loginStamp);
        buf.putInt(version);
        return buf.array();
    }

    public static byte[] toExchangeKey(byte[] publicExponent, byte[] modulus) {
        // Each key part is length-prefixed; ExchangeKeyRes reads the answer.
        ByteBuffer buf = allocate(URI_EXCHANGE_KEY, bytesSize(publicExponent) + bytesSize(modulus));
        putBytes(buf, publicExponent);
        putBytes(buf, modulus);
        return buf.array();
    }

    public static byte[] toStopVoice(int uid, int sid) {
        return ints(URI_STOP_VOICE, uid, sid);
    }

    /**
     * A heartbeat; the server answers with a PingRes carrying stamp back as stampc.
     */
    public static byte[] toPingPacket(int uid, int sid, int stamp, int loginStamp, int sentCount) {
        return ints(URI_PING, uid, sid, stamp, loginStamp, sentCount);
    }

    /**
     * A check of a slave server line; the server answers with a CheckRes carrying stamp back.
     */
    public static byte[] toCheckPacket(int uid, int sid, int stamp, int loginStamp) {
        return ints(URI_CHECK, uid, sid, stamp, loginStamp);
    }

    public static byte[] toLeaveUdpPacket(int uid, int sid, int loginStamp) {
        return ints(URI_LEAVE_UDP, uid, sid, loginStamp);
    }

    public static byte[] toMediaProxyRealRtt2(int sid, int uid, int rtt, int delay) {
        return ints(URI_MEDIA_PROXY_REAL_RTT2, sid, uid, rtt, delay);
    }

    /**
     * A probe to the peer through the server: each hop adds its id and its delay; the hop id holds
     * the port in its low 32 bits and the IP in its high 32 bits.
     */
    public static byte[] toP2pPing3(int cursid, int uid, int serial, int count, long[] hopIds, int[] values) {
        // The 16 covers cursid, uid, serial and count. Only the first count entries of hopIds are
        // written, so hopIds must hold at least count. For example, count 2 and three values give
        // 16 + 16 + 4 + 12 = 48 bytes of body.
        ByteBuffer buf = allocate(URI_P2P_PING3, 16 + count * 8 + 4 + values.length * 4);
        buf.putInt(cursid);
        buf.putInt(uid);
        buf.putInt(serial);
        buf.putInt(count);
        for (int i = 0; i < count; i++) {
            buf.putLong(hopIds[i]);
        }
        buf.putInt(values.length);
        for (int value : values) {
            buf.putInt(value);
        }
        return buf.array();
    }

    /**
     * A voice frame: share is 0xffff, or SHARE_SILENCE for a silent frame; length bytes of data
     * from offset are sent.
     */
    public static byte[] toChatQualityVoice(int share, int codec, byte[] data, int offset, int length,
            int uid, int sid, int seq, int timestamp) {
        // 20 is the five ints uid, seq, timestamp, codec and share, followed by the
        // length-prefixed slice and the trailing sid; a 30-byte frame gives a 58-byte body. The
        // wire order differs from the parameter order, and ChatQualityVoiceRes.read reads it back
        // in wire order.
        ByteBuffer buf = allocate(URI_CHAT_QUALITY_VOICE, 20 + 4 + length + 4);
        buf.putInt(uid);
        buf.putInt(seq);
        buf.putInt(timestamp);
        buf.putInt(codec);
        buf.putInt(share);
        putBytes(buf, data, offset, length);
        buf.putInt(sid);
        return buf.array();
    }

    /**
     * A split voice packet of frameCount frames: data1, and data2 unless dataFlag is 0xffff.
     */
    public static byte[] toChatQualityVoiceEx(char version, char frameCount, short codec, int sequence,
            char headFlag, byte[] data1, char dataFlag, byte[] data2, int uid, int sid, int seq, int timestamp) {
        // The 20 counts five ints including the trailing sid, then come the five shorts and the
        // two length-prefixed arrays.
        ByteBuffer buf = allocate(URI_CHAT_QUALITY_VOICE_EX,
                20 + 2 + 2 + 2 + 2 + 2 + bytesSize(data1) + bytesSize(data2));
        buf.putInt(uid);
        // sequence is written before seq, so a receiving ChatQualityVoiceExRes reads this sequence
        // as its seq and this seq as its frameSeq.
        buf.putInt(sequence);
        buf.putInt(seq);
        buf.putInt(timestamp);
        // The char values are cut to 16 bits; the reader masks them back to 0..65535.
        buf.putShort((short) version);
        buf.putShort((short) frameCount);
        buf.putShort(codec);
        buf.putShort((short) headFlag);
        buf.putShort((short) dataFlag);
        putBytes(buf, data1);
        // data2 is always written; a null data2 becomes a zero-length field.
        putBytes(buf, data2);
        buf.putInt(sid);
        return buf.array();
    }

    public static byte[] toVoiceFecDataPacket(int rowCount, int colCount, int fromUid, int seq, int type,
            boolean resetFlag, byte[] payload) {
        // 21 is the five ints plus the one-byte reset flag, then the length-prefixed payload.
        ByteBuffer buf = allocate(URI_VOICE_FEC_DATA, 21 + bytesSize(payload));
        buf.putInt(rowCount);
        buf.putInt(colCount);
        buf.putInt(fromUid);
        buf.putInt(seq);
        buf.putInt(type);
        buf.put((byte) (resetFlag ? 1 : 0));
        putBytes(buf, payload);
        return buf.array();
    }

    public static byte[] toMobileVoiceTextSwitch(int sid, boolean voiceEnable, boolean textEnable, int tag) {
        // 10 bytes: sid, the two flag bytes and tag.
        ByteBuffer buf = allocate(URI_MOBILE_VOICE_TEXT_SWITCH, 10);
        buf.putInt(sid);
        buf.put((byte) (voiceEnable ? 1 : 0));
        buf.put((byte) (textEnable ? 1 : 0));
        buf.putInt(tag);
        return buf.array();
    }

    /**
     * Asks the sender of uid to send the voice packet seq again.
     */
    public static byte[] toResendVoicePacket(int uid, int seq) {
        return ints(URI_RESEND_VOICE, uid, seq);
    }

    /**
     * The split voice form of toResendVoicePacket: also carries how many packets and a flag; a
     * ResendVoice reads its uid and seq.
     */
    public static byte[] toResendVoiceExPacket(int uid, int seq, int count, int flag) {
        return ints(URI_RESEND_VOICE, uid, seq, count, flag);
    }

    public static byte[] toNotifyVoicePkgNum2(int sendCount, int uid, int sid, int loginStamp, int voiceSendCount) {
        // Parameters are reordered on the wire as uid, sendCount, sid, loginStamp, voiceSendCount;
        // NotifyVoicePkgNum reads back the first two.
        return ints(URI_NOTIFY_VOICE_PKG_NUM, uid, sendCount, sid, loginStamp, voiceSendCount);
    }

    public static byte[] toNotifyVoicePkgLoss(int sendCount, int recvCount, int timestamp, int uid) {
        // Wire order is uid, timestamp, sendCount, recvCount, the same order as the first four
        // fields that NotifyVoicePkgLoss2 reads, though that class expects another uri.
        return ints(URI_NOTIFY_VOICE_PKG_LOSS, uid, timestamp, sendCount, recvCount);
    }

    public static class LoginMediaProxyRes extends Res {
        public int uid;
        public int sid;

        /**
         * Any of the login answers (TCP, or the UDP ones) has this body, so the uri is not
         * checked here; the callers check it first.
         */
        void read(ByteBuffer buf) {
            uid = buf.getInt();
            sid = buf.getInt();
        }
    }

    public static class ExchangeKeyRes extends Res {
        /** the RC4 key, encrypted with the public key that toExchangeKey sent */
        public byte[] key;

        public ExchangeKeyRes() {
            super(URI_EXCHANGE_KEY_RES);
        }

        void read(ByteBuffer buf) {
            // A zero count gives an empty key array.
            key = getBytes(buf);
        }
    }

    public static class PingRes extends Res {
        public int uid;
        public int sid;
        /** the stamp of the ping this answers */
        public int stampc;
        /** uplink voice packets the server saw sent and received */
        public int upLinkSend;
        public int upLinkRecv;

        public PingRes() {
            super(URI_PING_RES);
        }

        void read(ByteBuffer buf) {
            uid = buf.getInt();
            sid = buf.getInt();
            stampc = buf.getInt();
            upLinkSend = buf.getInt();
            upLinkRecv = buf.getInt();
        }
    }

    public static class CheckRes extends Res {
        public int uid;
        public int sid;
        /** the stamp of the check this answers */
        public int stampc;

        public CheckRes() {
            super(URI_CHECK_RES);
        }

        void read(ByteBuffer buf) {
            uid = buf.getInt();
            sid = buf.getInt();
            stampc = buf.getInt();
        }
    }

    public static class P2pPing3 extends Res {
        public int cursid;
        public int uid;
        public int serial;
        public long[] hopIds;
        public int[] values;

        public P2pPing3() {
            super(URI_P2P_PING3);
        }

        /**
         * Each count is checked against the bytes left before the array is allocated, 8 bytes per
         * hop id and 4 per value, so a corrupt count makes parse return false.
         */
        void read(ByteBuffer buf) {
            cursid = buf.getInt();
            uid = buf.getInt();
            serial = buf.getInt();
            int count = buf.getInt();
            if (count < 0 || count > buf.remaining() / 8) {
                throw new BufferUnderflowException();
            }
            hopIds = new long[count];
            for (int i = 0; i < count; i++) {
                hopIds[i] = buf.getLong();
            }
            count = buf.getInt();
            if (count < 0 || count > buf.remaining() / 4) {
                throw new BufferUnderflowException();
            }
            values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = buf.getInt();
            }
        }
    }

    public static class ChatQualityVoiceRes extends Res {
        public int from;
        public int sid;
        public int seq;
        public int timestamp;
        /** codec type */
        public int type;
        public int share;
        public byte[] payload;
        /** the whole packet as received, kept for FEC recovery */
        public byte[] rawPacket;

        /**
         * The plain voice packets (quality, plain and the UDP login answer) share this body, so
         * the uri is not checked here; handlers are chosen by it.
         */
        void read(ByteBuffer buf) {
            from = buf.getInt();
            seq = buf.getInt();
            timestamp = buf.getInt();
            type = buf.getInt();
            share = buf.getInt();
            payload = getBytes(buf);
            sid = buf.getInt();
        }

        /**
         * Only the exact SHARE_SILENCE value counts as silence; any other share is voice.
         */
        public boolean isSilence() {
            return share == SHARE_SILENCE;
        }
    }

    /**
     * Same body, and no uri check because it inherits the constructor with uri 0; it differs from
     * its parent only by its class.
     */
    public static class ChatVoice extends ChatQualityVoiceRes {
    }

    public static class ChatQualityVoiceExRes extends Res {
        public int from;
        public int sid;
        /** the channel's packet sequence */
        public int seq;
        public int frameSeq;
        public int timestamp;
        public int version;
        /** number of frames in the packet */
        public int fnum;
        /** codec type */
        public int type;
        public int headFlag;
        public int dataFlag;
        public byte[] data1;
        public byte[] data2;
        public byte[] rawPacket;

        public ChatQualityVoiceExRes() {
            super(URI_CHAT_QUALITY_VOICE_EX);
        }

        void read(ByteBuffer buf) {
            from = buf.getInt();
            seq = buf.getInt();
            frameSeq = buf.getInt();
            timestamp = buf.getInt();
            version = buf.getShort() & 0xffff;
            fnum = buf.getShort() & 0xffff;
            // type is the only short not masked, so values of 0x8000 and above come out negative.
            type = buf.getShort();
            headFlag = buf.getShort() & 0xffff;
            dataFlag = buf.getShort() & 0xffff;
            data1 = getBytes(buf);
            data2 = getBytes(buf);
            sid = buf.getInt();
        }
    }

    public static class VoiceFecData extends Res {
        public int rowCount;
        public int colCount;
        public int fromUid;
        /** twice the voice sequence of the last packet the parity covers */
        public int seq;
        /** FecType.ROW or FecType.COL */
        public int type;
        /** the sender started over: the receiver drops what it holds for fromUid */
        public boolean resetFlag;
        /** the XOR of the covered packets, each preceded by its 2-byte length */
        public byte[] payload;

        public VoiceFecData() {
            super(URI_VOICE_FEC_DATA);
        }

        void read(ByteBuffer buf) {
            rowCount = buf.getInt();
            colCount = buf.getInt();
            fromUid = buf.getInt();
            seq = buf.getInt();
            type = buf.getInt();
            // Any nonzero byte reads as true; toVoiceFecDataPacket writes only 0 or 1.
            resetFlag = buf.get() != 0;
            payload = getBytes(buf);
        }
    }

    public static class ResendVoice extends Res {
        public int uid;
        public int seq;

        public ResendVoice() {
            super(URI_RESEND_VOICE);
        }

        void read(ByteBuffer buf) {
            uid = buf.getInt();
            seq = buf.getInt();
        }
    }

    public static class NotifyVoicePkgNum extends Res {
        public int uid;
        public int sendCount;

        public NotifyVoicePkgNum() {
            super(URI_NOTIFY_VOICE_PKG_NUM);
        }

        void read(ByteBuffer buf) {
            uid = buf.getInt();
            sendCount = buf.getInt();
        }
    }

    /**
     * Only parsed: no builder in this class writes this uri.
     */
    public static class NotifyVoicePkgLoss2 extends Res {
        public int uid;
        public int timestamp;
        public int sendCount;
        public int recvCount;
        public int voiceSendCount;
        public int voiceRecvCount;

        public NotifyVoicePkgLoss2() {
            super(URI_NOTIFY_VOICE_PKG_LOSS2);
        }

        void read(ByteBuffer buf) {
            uid = buf.getInt();
            timestamp = buf.getInt();
            sendCount = buf.getInt();
            recvCount = buf.getInt();
            voiceSendCount = buf.getInt();
            voiceRecvCount = buf.getInt();
        }
    }

    public static class MobileVoiceTextSwitchRes extends Res {
        public int sid;
        public boolean voiceEnable;
        public boolean textEnable;

        public MobileVoiceTextSwitchRes() {
            super(URI_MOBILE_VOICE_TEXT_SWITCH_RES);
        }

        void read(ByteBuffer buf) {
            sid = buf.getInt();
            voiceEnable = buf.get() != 0;
            textEnable = buf.get() != 0;
        }
    }

    public static class PubText {
    }
}
