/*
 * Breaks a string into an ordered list of tokens, keeping runs of ASCII letters, digits and spaces
 * together while every other character becomes its own token. get walks the string once. It
 * buffers the current ASCII run and flushes it when a non-ASCII character or the end of the string
 * arrives. For each non-ASCII character it asks getReadings, which uses the one pinyin4j format
 * set up in the constructor. A single instance is shared through getInstance.
 */
package com.xiaomi.channel.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a name into tokens for sorting and searching: each run of latin letters, digits and
 * spaces is one LATIN token, each Chinese character a PINYIN token carrying its pinyin (the first
 * reading of a character with several), and any other character an UNKNOWN token. The pinyin
 * comes from pinyin4j.
 */
public class HanziToPinyin {
    /**
     * Created by the first getInstance call and kept from then on.
     */
    private static HanziToPinyin sInstance;

    private final HanyuPinyinOutputFormat format;

    protected HanziToPinyin() {
        // Upper case, no tone numbers and "v" for ü, so every reading is made of plain ASCII
        // letters.
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * All readings of the character, upper case without tones; null when it is not a Chinese
     * character that pinyin4j knows.
     */
    String[] getReadings(char c) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            MyLog.error(e);
            return null;
        }
    }

    private static boolean isLatin(char c) {
        // Only ASCII counts, so full-width and accented letters go on to getReadings and, having
        // no reading, become UNKNOWN tokens.
        return c < 0x80 && (Character.isLetterOrDigit(c) || c == ' ');
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Null gives an empty list, as an empty string does.
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (isLatin(c)) {
                latin.append(c);
                continue;
            }
            // A non-ASCII character ends the run, so the run is emitted first to keep tokens in
            // input order. For "Li明 A", "Li" goes out when 明 arrives, then PINYIN 明/MING, and " A"
            // is flushed after the loop.
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            String[] readings = getReadings(c);
            if (readings != null && readings.length > 0) {
                // Only the first reading is kept, so a character with several readings always
                // sorts by that one.
                tokens.add(new Token(Token.PINYIN, source, readings[0]));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        // A run that reaches the end of the input has no following character to flush it.
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    /**
     * One piece of a name split by HanziToPinyin: a run of latin text, one Chinese character with its
     * pinyin, or one other character.
     */
    public static class Token {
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

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
