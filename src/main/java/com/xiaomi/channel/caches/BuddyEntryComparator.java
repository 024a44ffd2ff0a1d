/*
 * Adapts the compare method of a SortedBuddyEntrySet to a raw Comparator, so standard sorting of
 * buddy entries can use that set's ordering.
 */
package com.xiaomi.channel.caches;

import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.Comparator;

class BuddyEntryComparator implements Comparator {

    final BuddyCache.SortedBuddyEntrySet entrySet;

    BuddyEntryComparator(BuddyCache.SortedBuddyEntrySet entrySet) {
        this.entrySet = entrySet;
    }

    public int compareEntries(BuddyEntry entry1, BuddyEntry entry2) {
        return entrySet.compare(entry1, entry2);
    }

    @Override
    public int compare(Object one, Object another) {
        // Any argument that is not a BuddyEntry throws ClassCastException here.
        return compareEntries((BuddyEntry) one, (BuddyEntry) another);
    }
}
