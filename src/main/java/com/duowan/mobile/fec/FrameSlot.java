/*
 * Tracks one frame being reassembled in a FecDecoder: a pooled buffer, write and read positions, a
 * fragment count, a completion flag and the seqs of fecGroups entries tied to it. reset returns
 * all of these to empty.
 */
package com.duowan.mobile.fec;

import com.duowan.mobile.net.TransportPacket;

import java.nio.ByteBuffer;
import java.util.TreeSet;

class FrameSlot {

    final FecDecoder receiver;
    ByteBuffer buffer;
    TransportPacket packet;
    TreeSet<Integer> pendingSeqs;
    boolean complete;
    int writePos;
    int readPos;
    int fragCount;

    FrameSlot(FecDecoder r) {
        this.receiver = r;
        this.buffer = null;
        this.packet = null;
        this.pendingSeqs = new TreeSet<Integer>();
        this.complete = false;

        this.writePos = 0;
        this.readPos = 0;
        this.fragCount = 0;
    }

    public void reset() {
        this.writePos = 0;
        this.readPos = 0;
        this.fragCount = 0;
        if (this.buffer != null) {
            this.receiver.bufferPool.giveBack(this.buffer);
        }
        this.packet = null;
        this.buffer = null;
        this.complete = false;

        // The set is copied and cleared before anything is released. Each seq is looked up at
        // fecGroups index seq % 400 and released only if that slot still holds the same seq; for
        // example, seq 405 is skipped when index 5 now holds 805.
        Object[] fecSeqs = this.pendingSeqs.toArray();
        this.pendingSeqs.clear();
        for (int i = 0; i < fecSeqs.length; i++) {
            int seq = (Integer)fecSeqs[i];
            PacketSlot slot = this.receiver.fecGroups[seq % 400];
            if (slot == null) {
              continue;
            }
            if (slot.seq == seq) {
                this.receiver.releaseGroup(slot);
            }
        }
    }
}
