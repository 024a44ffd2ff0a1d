/*
 * Decides whether a search query hits one buddy, using three collections the caller fills first:
 * exact names, prefixes and pinyin syllable groups. matches tries a substring test on the exact
 * names, then pinyin matching, then word-prefix matching, and returns at the first hit; an empty
 * or null query never matches.
 */
package com.xiaomi.channel.common.data;

import android.text.TextUtils;

import com.xiaomi.channel.common.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class BuddyMatcher {
    public HashSet<String> exactNames = new HashSet();
    public HashSet<String> prefixes = new HashSet();
    public ArrayList<ArrayList<String>> pinyinGroups = new ArrayList<ArrayList<String>>();

    /**
     * True when some stored string begins with text; an empty collection gives false.
     */
    private boolean anyStartsWith(String text, Collection<String> prefixs) {
        boolean startsWith = false;
        for (String prefix : prefixs) {
            if (prefix.startsWith(text)) {
                startsWith = true;
                break;
            }
        }

        return startsWith;
    }

    /**
     * Each query syllable must start the syllable at the same position, and the query cannot be
     * longer: [zh, s] matches [zhang, san] but not [san, zhang]; an empty pattern never matches.
     */
    private boolean matchesPinyin(ArrayList<String> pattern, ArrayList<String> text) {
        int ps = pattern.size();
        int ts = text.size();

        boolean match = false;
        if ((ps > 0) && (ps <= ts)) {
            match = true;
            for (int i = 0; i < ps; i++) {
                String p = (String) pattern.get(i);
                String t = (String) text.get(i);
                match = match & t.startsWith(p);
                if (!match)
                    break;
            }
        }


        return match;
    }

    public boolean matches(String query) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        for (String exactName : exactNames) {
            if (exactName.contains(query)) {
                return true;
            }
        }

        // Every list PinyinUtils returns for the query is tried against every group.
        for (ArrayList<String> queryCode : PinyinUtils.getPinyinLists(query)) {
            for (ArrayList<String> codes : pinyinGroups) {
                if (matchesPinyin(queryCode, codes)) {
                    return true;
                }
            }
        }

        // Every whitespace-separated word must be a prefix of some entry
        String[] exParams = query.split("\\s+");
        boolean allMatch = true;
        for (String param : exParams) {
            allMatch = allMatch & anyStartsWith(param, prefixes);
            if (!allMatch) {
                return false;
            }
        }

        return allMatch;
    }
}
