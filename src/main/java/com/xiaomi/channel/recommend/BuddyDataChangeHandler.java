/*
 * Buddy-cache listener that prunes the recommendation list. On any change it scans every
 * recommended entry, whatever change type or accounts were reported, and removes those whose uuid
 * now maps to a cached buddy of type 1, 17 or 12. If anything was removed, it asks the manager to
 * reload that many entries.
 */
package com.xiaomi.channel.recommend;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;

import java.util.ArrayList;
import java.util.HashSet;

class BuddyDataChangeHandler implements BuddyCache.BuddyDataChangeListener {
    final RecommendManager mger;

    BuddyDataChangeHandler(RecommendManager mger) {
        this.mger = mger;
    }

    @Override
    public void onBuddyDataChanged(int changeType, HashSet<String> changedAccounts) {
        if (mger.recommendedList != null && !mger.recommendedList.isEmpty()) {
            // Locks the same list object that RecommendLoadTask and removeRecommendation lock
            // while changing it; the emptiness check above runs before the lock is taken.
            synchronized (mger.recommendedList) {
                ArrayList<RecommendedMayKnowUserEntry> toRemove = new ArrayList<RecommendedMayKnowUserEntry>();
                for (RecommendedMayKnowUserEntry entry : mger.recommendedList) {
                    if (BuddyCache.containsAccount(JIDUtils.toXiaomiJid(entry.uuid))) {
                        BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(entry.uuid), mger.context);
                        // drop recommendations for users that became buddies of these types
                        if (buddy.buddyType == 1 || buddy.buddyType == 17 || buddy.buddyType == 12) {
                            toRemove.add(entry);
                        }
                    }
                }
                if (!toRemove.isEmpty()) {
                    mger.recommendedList.removeAll(toRemove);
                    mger.reload(toRemove.size());
                }
            }
        }
    }
}
