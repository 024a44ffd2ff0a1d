/*
 * Collects pending commands in a concurrent map keyed by value: add joins repeated values into one
 * string, and poll removes and returns one entry at a time, or null when the map is empty.
 */
package com.xiaomi.channel.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PendingQueue {

    private ConcurrentHashMap<String, String> entries;

    public PendingQueue() {
    	entries = new ConcurrentHashMap<String, String>();
    }

    public PendingEntry poll() {
    	PendingEntry entry = null;
        Set<Map.Entry<String, String>> set = entries.entrySet();
        if (!set.isEmpty()) {
            // The entry taken is whichever the map's iterator yields first, so poll order follows
            // the hash map, not insertion order.
            Map.Entry<String, String> e = set.iterator().next();
            entries.remove(e.getKey());
            entry = new PendingEntry(this, e.getKey(), e.getValue());
        }
        return entry;
    }

    /**
     * Stores "cmd#source" under the given value; several entries for the
     * same value are joined with ';'.
     */
    public void add(String source, String value, String cmd) {
    	String cmdPlusSource = cmd + "#" + source;
    	// Example: add("a", "v", "c1") then add("b", "v", "c2") leaves "c1#a;c2#b" stored under
    	// "v".
    	if (entries.containsKey(value)) {
    		String sources = entries.get(value);
    		cmdPlusSource = sources + ";" + cmdPlusSource;
    	}
        entries.put(value, cmdPlusSource);
    }

    public int size() {
        return entries.size();
    }

    void clear() {
        entries.clear();
    }
}
