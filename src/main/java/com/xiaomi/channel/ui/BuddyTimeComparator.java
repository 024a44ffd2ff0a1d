/*
 * Orders buddy entries by relationTimestamp, newest first. A larger timestamp compares as smaller,
 * so 200 sorts before 100, and equal timestamps compare as 0.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.Comparator;

class BuddyTimeComparator implements Comparator {
    final BuddyListCursor cursor;

    BuddyTimeComparator(BuddyListCursor cursor) {
        this.cursor = cursor;
    }

    public int compareByTime(BuddyEntry entry1, BuddyEntry entry2) {
        if (entry1.relationTimestamp > entry2.relationTimestamp) {
            return -1;
        } else if (entry1.relationTimestamp < entry2.relationTimestamp) {
            return 1;
        }

        return 0;
    }

    @Override
    public int compare(Object entry1, Object entry2) {
        return compareByTime((BuddyEntry) entry1, (BuddyEntry) entry2);
    }
}
