/*
 * Holds eight int constants under numbered names. Each one is a compile-time constant, so javac
 * copies its value into every class that reads it.
 */
package com.xiaomi.channel.common.audio;

public final class ColorIds
{
    public static final int COLOR_RES_1 = 2131099651;
    public static final int COLOR_RES_2 = 2131099650;
    public static final int COLOR_RES_3 = 2131099664;
    public static final int COLOR_RES_4 = 2131099657;
    public static final int COLOR_RES_5 = 2131099649;
    public static final int COLOR_RES_6 = 2131099661;
    public static final int COLOR_RES_7 = 2131099663;
    public static final int COLOR_RES_8 = 2131099648;
}
