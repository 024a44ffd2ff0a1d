/*
 * Handles P2P command packets framed by ProtoHeader. Command 1 is parsed as a stat body and handed
 * to the prober info. Any other command is treated as an inner packet, whose own command decides
 * whether it goes to the connection state.
 */
package com.duowan.mobile.net;

import com.duowan.mobile.net.protocol.StatAccumulator;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WrappedCmdHandler implements UriHandler {

    @Override
    public void handle(ByteBuffer buf, boolean fromUdp) {
        ProtoHeader hdr = ProtoHeader.parse(buf);
        int cmd = hdr.command;

        switch (cmd) {
        case 1:
            StatAccumulator stat = new StatAccumulator();
            stat.readBody(buf);
            ConnectionHub.getConnProberInfo().onReceiveStat(hdr, stat);
            break;
        default:
            YYLogger.warn("yy-biz", "wrapped p2p cmd: " + cmd);
            buf.rewind();
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.position(ProtoHeader.SIZE);
            // Copies the bytes after the 22-byte header into a buffer of at least 34 bytes, so
            // readCmd at offset 4 stays in bounds for short payloads; any extra capacity stays
            // zero.
            ByteBuffer innerBuf = ByteBuffer.allocateDirect(Math.max(ProtoHeader.SIZE + 12, buf.remaining()));
            innerBuf.put(buf);
            innerBuf.rewind();
            int innerCmd = HeaderReader.readCmd(innerBuf);
            YYLogger.info("yy-biz", "p2p cmd uri=" + innerCmd);

            // Only forwarded packets are delivered, and other inner commands are just logged.
            if (innerCmd == UriHandler.URI_P2P_FORWARD) {
                ConnectionHub.getConnState().onDataReceived(innerBuf);
            }
            break;
        }

    }
}
