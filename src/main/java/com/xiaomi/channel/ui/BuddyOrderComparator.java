/*
 * Orders buddy entries by the rank that the cursor's typeOrder table gives each entry's buddyType.
 * A lower rank sorts first, and equal ranks compare as 0.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.Comparator;

class BuddyOrderComparator implements Comparator {
    final BuddyListCursor cursor;

    BuddyOrderComparator(BuddyListCursor cursor) {
        this.cursor = cursor;
    }

    public int compareByOrder(BuddyEntry entry1, BuddyEntry entry2) {
        // Both types must be present in typeOrder. A missing type gives null, and intValue then
        // throws a NullPointerException.
        Integer order1 = cursor.typeOrder
                .get(entry1.buddyType);
        Integer order2 = cursor.typeOrder
                .get(entry2.buddyType);
        return order1.intValue() > order2.intValue() ? 1
                : order1.intValue() < order2.intValue() ? -1 : 0;
    }

    @Override
    public int compare(Object entry1, Object entry2) {
        return compareByOrder((BuddyEntry) entry1, (BuddyEntry) entry2);
    }
}
