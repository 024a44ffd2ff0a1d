package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.sync.BigGroupApi;

import java.util.Comparator;

/**
 * Sorts by descending buddyType, then by ascending numeric account id once the suffix is stripped.
 */
class BuddyEntryComparator implements Comparator {
    final BigGroupListActivity activity;

    BuddyEntryComparator(BigGroupListActivity bigGroupListActivity) {
        this.activity = bigGroupListActivity;
    }

    public int compareEntries(BuddyEntry buddyEntry, BuddyEntry buddyEntry2) {
        if (buddyEntry.buddyType < buddyEntry2.buddyType) {
            return 1;
        }
        if (buddyEntry.buddyType > buddyEntry2.buddyType) {
            return -1;
        }
        // Throws NumberFormatException when an account id is not numeric after stripping.
        long parseLong = Long.parseLong(BigGroupApi.stripMucSuffix(buddyEntry.accountId));
        long parseLong2 = Long.parseLong(BigGroupApi.stripMucSuffix(buddyEntry2.accountId));
        if (parseLong < parseLong2) {
            return -1;
        }
        return parseLong > parseLong2 ? 1 : 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareEntries((BuddyEntry) first, (BuddyEntry) second);
    }
}
