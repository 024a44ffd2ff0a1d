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
    private static HanziToPinyin sInstance;

    private final HanyuPinyinOutputFormat format;

    protected HanziToPinyin() {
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
        return c < 0x80 && (Character.isLetterOrDigit(c) || c == ' ');
    }

    public ArrayList<HanziToPinyin$Token> get(String input) {
        ArrayList<HanziToPinyin$Token> tokens = new ArrayList<HanziToPinyin$Token>();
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
            if (latin.length() > 0) {
                tokens.add(new HanziToPinyin$Token(HanziToPinyin$Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            String[] readings = getReadings(c);
            if (readings != null && readings.length > 0) {
                tokens.add(new HanziToPinyin$Token(HanziToPinyin$Token.PINYIN, source, readings[0]));
            } else {
                tokens.add(new HanziToPinyin$Token(HanziToPinyin$Token.UNKNOWN, source, source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new HanziToPinyin$Token(HanziToPinyin$Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
