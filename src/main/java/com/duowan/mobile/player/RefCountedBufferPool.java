/*
 * Wraps a ByteBufPool with reference counts keyed by each buffer's identity hash, so one buffer
 * can have several holders and goes back to the underlying pool only when its last holder returns
 * it. borrow starts a count at 1, transform either adds a holder or copies an outside buffer into
 * a fresh pooled one, and giveBack takes one holder away. Every count change happens while holding
 * the refCounts lock.
 */
package com.duowan.mobile.player;

import android.util.SparseArray;

import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.pool.ByteBufPool;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class RefCountedBufferPool implements BufferPool {

    final VideoPlayer owner;
    private SparseArray<Integer> refCounts;
    private ByteBufPool bufferPool;

    RefCountedBufferPool(VideoPlayer owner) {
        this.owner = owner;
        refCounts = new SparseArray<Integer>();
        bufferPool = new ByteBufPool(1076, 1200);
    }

    @Override
    public ByteBuffer borrow() {

        ByteBuffer buffer = bufferPool.borrow();
        synchronized (refCounts) {
            refCounts.put(System.identityHashCode(buffer), 1);
        }
        return buffer;
    }

    @Override
    public boolean giveBack(ByteBuffer buffer) {

        // Example: a buffer that was borrowed and then transformed has count 2. The first giveBack
        // lowers it to 1 and returns true. The second removes the entry and releases the buffer.
        // Buffers with no entry go straight to the underlying pool.
        boolean returned = false;
        int hash = System.identityHashCode(buffer);
        synchronized (refCounts) {
            if (refCounts.indexOfKey(hash) >= 0) {
                if (refCounts.get(hash) > 1) {
                    refCounts.put(hash, refCounts.get(hash) - 1);
                    return true;
                } else {
                    refCounts.remove(hash);
                }
            }
        }

        returned = bufferPool.giveBack(buffer);
        return returned;
    }

    @Override
    public ByteBuffer transform(ByteBuffer buffer) {

        int hash = System.identityHashCode(buffer);
        ByteBuffer result = buffer;

        synchronized (refCounts) {
            if (refCounts.indexOfKey(hash) < 0) {
                // not owned by this pool: copy into a pooled buffer
                result = borrow();
                // put moves the source to its limit, so the rewind sets it back to position 0 for
                // the caller.
                result.put(buffer);
                ((Buffer) buffer).rewind();
            } else {
                // already pooled: share it
                refCounts.put(hash, refCounts.get(hash) + 1);
            }
        }

        return result;
    }

    @Override
    public void reset() {
        synchronized (refCounts) {
            refCounts.clear();
            bufferPool.reset();
        }
    }
}
