/*
 * Splits an encoded video frame into roughly equal TransportPackets and passes them through the
 * session's FecEncoder before sending. sendFragments first sends any packets the encoder reports
 * after resetSeqQueue. It then adds each fragment, and after reset it sends whatever the encoder
 * outputs. seqNo persists across frames, and sentCount counts only packets sent through the
 * connection state.
 */
package com.duowan.mobile.net;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.fec.FecEncoder;
import com.duowan.mobile.player.ConnectionHub;

public class PacketFragmenter {
    private int seqNo = 0;
    private int sentCount = 0;

    public static final int FRAGMENT_SIZE = 1024;

    private byte[] buffer = new byte[FRAGMENT_SIZE];

    /**
     * With the hub enabled, the raw bytes go to the connection manager and are not counted;
     * otherwise the packet goes to the connection state and sentCount grows.
     */
    private void sendPacket(TransportPacket packet) {
        if (ConnectionHub.isEnabled()) {
            ConnectionHub.connManager.pushBuffer(packet.raw);
        } else {
            ConnectionHub.getConnState().sendPacket(packet);
            sentCount++;
        }
    }

    /**
     * Sequence numbers step by 2 and wrap to 0 past 0xffff, so starting from 0 they run 2, 4, ...,
     * 0xfffe, 0.
     */
    private static int nextSeq(final int srcSeq) {
        final int nextSeq = srcSeq + 2;
        return (nextSeq > 0xffff) ? 0 : nextSeq;
    }

    public int getSentCount() {
        return sentCount;
    }

    public final void sendFragments(byte channelId, VideoFrame frame) {
        int size = frame.data.limit();
        // The 4 extra bytes are counted before splitting; e.g. a 2500-byte frame gives 2504, which
        // is 2 full fragments plus 456 left over, so 3 fragments.
        size += 4;
        int nSubPkts = (size / FRAGMENT_SIZE);

        if ((size % FRAGMENT_SIZE) != 0) {
            nSubPkts += 1;
        }

        FecEncoder fecEncoder = ConnectionHub.getConnState().getStreamSession();

        fecEncoder.setFrameParams(channelId, frame);
        fecEncoder.resetSeqQueue();

        if (fecEncoder.getOutputCount() > 0) {
            for (int ix = 0; ix < fecEncoder.getOutputCount(); ++ix) {
                TransportPacket curPacket = fecEncoder.outputPackets[ix];
                sendPacket(curPacket);
            }
        }

        nSubPkts = fecEncoder.applyStrategy(nSubPkts);

        // The even split is rounded up by one: 2504 / 3 is 834, which becomes 835, so the
        // fragments carry 831, 835 and the remaining 834 bytes.
        size /= nSubPkts;

        if ((nSubPkts > 1) && (size < FRAGMENT_SIZE)) {
            size += 1;
        }

        byte ki = 0;

        for (int ix = 0; ix < nSubPkts; ++ix) {
            seqNo = nextSeq(seqNo);
            TransportPacket subPkt = new TransportPacket();
            subPkt.channel = channelId;
            subPkt.setVersion(frame.type);

            subPkt.seq = (short)seqNo;
            subPkt.sessionId = frame.seq; // use seq as session id
            subPkt.priority = frame.flags;

            // fragment index if multi-packet
            if (nSubPkts > 1) {
                subPkt.setExtByteE(ki++);
                // ki reaches nSubPkts only after indexing the final fragment, so only that
                // fragment gets the fin flag.
                if (ki == nSubPkts) {
                    subPkt.setFinFlag();
                }
            }

            if (ix == 0) {
                // first fragment leaves room for the frame size
                int firstSize = size - 4;
                frame.data.get(buffer, 0, firstSize);
                subPkt.setExtIntC((int)System.currentTimeMillis());
                if (ConnectionHub.getConnState().isAckEnabled()) {
                    subPkt.setAckRequest();
                }

                subPkt.raw = subPkt.toBuffer(buffer, firstSize, true, frame.size);
                subPkt.first = true;
            } else if (ix == (nSubPkts - 1)) {
                size = frame.data.remaining();
                frame.data.get(buffer, 0, size);
                subPkt.setExtIntC((int)System.currentTimeMillis());
                if (ConnectionHub.getConnState().isAckEnabled()) {
                    subPkt.setAckRequest();
                }

                subPkt.raw = subPkt.toBuffer(buffer, size, false, frame.size);
                subPkt.last = true;
            } else {
                frame.data.get(buffer, 0, size);
                subPkt.setExtIntC((int)System.currentTimeMillis());
                if (ConnectionHub.getConnState().isAckEnabled()) {
                    subPkt.setAckRequest();
                }

                subPkt.raw = subPkt.toBuffer(buffer, size, false, frame.size);
            }

            // A single fragment went through the first branch and carries the whole frame, so it
            // is both first and last.
            if (nSubPkts == 1) {
                subPkt.first = true;
                subPkt.last = true;
            }

            fecEncoder.addPacket(subPkt);
        }

        // reset is called before the outputs are read, so what is sent next is what the encoder
        // reports once all fragments were added.
        fecEncoder.reset();

        for (int ix = 0; ix < fecEncoder.getOutputCount(); ++ix) {
            TransportPacket curPacket = fecEncoder.outputPackets[ix];
            sendPacket(curPacket);
        }
    }

}
