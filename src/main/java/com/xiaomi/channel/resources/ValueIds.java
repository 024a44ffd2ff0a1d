/*
 * Eight int constants whose names give each value in decimal and whose literals give it in hex,
 * for example 2131099648 is 0x7F060000 (127 × 2^24 + 6 × 2^16).
 */
package com.xiaomi.channel.resources;

public final class ValueIds {
    public static final int valueId2131099651 = 0x7f060003;
    public static final int valueId2131099650 = 0x7f060002;
    public static final int valueId2131099664 = 0x7f060010;
    public static final int valueId2131099657 = 0x7f060009;
    public static final int valueId2131099649 = 0x7f060001;
    public static final int valueId2131099661 = 0x7f06000d;
    public static final int valueId2131099663 = 0x7f06000f;
    public static final int valueId2131099648 = 0x7f060000;
}
