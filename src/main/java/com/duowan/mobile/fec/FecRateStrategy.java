/*
 * Flushes FecEncoder's queue for mode 1 frames. With FLAG_PARITY the queue is cut into rows of up
 * to MIN_FRAMES packets, each with one parity. With FLAG_SEQ it is cut into grids of up to 25
 * packets. With neither flag every packet goes out unprotected. applyRate and applyRateFallback
 * return their input unchanged.
 */
package com.duowan.mobile.fec;

public class FecRateStrategy {

    final FecEncoder encoder;

    public FecRateStrategy(FecEncoder encoder) {
        this.encoder = encoder;
    }

    public int applyRate(int rate) {
        return rate;
    }

    public void flushPending() {
        if ((encoder.encodeState.flags & FecFlags.FLAG_PARITY) > 0) {
            // For example, 12 pending packets give rows of 5, 5 and 2.
            while (encoder.pending > FecEncoder.MIN_FRAMES) {
                encoder.flushRows(FecEncoder.MIN_FRAMES);
            }
            if (encoder.pending > 0) {
                encoder.flushRows(encoder.pending);
            }
        } else if ((encoder.encodeState.flags & FecFlags.FLAG_SEQ) > 0) {
            while (encoder.pending > FecEncoder.PACKET_LIMITS[FecEncoder.LEVEL_COUNT]) {
                encoder.flushGroup(FecEncoder.PACKET_LIMITS[FecEncoder.LEVEL_COUNT]);
            }
            if (encoder.pending > 0) {
                encoder.flushGroup(encoder.pending);
            }
        } else {
            // pending only changes after the loop, so every queued slot is emitted and cleared.
            for (int k = 0; k < encoder.pending; k++) {
                FecPacketSlot slot = encoder.slots[encoder.head];
                if (!slot.outputted) {
                    encoder.outputPackets[encoder.outputCount++] = slot.packet;
                    slot.outputted = true;
                }

                slot.buffer = null;
                slot.packet = null;

                encoder.head = encoder.wrapIndex(encoder.head + 1);
            }

            encoder.pending = 0;
        }
    }

    public int applyRateFallback(int rate) {
        return rate;
    }
}
