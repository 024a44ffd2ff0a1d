package com.xiaomi.channel.common.utils;

import java.util.LinkedHashMap;

/**
 * Backing map for LRUCache; with accessOrder true the eldest entry is the least recently used one.
 */
class EvictingLinkedHashMap extends LinkedHashMap {
    EvictingLinkedHashMap(LRUCache cache, int capacity, float loadFactor, boolean accessOrder) {
        super(capacity, loadFactor, accessOrder);
        this.cache = cache;
    }

    // Hands the evicted value over to the cache, or clears it when nothing is evicted.
    protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
        // Runs after each insertion, so exceeding maxSize by one entry evicts exactly that eldest
        // entry.
        boolean full = size() > cache.maxSize;
        if (full) {
            cache.lastValue = eldest.getValue();
        } else {
            cache.lastValue = null;
        }
        return full;
    }

    private static final long serialVersionUID = 1L;
    final LRUCache cache;
}
