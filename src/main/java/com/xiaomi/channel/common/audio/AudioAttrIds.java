/*
 * Holds twenty-four fixed integer identifiers under numbered names. The numbers in the names do
 * not follow the order of the values, so a name's number says nothing about its value. As public
 * static final int constants they are inlined into any code that reads them, so changing a value
 * means recompiling those callers.
 */
package com.xiaomi.channel.common.audio;

public final class AudioAttrIds {
    public static final int ATTR_RES_1 = 0x7f01000e;
    public static final int ATTR_RES_2 = 0x7f010001;
    public static final int ATTR_RES_3 = 0x7f010014;
    public static final int ATTR_RES_4 = 0x7f010000;
    public static final int ATTR_RES_5 = 0x7f010010;
    public static final int ATTR_RES_6 = 0x7f010015;
    public static final int ATTR_RES_7 = 0x7f01000b;
    public static final int ATTR_RES_8 = 0x7f010009;
    public static final int ATTR_RES_9 = 0x7f01000d;
    public static final int ATTR_RES_10 = 0x7f010006;
    public static final int ATTR_RES_11 = 0x7f010013;
    public static final int ATTR_RES_12 = 0x7f01000f;
    public static final int ATTR_RES_13 = 0x7f01000c;
    public static final int ATTR_RES_14 = 0x7f010005;
    public static final int ATTR_RES_15 = 0x7f010008;
    public static final int ATTR_RES_16 = 0x7f010002;
    public static final int ATTR_RES_17 = 0x7f010003;
    public static final int ATTR_RES_18 = 0x7f010011;
    public static final int ATTR_RES_19 = 0x7f010007;
    public static final int ATTR_RES_20 = 0x7f010012;
    public static final int ATTR_RES_21 = 0x7f010004;
    public static final int ATTR_RES_22 = 0x7f010016;
    public static final int ATTR_RES_23 = 0x7f010017;
    public static final int ATTR_RES_24 = 0x7f01000a;

}
