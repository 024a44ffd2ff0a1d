/*
 * Holds one key and value taken from a PendingQueue, along with the queue that created it; getters
 * expose the pair.
 */
package com.xiaomi.channel.cache;

public class PendingEntry {

    final PendingQueue queue;

    String key;

    String value;

    PendingEntry(PendingQueue queue, String key, String value) {
        this.queue = queue;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
