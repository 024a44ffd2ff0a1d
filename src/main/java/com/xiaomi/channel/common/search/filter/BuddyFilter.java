/*
 * Fills a result list with the source entries whose cached search matcher accepts the lower-cased
 * keyword, keeping source order. Matchers are looked up by buddyKey in the caller's map, so an
 * entry without a cached matcher never matches.
 */
package com.xiaomi.channel.common.search.filter;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyMatcher;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class BuddyFilter {
    public static void filterBuddies(ArrayList<BuddyEntry> result, Map<String, BuddyMatcher> keyCache, String keyword, ArrayList<BuddyEntry> source) {
        CommonUtils.assertTrue(result != null && source != null);
        // Result is cleared before the scan, so passing the source list itself as result would
        // empty it and match nothing.
        result.clear();
        String keyword2 = keyword.toLowerCase();
        Iterator<BuddyEntry> it = source.iterator();
        while(true) {
            if(!it.hasNext()) {
                return;
            }
            BuddyEntry entry = it.next();
            BuddyMatcher matcher = keyCache.get(entry.buddyKey);
            if(matcher != null && matcher.matches(keyword2)) {
                result.add(entry);
            }
        }
    }
}
