/*
 * Adapts a ByteBufPool to the BufferPool interface for the FEC code. borrow, giveBack and reset
 * pass straight to an inner pool, which is built with 1076 and FecEncoder.MIN_FRAMES; the encoder
 * reference is only stored.
 */
package com.duowan.mobile.fec;

import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.pool.ByteBufPool;

import java.nio.ByteBuffer;

class FecBufferPool implements BufferPool {

    final FecEncoder encoder;
    private ByteBufPool pool;

    FecBufferPool(FecEncoder encoder) {
        this.encoder = encoder;
        pool = new ByteBufPool(
                1076, FecEncoder.MIN_FRAMES);
    }

    @Override
    public ByteBuffer borrow() {
        return pool.borrow();
    }

    @Override
    public boolean giveBack(ByteBuffer buf) {
        return pool.giveBack(buf);
    }

    @Override
    public ByteBuffer transform(ByteBuffer buf) {
        return null;
    }

    @Override
    public void reset() {
        pool.reset();
    }

}
