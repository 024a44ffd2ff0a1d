/*
 * Holds nine fixed integer identifiers under numbered names whose numbers do not follow the order
 * of the values; as compile-time constants they are inlined into callers.
 */
package com.xiaomi.channel.common.audio;

public final class AudioLayoutIds {
    public static final int LAYOUT_RES_1= 0x7f040010;
    public static final int LAYOUT_RES_2= 0x7f040011;
    public static final int LAYOUT_RES_3= 0x7f04000e;
    public static final int LAYOUT_RES_4= 0x7f04000f;
    public static final int LAYOUT_RES_5= 0x7f040000;
    public static final int LAYOUT_RES_6= 0x7f04000d;
    public static final int LAYOUT_RES_7= 0x7f040006;
    public static final int LAYOUT_RES_8= 0x7f04001a;
    public static final int LAYOUT_RES_9= 0x7f040019;
}
