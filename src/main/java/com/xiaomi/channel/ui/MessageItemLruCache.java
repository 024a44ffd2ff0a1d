/*
 * LinkedHashMap from message id to MessageItem that drops its eldest entry whenever an insert
 * pushes the size past 50.
 */
package com.xiaomi.channel.ui;

import java.util.LinkedHashMap;
import java.util.Map;

class MessageItemLruCache extends LinkedHashMap<Long, MessageItem> {
    final MessageListAdapter adapter;

    /**
     * With accessOrder true, eviction drops the least recently used entry; with false it drops the
     * oldest inserted one.
     */
    MessageItemLruCache(MessageListAdapter adapter, int capacity, float loadFactor, boolean accessOrder) {
        super(capacity, loadFactor, accessOrder);
        this.adapter = adapter;
    }

    // Keeps at most 50 cached items
    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, MessageItem> entry) {
        return size() > 50;
    }

}
