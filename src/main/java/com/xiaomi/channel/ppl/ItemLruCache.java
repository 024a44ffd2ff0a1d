/*
 * Least-recently-used store of ComposeItemData keyed by message id. LinkedHashMap calls
 * removeEldestEntry after each put, and once more than 50 entries are held the eldest is dropped,
 * so the 51st distinct put evicts one. Eviction follows access order only when accessOrder is
 * true, which PPLComposeAdapter passes.
 */
package com.xiaomi.channel.ppl;

import java.util.LinkedHashMap;
import java.util.Map;

class ItemLruCache extends LinkedHashMap<Long, ComposeItemData> {
	final PPLComposeAdapter adapter;
	final PPLComposeActivity activity;
	
	ItemLruCache(final PPLComposeAdapter a, final int initialCapacity, final float loadFactor,
			final boolean accessOrder, final PPLComposeActivity b) {
		super(initialCapacity, loadFactor, accessOrder);
		this.adapter = a;
		
		this.activity = b;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<Long, ComposeItemData> eldest) {
		return size() > 50;
	}
}
