/*
 * Orders buddy entries for the big group list: higher buddyType comes first, then account ids
 * ascend as numbers once BigGroupApi.stripMucSuffix has been applied.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.sync.BigGroupApi;

import java.util.Comparator;

class BuddyEntryComparator implements Comparator {
    final BigGroupListActivity activity;

    BuddyEntryComparator(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    public int compareEntries(BuddyEntry first, BuddyEntry second) {
        // Example: types 1 and 2 return 1, so the type-2 entry sorts ahead.
        if (first.buddyType < second.buddyType) {
            return 1;
        }
        if (first.buddyType > second.buddyType) {
            return -1;
        }
        // Each stripped account id must parse as a long, otherwise parseLong throws
        // NumberFormatException in the middle of the sort.
        long firstId = Long.parseLong(BigGroupApi.stripMucSuffix(first.accountId));
        long secondId = Long.parseLong(BigGroupApi.stripMucSuffix(second.accountId));
        if (firstId < secondId) {
            return -1;
        }
        return firstId > secondId ? 1 : 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareEntries((BuddyEntry) first, (BuddyEntry) second);
    }
}
