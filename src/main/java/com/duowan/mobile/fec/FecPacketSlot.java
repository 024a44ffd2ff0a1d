/*
 * One FecEncoder ring entry: the queued packet, the bytes its parity is computed from, whether it
 * was already emitted, and whether those bytes must go back to the pool.
 */
package com.duowan.mobile.fec;

import com.duowan.mobile.net.TransportPacket;

import java.nio.ByteBuffer;

public class FecPacketSlot {

    final FecEncoder encoder;

    TransportPacket packet;
    ByteBuffer buffer;
    boolean outputted;
    boolean bufferPooled;

    public FecPacketSlot(FecEncoder encoder) {
        this.encoder = encoder;

        packet = null;
        buffer = null;
        outputted = false;
        bufferPooled = false;
    }
}
