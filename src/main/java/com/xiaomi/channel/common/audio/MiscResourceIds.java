/*
 * Maps forty numbered names to fixed int literals and contains no other code. Every field is a
 * compile-time constant, so callers reading a field get the value inlined by javac rather than
 * loading this class.
 */
package com.xiaomi.channel.common.audio;

public final class MiscResourceIds
{
    /**
     * Fields are declared in string order of their names (1, 10 to 19, 2, 20 to 29, and so on),
     * not by value or by numeric suffix. For example, MISC_RES_3 holds the smallest value here,
     * 2131492864.
     */
    public static final int MISC_RES_1 = 2131492896;
    public static final int MISC_RES_10 = 2131492880;
    public static final int MISC_RES_11 = 2131492885;
    public static final int MISC_RES_12 = 2131492867;
    public static final int MISC_RES_13 = 2131492884;
    public static final int MISC_RES_14 = 2131492877;
    public static final int MISC_RES_15 = 2131492900;
    public static final int MISC_RES_16 = 2131492866;
    public static final int MISC_RES_17 = 2131492868;
    public static final int MISC_RES_18 = 2131492878;
    public static final int MISC_RES_19 = 2131492865;
    public static final int MISC_RES_2 = 2131492874;
    public static final int MISC_RES_20 = 2131492888;
    public static final int MISC_RES_21 = 2131492882;
    public static final int MISC_RES_22 = 2131492892;
    public static final int MISC_RES_23 = 2131492887;
    public static final int MISC_RES_24 = 2131492881;
    public static final int MISC_RES_25 = 2131492869;
    public static final int MISC_RES_26 = 2131492902;
    public static final int MISC_RES_27 = 2131492893;
    public static final int MISC_RES_28 = 2131492901;
    public static final int MISC_RES_29 = 2131492889;
    /**
     * Because these values are inlined, editing any literal here has no effect on callers that are
     * already compiled until they are rebuilt.
     */
    public static final int MISC_RES_3 = 2131492864;
    public static final int MISC_RES_30 = 2131492870;
    public static final int MISC_RES_31 = 2131492897;
    public static final int MISC_RES_32 = 2131492875;
    public static final int MISC_RES_33 = 2131492872;
    public static final int MISC_RES_34 = 2131492899;
    public static final int MISC_RES_35 = 2131492895;
    public static final int MISC_RES_36 = 2131492879;
    public static final int MISC_RES_37 = 2131492890;
    public static final int MISC_RES_38 = 2131492871;
    public static final int MISC_RES_39 = 2131492891;
    public static final int MISC_RES_4 = 2131492894;
    public static final int MISC_RES_40 = 2131492886;
    public static final int MISC_RES_5 = 2131492903;
    public static final int MISC_RES_6 = 2131492873;
    public static final int MISC_RES_7 = 2131492883;
    public static final int MISC_RES_8 = 2131492898;
    public static final int MISC_RES_9 = 2131492876;

}
