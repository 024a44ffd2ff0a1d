/*
 * Declares 28 int constants with the upper 16 bits 0x7f07 and low 16 bits equal to each name's hex
 * suffix, covering 0x0000 to 0x001B with no gaps. They are compile-time constants that callers
 * read by name and javac inlines, so a new value needs dependent classes recompiled.
 */
package com.xiaomi.channel.resources;

/**
 * Resource id constants.
 */
public final class DimenIds {
    public static final int DIMEN_000D = 0x7f07000d;
    public static final int DIMEN_000E = 0x7f07000e;
    public static final int DIMEN_0005 = 0x7f070005;
    public static final int DIMEN_0006 = 0x7f070006;
    /**
     * 0x001B (27) is the highest suffix, and because all 28 values from 0x0000 up are present,
     * value minus DIMEN_0000 always falls in 0 to 27.
     */
    public static final int DIMEN_001B = 0x7f07001b;
    public static final int DIMEN_0012 = 0x7f070012;
    public static final int DIMEN_0008 = 0x7f070008;
    public static final int DIMEN_0014 = 0x7f070014;
    public static final int DIMEN_000A = 0x7f07000a;
    public static final int DIMEN_001A = 0x7f07001a;
    public static final int DIMEN_000F = 0x7f07000f;
    public static final int DIMEN_0015 = 0x7f070015;
    public static final int DIMEN_0004 = 0x7f070004;
    public static final int DIMEN_0018 = 0x7f070018;
    public static final int DIMEN_0001 = 0x7f070001;
    public static final int DIMEN_000C = 0x7f07000c;
    public static final int DIMEN_0013 = 0x7f070013;
    /**
     * DIMEN_0000 is the base 0x7f070000; every other constant here is this base plus its suffix,
     * for example DIMEN_0010 is 0x7f070000 + 16.
     */
    public static final int DIMEN_0000 = 0x7f070000;
    public static final int DIMEN_0011 = 0x7f070011;
    public static final int DIMEN_0010 = 0x7f070010;
    public static final int DIMEN_0002 = 0x7f070002;
    public static final int DIMEN_0016 = 0x7f070016;
    public static final int DIMEN_0007 = 0x7f070007;
    public static final int DIMEN_000B = 0x7f07000b;
    public static final int DIMEN_0009 = 0x7f070009;
    public static final int DIMEN_0017 = 0x7f070017;
    public static final int DIMEN_0003 = 0x7f070003;
    public static final int DIMEN_0019 = 0x7f070019;
}
