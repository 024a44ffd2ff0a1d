/*
 * Checks that BuddyMatcher matches typed queries against a name's pinyin syllables and against
 * other readings of a typed character. The test fills the matcher's public lists directly for a
 * single two-syllable name.
 */
package com.xiaomi.channel.common.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuddyMatcherTest {

    @Test
    public void matchesInitialsSyllablesAndOtherReadings() {
        BuddyMatcher matcher = new BuddyMatcher();
        matcher.exactNames.add("张常");
        matcher.prefixes.add("张常");
        matcher.pinyinGroups.add(new ArrayList<String>(Arrays.asList("zhang", "chang")));

        assertTrue(matcher.matches("zc"));
        assertTrue(matcher.matches("zhangc"));
        assertTrue(matcher.matches("zhch"));
        // the query 长 also reads zhang, which begins the first syllable
        assertTrue(matcher.matches("长"));
        // A query must start at the first syllable and each later letter must continue in order,
        // so zs and chang alone do not match.
        assertFalse(matcher.matches("zs"));
        assertFalse(matcher.matches("chang"));
    }
}
