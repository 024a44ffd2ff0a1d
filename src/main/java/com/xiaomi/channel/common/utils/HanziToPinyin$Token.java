package com.xiaomi.channel.common.utils;

/**
 * One piece of a name split by HanziToPinyin: a run of latin text, one Chinese character with its
 * pinyin, or one other character.
 */
public class HanziToPinyin$Token {
    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    /**
     * LATIN, PINYIN or UNKNOWN.
     */
    public int type;
    /**
     * The text as it stands in the name.
     */
    public String source;
    /**
     * The upper-case pinyin for a PINYIN token; the source itself for the others.
     */
    public String target;

    public HanziToPinyin$Token() {
    }

    public HanziToPinyin$Token(int type, String source, String target) {
        this.type = type;
        this.source = source;
        this.target = target;
    }
}
