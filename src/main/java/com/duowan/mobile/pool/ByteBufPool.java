/*
 * Recycles direct ByteBuffers that all have one fixed capacity. giveBack stores a returned buffer
 * in a map under its identity hash and queues that key. borrow takes the oldest queued key,
 * removes its buffer and clears it; when the queue is empty it allocates a new direct buffer. The
 * map and the queue are guarded by locking on the queue. The number of buffers ever created is
 * kept in an atomic counter that only reset lowers.
 */
package com.duowan.mobile.pool;

import android.util.SparseArray;

import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Keep certain number of same sized ByteBuffer for recycling.
 * support multi-Thread.
 * 
 */
public class ByteBufPool {
    /**
     * Free buffers keyed by System.identityHashCode; a key present here means that buffer is
     * already in the pool.
     */
    private SparseArray<ByteBuffer> buffersById = new SparseArray<ByteBuffer>();
    private LinkedList<Integer> freeIds = new LinkedList<Integer>();
    private int itemSize;
    private int maxCount;
    private boolean unlimited;
    /**
     * Buffers created by borrow since construction or the last reset; giveBack does not lower it.
     */
    private AtomicInteger allocatedCount = new AtomicInteger();
    
    public ByteBufPool(int maxSize, int maxCount) {
        // The two-argument form makes the pool unlimited, so borrow never returns null; maxCount
        // then only caps how many free buffers are kept.
        this(maxSize, maxCount, true);
    }
    
    public ByteBufPool(int maxSize, int maxCount, boolean unlimited) {
        itemSize = maxSize;
        this.maxCount = maxCount;
        this.unlimited = unlimited;
    }
    
    public int getFreeCount() {
        int freeCount = 0;
        synchronized (freeIds) {
            freeCount = freeIds.size();
        }
        // Also counts the buffers that could still be created and returns the larger of the two
        // figures. For example, with maxCount 8, 3 buffers created and 2 queued, the result is 5.
        int maxFree = maxCount - allocatedCount.intValue();
        return freeCount > maxFree ? freeCount : maxFree;
    }
    
    /**
     * give back the buffer. 
     * If the buffer is not direct, has another capacity, exceeds the limit, or is duplicated giveBack,
     * the buffer will be ignored
     * 
     * @param buf null not allowed.
     */
    public boolean giveBack(ByteBuffer buf) {
        if (buf == null) {
            YYLogger.error("yy-memory", "giveBack: cannot give back null buf");
            return false;
        }
        // The buffer is emptied before any check, so even a rejected buffer comes back with limit
        // 0.
        buf.clear();
        buf.limit(0);
        if (!buf.isDirect()) {
            return false;
        }
        if (buf.capacity() != itemSize) {
            YYLogger.warn("yy-memory", "giveBack: size mismatch: capcaticy(" + buf.capacity() + ") != mItemSize(" + itemSize + ")");
            return false;
        }
        if (freeIds.size() >= maxCount) {
            YYLogger.warn("yy-memory", "giveBack: exceed limit: mMaxCount = " + maxCount);
            return false;
        }
        int id = System.identityHashCode(buf);
        synchronized (freeIds) {
            if (buffersById.indexOfKey(id) >= 0) {
                YYLogger.warn("yy-memory", "giveBack: duplicate giveBack for id: " + id);
                return false;
            }
            buffersById.put(id, buf);
            freeIds.add(id);
        }
        return true;
    }
    
    /**
     * 
     * @return null for exceeding the limit 
     */
    public ByteBuffer borrow() {
        Integer id = 0;
        ByteBuffer buf = null;
        synchronized (freeIds) {
            id = freeIds.poll();
            if (id != null) {
                buf = buffersById.get(id);
                buffersById.remove(id);
            }
        }
        if (buf != null) {
            buf.clear();
        } else if (!unlimited && allocatedCount.get() >= maxCount) {
            YYLogger.verbose("yy-memory", "borrow return null because limit exceeded");
            return null;
        } else {
            buf = ByteBuffer.allocateDirect(itemSize);
            allocatedCount.incrementAndGet();
            YYLogger.debug("yy-memory", "borrow: buf empty, create new: , id=" + System.identityHashCode(buf) + ", len="
                    + buf.capacity());
        }
        return buf;
    }
    
    public void reset() {
        YYLogger.info("yy-memory", "## ByteBufPool->reset: " + this);
        synchronized (freeIds) {
            // Drops the references to queued buffers and restarts the creation count; buffers
            // already lent can still be given back later.
            freeIds.clear();
            buffersById.clear();
            allocatedCount.set(0);
        }
    }
}
