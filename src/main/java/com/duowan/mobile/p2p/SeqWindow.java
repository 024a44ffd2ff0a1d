/*
 * Tracks which 16-bit sequence numbers, stepping by 2, have been seen, as a 64-bit mask anchored
 * at the newest one: bit k means the number 2k behind it arrived. record slides the mask when a
 * newer number comes and sets a bit for an older one. isAcked returns eight bits of that history,
 * starting one step older than the given number.
 */
package com.duowan.mobile.p2p;

public class SeqWindow {
    private static final int MAX_DISTANCE = 120;
    private static final int SEQ_MODULO = 0xFFFF + 1;
    private static final int SEQ_MASK = 0xFFFF;
    private static final int SEQ_STEP = 2;

    private short lastSeq = 0;
    private long bits = 0;
    private boolean started = false;

    private int seqDistance(short seq, short lastSeq) {
        return (seq - lastSeq + SEQ_MODULO) & SEQ_MASK;
    }

    public void record(short seq) {
        if (!started) {
            lastSeq = seq;
            bits = 1;
            started = true;
        } else {
            // dist is how far seq lies behind lastSeq, mod 65536. With lastSeq 10, seq 6 gives 4
            // and sets bit 2. Seq 14 gives 65532, so it counts as newer and the mask shifts by 2.
            int dist = seqDistance(lastSeq, seq);
            if (dist <= MAX_DISTANCE) {
                int bitIndex = dist / SEQ_STEP;
                if (bitIndex < 64) {
                    bits = bits | (1L << bitIndex);
                }
            } else {
                int sup = seqDistance(seq,lastSeq) / SEQ_STEP;
                if (sup >= 64) {
                    bits = 1;
                } else {
                    bits = (bits << sup) | 0x01;
                }
                lastSeq = seq;
            }
        }
    }

    public byte isAcked(short seq) {
        int distance = seqDistance(lastSeq, seq);
        int verticalDist = distance/SEQ_STEP;
        if (verticalDist > MAX_DISTANCE || verticalDist >= 64) {
            return 0;
        } else {
            int seqDist = verticalDist+1;
            return (byte) ((bits>>>seqDist) & 0xFF);
        }
    }
}
