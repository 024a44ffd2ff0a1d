/*
 * Maps each layoutId field name to the same number written in hexadecimal: the decimal digits in
 * the name equal the literal, so 2131492864 in a name is 0x7F0C0000 (127 × 2^24 + 12 × 2^16). The
 * forty fields are static final compile-time constants, with no methods or state.
 */
package com.xiaomi.channel.resources;

public final class LayoutIds2 {
    /**
     * Declaration order is not numeric, and the low 16 bits range from 0x0000 to 0x0027. The name
     * 2131492896 here is 0x7F0C0020, which is 32 above the base. A new field keeps this pattern
     * only if the decimal in its name equals its literal.
     */
    public static final int layoutId2131492896 = 0x7f0c0020;
    public static final int layoutId2131492874 = 0x7f0c000a;
    public static final int layoutId2131492864 = 0x7f0c0000;
    public static final int layoutId2131492894 = 0x7f0c001e;
    public static final int layoutId2131492903 = 0x7f0c0027;
    public static final int layoutId2131492873 = 0x7f0c0009;
    public static final int layoutId2131492883 = 0x7f0c0013;
    public static final int layoutId2131492898 = 0x7f0c0022;
    public static final int layoutId2131492876 = 0x7f0c000c;
    public static final int layoutId2131492880 = 0x7f0c0010;
    public static final int layoutId2131492885 = 0x7f0c0015;
    public static final int layoutId2131492867 = 0x7f0c0003;
    public static final int layoutId2131492884 = 0x7f0c0014;
    public static final int layoutId2131492877 = 0x7f0c000d;
    public static final int layoutId2131492900 = 0x7f0c0024;
    public static final int layoutId2131492866 = 0x7f0c0002;
    public static final int layoutId2131492868 = 0x7f0c0004;
    public static final int layoutId2131492878 = 0x7f0c000e;
    public static final int layoutId2131492865 = 0x7f0c0001;
    public static final int layoutId2131492888 = 0x7f0c0018;
    public static final int layoutId2131492882 = 0x7f0c0012;
    public static final int layoutId2131492892 = 0x7f0c001c;
    public static final int layoutId2131492887 = 0x7f0c0017;
    public static final int layoutId2131492881 = 0x7f0c0011;
    public static final int layoutId2131492869 = 0x7f0c0005;
    public static final int layoutId2131492902 = 0x7f0c0026;
    public static final int layoutId2131492893 = 0x7f0c001d;
    public static final int layoutId2131492901 = 0x7f0c0025;
    public static final int layoutId2131492889 = 0x7f0c0019;
    public static final int layoutId2131492870 = 0x7f0c0006;
    public static final int layoutId2131492897 = 0x7f0c0021;
    public static final int layoutId2131492875 = 0x7f0c000b;
    public static final int layoutId2131492872 = 0x7f0c0008;
    public static final int layoutId2131492899 = 0x7f0c0023;
    public static final int layoutId2131492895 = 0x7f0c001f;
    public static final int layoutId2131492879 = 0x7f0c000f;
    public static final int layoutId2131492890 = 0x7f0c001a;
    public static final int layoutId2131492871 = 0x7f0c0007;
    public static final int layoutId2131492891 = 0x7f0c001b;
    public static final int layoutId2131492886 = 0x7f0c0016;
}
