/*
 * Checks the conversion of Chinese names into pinyin tokens and the splitting of a typed query
 * into pinyin syllables. The first test reads the tokens of a mixed name. It then builds sort keys
 * by joining each token's target and lowercasing, showing that Chinese and Latin names sort
 * together. The second test checks PinyinUtils.getPinyinLists for the different ways to split a
 * query and for a character with two readings.
 */
package com.xiaomi.channel.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HanziToPinyinTest {

    /**
     * Joins the targets of all tokens in order and lowercases them, so "张三" gives "ZHANG" + "SAN"
     * → "zhangsan", and "Bob" gives "bob".
     */
    private static String sortKey(String name) {
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(name)) {
            sb.append(token.target);
        }
        return sb.toString().toLowerCase();
    }

    @Test
    public void splitsNamesIntoPinyinAndLatinTokens() {
        // Each Han character becomes its own PINYIN token with an uppercase target, while a run of
        // Latin letters stays one LATIN token that keeps its case.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyinICS.getInstance().get("张三Tom");
        assertEquals(3, tokens.size());
        assertEquals(HanziToPinyin.Token.PINYIN, tokens.get(0).type);
        assertEquals("张", tokens.get(0).source);
        assertEquals("ZHANG", tokens.get(0).target);
        assertEquals("SAN", tokens.get(1).target);
        assertEquals(HanziToPinyin.Token.LATIN, tokens.get(2).type);
        assertEquals("Tom", tokens.get(2).target);
        // A character that is neither Han nor Latin comes back as a single UNKNOWN token.
        assertEquals(HanziToPinyin.Token.UNKNOWN, HanziToPinyin.getInstance().get("★").get(0).type);

        // names sort by their pinyin, mixed with latin names
        List<String> keys = new ArrayList<String>();
        for (String name : new String[] { "张三", "Bob", "安娜", "北京" }) {
            keys.add(sortKey(name));
        }
        Collections.sort(keys);
        // The keys sort as plain strings: "anna" < "beijing" < "bob" < "zhangsan", so "北京" falls
        // between two Latin-derived keys.
        assertEquals(Arrays.asList("anna", "beijing", "bob", "zhangsan"), keys);
    }

    @Test
    public void readsAQueryAsEverySyllableSplit() {
        // Every split of "zhs" into initials is returned, so both "zh" + "s" and "z" + "h" + "s"
        // are in the list.
        ArrayList<ArrayList<String>> lists = PinyinUtils.getPinyinLists("zhs");
        assertTrue(lists.contains(new ArrayList<String>(Arrays.asList("zh", "s"))));
        assertTrue(lists.contains(new ArrayList<String>(Arrays.asList("z", "h", "s"))));
        // a character with two readings gives both
        ArrayList<ArrayList<String>> readings = PinyinUtils.getPinyinLists("长");
        assertTrue(readings.contains(new ArrayList<String>(Arrays.asList("chang"))));
        assertTrue(readings.contains(new ArrayList<String>(Arrays.asList("zhang"))));
        // "i" begins no syllable, so "ib" cannot be read as pinyin
        assertTrue(PinyinUtils.getPinyinLists("ib").isEmpty());
    }
}
