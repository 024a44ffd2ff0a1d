/*
 * Sends outgoing traffic over the shared ConnectionHub. Video frames go to a PacketFragmenter on
 * channel 1. P2P commands and stats are framed into exactly sized direct buffers and written to
 * the active connection, and null messages are logged and dropped.
 */
package com.duowan.mobile.net;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.stats.CompositeStat;
import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;

public class P2pSender {
    private PacketFragmenter fragmenter = new PacketFragmenter();

    public int getSentCount() {
        return fragmenter.getSentCount();
    }

    public void sendVideoFrame(int flags, int seq, int midType, int size, ByteBuffer buffer) {
        VideoFrame frame = new VideoFrame(seq, (byte)midType);
        frame.size = size;
        frame.data = buffer;
        frame.flags = (byte)flags;

        // Fragmenting reads frame.data forward from its current position, and the encode thread is
        // woken afterwards only when the hub is enabled.
        fragmenter.sendFragments((byte)0x01, frame);
        if (ConnectionHub.isEnabled()) {
            ConnectionHub.getVideoEncoder().wakeEncodeThread();
        }
    }

    public void sendP2pCommand(Marshallable m, int subCmd) {
        if (null == m) {
            YYLogger.warn("yy-biz", "asmP2PCmd: null Marshallable");
            return;
        }

        ByteBuffer dstBuf = ByteBuffer.allocateDirect(ProtoHeader.SIZE + m.bodySize());
        ProtoHeader hdr = new ProtoHeader();
        // The header's fromUid and toUid are filled from the prober's frameIndex and seqNo
        // respectively.
        hdr.fromUid = ConnectionHub.getConnProber().frameIndex;
        hdr.toUid = ConnectionHub.getConnProber().seqNo;
        hdr.command = subCmd;

        ConnectionHub.getActiveConnection().write(hdr.write(dstBuf, m));
    }

    public void sendStat(CompositeStat m) {
        if (null == m) {
            YYLogger.warn("yy-biz", "asmStatToMS: null Marshallable");
            return;
        }

        MarshallableHolder<CompositeStat> holder = new MarshallableHolder<CompositeStat>();
        holder.payload = m;

        // The buffer is exactly holder.size() bytes, so write never takes its null path here.
        ByteBuffer buf = ByteBuffer.allocateDirect(holder.size());
        ConnectionHub.getActiveConnection().write(holder.write(buf));
    }

}
