/*
 * Holds twenty-eight fixed integer identifiers under numbered names. The list begins with RES_27
 * and RES_28, and elsewhere too the numbers in the names do not follow the order of the values. As
 * public static final int constants they are inlined into every class that reads them, so changing
 * a value means recompiling those callers.
 */
package com.xiaomi.channel.common.audio;

public final class AudioResourceIds {
    public static final int RES_27=0x7f07000d;
    public static final int RES_28=0x7f07000e;
    public static final int RES_1=0x7f070005;
    public static final int RES_2=0x7f070006;
    public static final int RES_3=0x7f07001b;
    public static final int RES_4=0x7f070012;
    public static final int RES_5=0x7f070008;
    public static final int RES_6=0x7f070014;
    public static final int RES_7=0x7f07000a;
    public static final int RES_8=0x7f07001a;
    public static final int RES_9=0x7f07000f;
    public static final int RES_10=0x7f070015;
    public static final int RES_11=0x7f070004;
    public static final int RES_12=0x7f070018;
    public static final int RES_13=0x7f070001;
    public static final int RES_14=0x7f07000c;
    public static final int RES_15=0x7f070013;
    public static final int RES_16=0x7f070000;
    public static final int RES_17=0x7f070011;
    public static final int RES_18=0x7f070010;
    public static final int RES_19=0x7f070002;
    public static final int RES_20=0x7f070016;
    public static final int RES_21=0x7f070007;
    public static final int RES_22=0x7f07000b;
    public static final int RES_23=0x7f070009;
    public static final int RES_24=0x7f070017;
    public static final int RES_25=0x7f070003;
    public static final int RES_26=0x7f070019;
}
