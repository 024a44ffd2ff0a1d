/*
 * Holds one packet and its seq for a FecDecoder, plus a set of pending seqs; reset gives the
 * payload back to the decoder's pool and sets seq to -1.
 */
package com.duowan.mobile.fec;

import com.duowan.mobile.net.TransportPacket;

import java.util.TreeSet;

class PacketSlot {
    final FecDecoder receiver;
    int seq;
    TransportPacket packet;
    TreeSet<Integer> pendingSeqs;

    PacketSlot(FecDecoder r) {
        this.receiver = r;
        this.seq = -1;
        this.packet = null;
        this.pendingSeqs = new TreeSet<Integer>();
    }

    public void reset() {
        this.seq = -1;
        if (this.packet != null) {
            this.receiver.bufferPool.giveBack(this.packet.payloadBuffer);
            this.packet.payloadBuffer = null;
            this.packet = null;
        }
        this.pendingSeqs.clear();
    }
}
