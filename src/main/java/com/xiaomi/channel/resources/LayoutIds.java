/*
 * Declares 64 int constants with upper 16 bits 0x7f0a and low 16 bits equal to each name's hex
 * suffix, covering every value from 0x0000 to 0x003F with no gaps. Callers use them by name as
 * compile-time constants that javac inlines, so changing one requires recompiling the classes that
 * read it.
 */
package com.xiaomi.channel.resources;

/**
 * Resource id constants.
 */
public final class LayoutIds {
    /**
     * The upper half 0x7f0a is the largest among the id classes shown, so every constant here
     * compares greater than any StringIds value, whose upper half is 0x7f09.
     */
    public static final int LAYOUT_0016 = 0x7f0a0016;
    public static final int LAYOUT_001D = 0x7f0a001d;
    public static final int LAYOUT_002D = 0x7f0a002d;
    public static final int LAYOUT_0011 = 0x7f0a0011;
    public static final int LAYOUT_001B = 0x7f0a001b;
    public static final int LAYOUT_0019 = 0x7f0a0019;
    public static final int LAYOUT_002C = 0x7f0a002c;
    public static final int LAYOUT_0001 = 0x7f0a0001;
    public static final int LAYOUT_0028 = 0x7f0a0028;
    public static final int LAYOUT_0002 = 0x7f0a0002;
    /**
     * LAYOUT_003F is the highest value; LAYOUT_003F - LAYOUT_0000 is 63, so the offset of any
     * constant here fits a 64-slot array or a 6-bit field.
     */
    public static final int LAYOUT_003F = 0x7f0a003f;
    public static final int LAYOUT_0025 = 0x7f0a0025;
    public static final int LAYOUT_0023 = 0x7f0a0023;
    public static final int LAYOUT_0012 = 0x7f0a0012;
    public static final int LAYOUT_0010 = 0x7f0a0010;
    public static final int LAYOUT_0017 = 0x7f0a0017;
    public static final int LAYOUT_000A = 0x7f0a000a;
    public static final int LAYOUT_003E = 0x7f0a003e;
    public static final int LAYOUT_0006 = 0x7f0a0006;
    public static final int LAYOUT_0021 = 0x7f0a0021;
    public static final int LAYOUT_0024 = 0x7f0a0024;
    public static final int LAYOUT_0031 = 0x7f0a0031;
    public static final int LAYOUT_0020 = 0x7f0a0020;
    public static final int LAYOUT_000D = 0x7f0a000d;
    public static final int LAYOUT_001F = 0x7f0a001f;
    public static final int LAYOUT_002E = 0x7f0a002e;
    public static final int LAYOUT_000B = 0x7f0a000b;
    public static final int LAYOUT_0014 = 0x7f0a0014;
    public static final int LAYOUT_000C = 0x7f0a000c;
    public static final int LAYOUT_0004 = 0x7f0a0004;
    public static final int LAYOUT_0030 = 0x7f0a0030;
    public static final int LAYOUT_0015 = 0x7f0a0015;
    public static final int LAYOUT_003C = 0x7f0a003c;
    public static final int LAYOUT_002F = 0x7f0a002f;
    public static final int LAYOUT_0009 = 0x7f0a0009;
    public static final int LAYOUT_002B = 0x7f0a002b;
    public static final int LAYOUT_0007 = 0x7f0a0007;
    public static final int LAYOUT_0027 = 0x7f0a0027;
    public static final int LAYOUT_001E = 0x7f0a001e;
    public static final int LAYOUT_0022 = 0x7f0a0022;
    public static final int LAYOUT_0005 = 0x7f0a0005;
    public static final int LAYOUT_0003 = 0x7f0a0003;
    public static final int LAYOUT_0008 = 0x7f0a0008;
    public static final int LAYOUT_0034 = 0x7f0a0034;
    public static final int LAYOUT_0033 = 0x7f0a0033;
    public static final int LAYOUT_0032 = 0x7f0a0032;
    public static final int LAYOUT_002A = 0x7f0a002a;
    public static final int LAYOUT_001A = 0x7f0a001a;
    /**
     * LAYOUT_0000 equals the 0x7f0a0000 base; because the run is complete, value - LAYOUT_0000 is
     * a valid index from 0 to 63 for each constant.
     */
    public static final int LAYOUT_0000 = 0x7f0a0000;
    public static final int LAYOUT_0018 = 0x7f0a0018;
    public static final int LAYOUT_000F = 0x7f0a000f;
    public static final int LAYOUT_003B = 0x7f0a003b;
    public static final int LAYOUT_0035 = 0x7f0a0035;
    public static final int LAYOUT_001C = 0x7f0a001c;
    public static final int LAYOUT_0036 = 0x7f0a0036;
    public static final int LAYOUT_0037 = 0x7f0a0037;
    public static final int LAYOUT_0038 = 0x7f0a0038;
    public static final int LAYOUT_003D = 0x7f0a003d;
    public static final int LAYOUT_0039 = 0x7f0a0039;
    public static final int LAYOUT_003A = 0x7f0a003a;
    public static final int LAYOUT_000E = 0x7f0a000e;
    public static final int LAYOUT_0026 = 0x7f0a0026;
    public static final int LAYOUT_0029 = 0x7f0a0029;
    /**
     * The final declared constant, 0x0013, falls in the middle of the range, as declaration order
     * is unrelated to value order.
     */
    public static final int LAYOUT_0013 = 0x7f0a0013;
}
