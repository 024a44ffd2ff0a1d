/*
 * Turns a search query into every list of pinyin syllables it could stand for. init builds the
 * shared static set once: every prefix of every reading that HanziToPinyin gives for the
 * characters from FIRST_HANZI to LAST_HANZI. getPinyinLists calls init first, then walks the
 * query. It cuts each latin run with splitLatin against that set and expands every other character
 * into its readings. It joins each step's choices onto the lists built so far with append. The set
 * is written once under the class lock and only read afterwards.
 */
package com.xiaomi.channel.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Reads a search query as pinyin syllables, so that it can be matched syllable by syllable
 * against the pinyin of a name (see BuddyMatcher).
 */
public class PinyinUtils {
    private static final char FIRST_HANZI = '\u4e00';
    private static final char LAST_HANZI = '\u9fa5';

    /**
     * Every prefix of every pinyin syllable, lower case; filled by init.
     */
    private static HashSet<String> sSyllablePrefixes;

    /**
     * Collects the syllables of all common Chinese characters. Runs once; later calls return at
     * once.
     */
    public static synchronized void init() {
        // A non-null set means an earlier call finished, because the field is assigned only once
        // the set is full.
        if (sSyllablePrefixes != null) {
            return;
        }
        // The set is filled in a local and stored in the field at the end, so sSyllablePrefixes
        // never points to a half-filled set.
        HashSet<String> prefixes = new HashSet<String>();
        HanziToPinyin converter = HanziToPinyin.getInstance();
        for (char c = FIRST_HANZI; c <= LAST_HANZI; c++) {
            String[] readings = converter.getReadings(c);
            if (readings == null) {
                continue;
            }
            for (String reading : readings) {
                String syllable = reading.toLowerCase(Locale.US);
                // Adds every prefix, so a reading such as "zhang" adds z, zh, zha, zhan and zhang.
                // This is what lets splitLatin accept a run of letters that stops in the middle of
                // a syllable.
                for (int i = 1; i <= syllable.length(); i++) {
                    prefixes.add(syllable.substring(0, i));
                }
            }
        }
        sSyllablePrefixes = prefixes;
    }

    /**
     * Every way to read the query as a list of syllables. A Chinese character gives each of its
     * readings; a run of latin letters is cut into pieces that each begin a pinyin syllable, in
     * every possible way ("zs" gives [z, s]; "zhs" gives [z, h, s] and [zh, s]); any other
     * character stands for itself. An empty query gives no lists.
     */
    public static ArrayList<ArrayList<String>> getPinyinLists(String query) {
        // splitLatin reads sSyllablePrefixes without checking it, so the set must exist before any
        // latin run is cut.
        init();
        ArrayList<ArrayList<String>> results = new ArrayList<ArrayList<String>>();
        // A null or empty query returns an empty list, not a list that holds one empty list.
        if (query == null || query.length() == 0) {
            return results;
        }
        // Seeds one empty list so the first append has a head to extend; with no head, every
        // product would stay empty.
        results.add(new ArrayList<String>());
        // Lower-casing lets capital letters join latin runs, and Locale.US keeps the mapping the
        // same whatever the device locale.
        String text = query.toLowerCase(Locale.US);
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c >= 'a' && c <= 'z') {
                // Scans to the end of the a-z run so the run is cut as a whole. A run such as
                // "zhs" can then yield "zh" as one piece, which letter-by-letter handling never
                // could.
                int end = i;
                while (end < text.length() && text.charAt(end) >= 'a' && text.charAt(end) <= 'z') {
                    end++;
                }
                // When a run has no valid cut, splitLatin returns no lists and the product empties
                // results. Every later append keeps it empty, so the whole query yields nothing.
                results = append(results, splitLatin(text.substring(i, end)));
                i = end;
                continue;
            }
            ArrayList<ArrayList<String>> choices = new ArrayList<ArrayList<String>>();
            String[] readings = HanziToPinyin.getInstance().getReadings(c);
            // A character with readings offers one single-syllable choice for each distinct
            // reading. A character with no readings offers only itself.
            if (readings != null && readings.length > 0) {
                HashSet<String> seen = new HashSet<String>();
                for (String reading : readings) {
                    String syllable = reading.toLowerCase(Locale.US);
                    // Readings that differ only in case, or that repeat, would otherwise produce
                    // duplicate result lists.
                    if (seen.add(syllable)) {
                        ArrayList<String> one = new ArrayList<String>();
                        one.add(syllable);
                        choices.add(one);
                    }
                }
            } else {
                ArrayList<String> one = new ArrayList<String>();
                one.add(String.valueOf(c));
                choices.add(one);
            }
            // Multiplies the lists so far by this character's choices: two lists and a character
            // with three readings give six lists.
            results = append(results, choices);
            i++;
        }
        return results;
    }

    /**
     * Every cut of letters into pieces that each begin a syllable; no cut when some letter can
     * begin none.
     */
    private static ArrayList<ArrayList<String>> splitLatin(String letters) {
        ArrayList<ArrayList<String>> splits = new ArrayList<ArrayList<String>>();
        // The empty remainder ends the recursion with one empty split, so the last head still
        // forms a complete list.
        if (letters.length() == 0) {
            splits.add(new ArrayList<String>());
            return splits;
        }
        for (int end = 1; end <= letters.length(); end++) {
            String head = letters.substring(0, end);
            // Stops at the first head that is not in the set, since the set holds every prefix of
            // every syllable and so no longer head can be in it either.
            if (!sSyllablePrefixes.contains(head)) {
                break;
            }
            // For "zs", head "z" pairs with splitLatin("s"), which is [[s]], giving [z, s]. The
            // next head, "zs", begins no syllable, so the loop stops.
            for (ArrayList<String> rest : splitLatin(letters.substring(end))) {
                ArrayList<String> split = new ArrayList<String>();
                split.add(head);
                split.addAll(rest);
                splits.add(split);
            }
        }
        return splits;
    }

    /**
     * Each list of heads followed by each list of tails.
     */
    private static ArrayList<ArrayList<String>> append(ArrayList<ArrayList<String>> heads,
            ArrayList<ArrayList<String>> tails) {
        ArrayList<ArrayList<String>> results = new ArrayList<ArrayList<String>>();
        for (ArrayList<String> head : heads) {
            for (ArrayList<String> tail : tails) {
                // Each result starts from a copy of its head, so one head can take several tails
                // without the result lists sharing storage.
                ArrayList<String> list = new ArrayList<String>(head);
                list.addAll(tail);
                results.add(list);
            }
        }
        return results;
    }
}
