/*
 * Passes borrowing, returning and resetting through to one ByteBufPool, which is built when the
 * player creates this pool; it serves as the player's frame-data pool.
 */
package com.duowan.mobile.player;

import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.pool.ByteBufPool;

import java.nio.ByteBuffer;

class OwnedBufferPool implements BufferPool {

    private ByteBufPool pool;
    final VideoPlayer owner;

    OwnedBufferPool(VideoPlayer owner) {

        this.owner = owner;
        this.pool= new ByteBufPool(43040, 10);
    }

    @Override
    public ByteBuffer transform(ByteBuffer buffer) {
        return null;
    }

    @Override
    public boolean giveBack(ByteBuffer buffer) {
        return pool.giveBack(buffer);
    }

    @Override
    public ByteBuffer borrow() {
        return pool.borrow();
    }

    @Override
    public void reset() {
        pool.reset();
    }
}
