/*
 * Decodes the server's peer-address message. After the 10-byte header come the sid, the from and
 * to ids, then the peer's local and public IPv4 address and port, which onPeerAddrInfo turns into
 * punch targets; SIZE 34 is the sum of these.
 */
package com.duowan.mobile.p2p;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PeerAddrPacket {

    public static final int SIZE = 34;
    public int sid;
    public int fromId;
    public int toId;
    public int localIp;
    public short localPort;
    public int publicIp;
    public short publicPort;

    public static PeerAddrPacket decode(ByteBuffer buf) {
        PeerAddrPacket p = new PeerAddrPacket();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buf).position(10); // skip length, URI and version.
        p.sid = buf.getInt();
        p.fromId = buf.getInt();
        p.toId = buf.getInt();
        p.localIp = buf.getInt();
        p.localPort = buf.getShort();
        p.publicIp = buf.getInt();
        p.publicPort = buf.getShort();
        return p;
    }
}
