/*
 * Key-value cache whose public methods are each synchronized on the instance and delegate to one
 * LinkedHashMap subclass that receives the cache itself, its maxSize and the lastValue field.
 */
package com.xiaomi.channel.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {

    private LinkedHashMap<K, V> map;
    int maxSize;
    V lastValue;
    private static final float LOAD_FACTOR = 0.75F;

    public LRUCache(int maxSize) {
        this.maxSize = maxSize;
        // Sizing the table above maxSize divided by the load factor keeps it from growing before
        // maxSize entries: maxSize 100 gives ceil(133.33) + 1 = 135.
        final int capacity = (int) Math.ceil(maxSize / LOAD_FACTOR) + 1;
        this.map = new EvictingLinkedHashMap(this, capacity, LOAD_FACTOR, true);
    }

    public synchronized V get(K key) {
        return this.map.get(key);
    }

    public synchronized V put(K key, V value) {
        this.map.put(key, value);
        // Returns the lastValue field as it stands after the put, not the value the map's put
        // returned.
        return this.lastValue;
    }

    public synchronized void clear() {
        this.map.clear();
    }

    public synchronized int size() {
        return this.map.size();
    }

    public synchronized V remove(K key) {
        return this.map.remove(key);
    }

    public synchronized Collection<Map.Entry<K, V>> entries() {
        // Copies the entries into a new list under the lock, so callers can iterate without
        // holding it.
        ArrayList<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>(this.map.entrySet());
        return list;
    }
}
