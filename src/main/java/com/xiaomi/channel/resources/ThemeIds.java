/*
 * Declares nine int constants sharing the upper half 0x7f04, with suffixes between 0x0000 and
 * 0x001A and gaps between them.
 */
package com.xiaomi.channel.resources;

/**
 * Resource id constants.
 */
public final class ThemeIds {
    public static final int THEME_0010 = 0x7f040010;
    public static final int THEME_0011 = 0x7f040011;
    public static final int THEME_000E = 0x7f04000e;
    public static final int THEME_000F = 0x7f04000f;
    public static final int THEME_0000 = 0x7f040000;
    public static final int THEME_000D = 0x7f04000d;
    public static final int THEME_0006 = 0x7f040006;
    public static final int THEME_001A = 0x7f04001a;
    public static final int THEME_0019 = 0x7f040019;
}
