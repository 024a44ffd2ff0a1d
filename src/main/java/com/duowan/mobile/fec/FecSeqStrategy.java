/*
 * Flushes FecEncoder's queue for mode 2 frames. FLAG_GROUP selects rows of MIN_FRAMES packets with
 * one parity each, FLAG_FEC selects grids of up to 25, and no flag emits everything unprotected
 * with counter 0. A leftover whose oldest packet's sessionId equals frameInfo.segmentLength is not
 * protected yet. Its packets are emitted now and stay queued, so a later flush can cover them with
 * parity.
 */
package com.duowan.mobile.fec;

public class FecSeqStrategy {

    final FecEncoder encoder;

    public FecSeqStrategy(FecEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * Emits each queued packet once and gives its slot a pooled copy of the raw bytes, returning
     * any earlier copy first. Repeated calls therefore keep one borrowed buffer per slot, and
     * later flushes read from that copy and give it back.
     */
    private void fillPacketBuffers() {
        int i, idx;
        for (i = 0; i < encoder.pending; i++) {
            idx = encoder.wrapIndex(encoder.head + i);
            FecPacketSlot slot = encoder.slots[idx];
            if (!slot.outputted) {
                encoder.outputPackets[encoder.outputCount++] = slot.packet;
                slot.outputted = true;
            }
            if (slot.bufferPooled) {
                encoder.bufferPool.giveBack(slot.buffer);
            }
            slot.buffer = encoder.bufferPool.borrow();
            slot.buffer.clear();
            slot.buffer.put(slot.packet.raw);
            slot.packet.raw.rewind(); // put() advanced the source position
            slot.buffer.flip();
            slot.bufferPooled = true;
        }
    }
    
    public int applySeq(int seq) {
        return seq;
    }

    public void flushSeqQueue() {
        if ((encoder.encodeState.flags & FecFlags.FLAG_GROUP) > 0) {
            // Unlike FecRateStrategy this also flushes an exact multiple: 10 pending packets give
            // two full rows and nothing left over.
            while (encoder.pending >= FecEncoder.MIN_FRAMES) {
                encoder.flushRows(FecEncoder.MIN_FRAMES);
            }
            if (encoder.pending > 0) {
                if (encoder.slots[encoder.head].packet.sessionId != encoder.frameInfo.segmentLength) {
                    encoder.flushRows(encoder.pending);
                } else {
                    fillPacketBuffers();
                }
            }
        } else if ((encoder.encodeState.flags & FecFlags.FLAG_FEC) > 0) {
            while (encoder.pending > FecEncoder.PACKET_LIMITS[FecEncoder.LEVEL_COUNT]) {
                encoder.flushGroup(FecEncoder.PACKET_LIMITS[FecEncoder.LEVEL_COUNT]);
            }
            if (encoder.pending > 0) {
                if (encoder.slots[encoder.head].packet.sessionId != encoder.frameInfo.segmentLength) {
                    encoder.flushGroup(encoder.pending);
                } else {
                    fillPacketBuffers();
                }
            }
        } else {
            for (int k = 0; k < encoder.pending; k++) {
                FecPacketSlot slot = encoder.slots[encoder.head];
                slot.packet.counter = 0;
                if (!slot.outputted) {
                    encoder.outputPackets[encoder.outputCount++] = slot.packet;
                    slot.outputted = true;
                }

                if (slot.bufferPooled) {
                    encoder.bufferPool.giveBack(slot.buffer);
                    slot.bufferPooled = false;
                }
                slot.buffer = null;
                slot.packet = null;

                encoder.head = encoder.wrapIndex(encoder.head + 1);
            }

            encoder.pending = 0;
        }
    }
}
