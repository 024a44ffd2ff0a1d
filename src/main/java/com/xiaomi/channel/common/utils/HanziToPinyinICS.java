/*
 * Holds its own single instance, separate from the one HanziToPinyin.getInstance returns; it
 * overrides nothing, so it splits names exactly as its parent.
 */
package com.xiaomi.channel.common.utils;

/**
 * The converter used from Android 4.0 (ICS) on; it splits names by the same rules as
 * HanziToPinyin.
 */
public class HanziToPinyinICS extends HanziToPinyin {
    private static HanziToPinyinICS sInstance;

    private HanziToPinyinICS() {
        super();
    }

    public static synchronized HanziToPinyinICS getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyinICS();
        }
        return sInstance;
    }
}
