/*
 * Declares 24 int constants whose upper 16 bits are 0x7f01 and whose low 16 bits repeat the hex
 * suffix of each name, with no gaps from 0x0000 to 0x0017. Each is a compile-time constant, so
 * javac copies the literal into any class that uses it, and a changed value only reaches callers
 * after they are recompiled.
 */
package com.xiaomi.channel.resources;

/**
 * Resource id constants.
 */
public final class AttrIds {
    public static final int ATTR_000E = 0x7f01000e;
    public static final int ATTR_0001 = 0x7f010001;
    public static final int ATTR_0014 = 0x7f010014;
    /**
     * ATTR_0000 equals the shared 0x7f010000 base, so subtracting it from any constant here leaves
     * the suffix; ATTR_0017 minus ATTR_0000 is 23.
     */
    public static final int ATTR_0000 = 0x7f010000;
    public static final int ATTR_0010 = 0x7f010010;
    public static final int ATTR_0015 = 0x7f010015;
    public static final int ATTR_000B = 0x7f01000b;
    public static final int ATTR_0009 = 0x7f010009;
    public static final int ATTR_000D = 0x7f01000d;
    public static final int ATTR_0006 = 0x7f010006;
    public static final int ATTR_0013 = 0x7f010013;
    public static final int ATTR_000F = 0x7f01000f;
    public static final int ATTR_000C = 0x7f01000c;
    public static final int ATTR_0005 = 0x7f010005;
    public static final int ATTR_0008 = 0x7f010008;
    public static final int ATTR_0002 = 0x7f010002;
    public static final int ATTR_0003 = 0x7f010003;
    public static final int ATTR_0011 = 0x7f010011;
    public static final int ATTR_0007 = 0x7f010007;
    public static final int ATTR_0012 = 0x7f010012;
    public static final int ATTR_0004 = 0x7f010004;
    public static final int ATTR_0016 = 0x7f010016;
    public static final int ATTR_0017 = 0x7f010017;
    public static final int ATTR_000A = 0x7f01000a;
}
