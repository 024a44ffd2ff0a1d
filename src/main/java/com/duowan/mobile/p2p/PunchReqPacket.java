/*
 * Encodes the punch request sent to the server: the 10-byte little-endian header with length 28,
 * then the session id, the from and to ids, and the local IPv4 address and port.
 */
package com.duowan.mobile.p2p;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * type: uriPP2pPunchReq
 * session_id: 本次会话id
 * from_id: local编号
 * to_id: 对端编号
 * local_ip: 本机内网地址
 * local_port: 同上
 *
 * NOTE first 4 bytes is length of the whole packet stream.
 */
public class PunchReqPacket {
    public static final int SIZE = 28;
    public int sid;
    public int fromId;
    public int toId;
    public int localIp;
    public short localPort;

    /**
     * A buffer smaller than 28 bytes yields null; otherwise the buffer comes back flipped for
     * sending.
     */
    public ByteBuffer encode(ByteBuffer buf) {
        if (buf.limit() < SIZE) {
            buf = null;
        } else {
            ((Buffer) buf).clear();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(SIZE);
            buf.putInt(5376514);
            buf.putShort((short) 200);
            buf.putInt(sid);
            buf.putInt(fromId);
            buf.putInt(toId);
            buf.putInt(localIp);
            buf.putShort(localPort);
            ((Buffer) buf).flip();
        }
        return buf;
    }

    @Override
    public String toString() {
        return String.format("[PP2pPunchReq]sid=%d,from=%d,to=%d,local_ip=%d,port=%d",
                sid, fromId, toId, localIp, localPort);
    }
}
