/*
 * Declares 117 int constants with upper 16 bits 0x7f09 and low 16 bits equal to each name's hex
 * suffix. The suffixes run without gaps from 0x0000 to 0x0072 (115 values) and then only 0x007B
 * and 0x007E follow, so 0x0073 to 0x007A, 0x007C and 0x007D have no name. Each is a compile-time
 * constant read by name and inlined by javac, so a changed value reaches callers only after they
 * are recompiled.
 */
package com.xiaomi.channel.resources;

/**
 * Resource id constants.
 */
public final class StringIds {
    /**
     * Worked value: 0x7f09000b is 0x7f09 * 65536 + 11 = 2131296256 + 11 = 2131296267, a positive
     * int because the top byte 0x7f leaves the sign bit clear.
     */
    public static final int STRING_000B = 0x7f09000b;
    public static final int STRING_0035 = 0x7f090035;
    public static final int STRING_0058 = 0x7f090058;
    public static final int STRING_0038 = 0x7f090038;
    public static final int STRING_0057 = 0x7f090057;
    public static final int STRING_0056 = 0x7f090056;
    /**
     * STRING_007E is the highest suffix (126); a table indexed by the low 16 bits would need 127
     * slots though only 117 are named, the 10 missing being 0x73 to 0x7A, 0x7C and 0x7D.
     */
    public static final int STRING_007E = 0x7f09007e;
    public static final int STRING_0055 = 0x7f090055;
    public static final int STRING_0033 = 0x7f090033;
    public static final int STRING_001F = 0x7f09001f;
    public static final int STRING_0050 = 0x7f090050;
    public static final int STRING_004F = 0x7f09004f;
    public static final int STRING_000F = 0x7f09000f;
    public static final int STRING_0054 = 0x7f090054;
    public static final int STRING_0053 = 0x7f090053;
    public static final int STRING_0052 = 0x7f090052;
    public static final int STRING_0051 = 0x7f090051;
    public static final int STRING_000E = 0x7f09000e;
    public static final int STRING_005F = 0x7f09005f;
    public static final int STRING_0015 = 0x7f090015;
    public static final int STRING_0020 = 0x7f090020;
    public static final int STRING_0007 = 0x7f090007;
    public static final int STRING_002B = 0x7f09002b;
    public static final int STRING_004B = 0x7f09004b;
    public static final int STRING_004A = 0x7f09004a;
    public static final int STRING_004D = 0x7f09004d;
    /**
     * STRING_0000 equals the 0x7f090000 base, which is greater than every DrawableIds value and
     * less than every LayoutIds value, so values of these classes never coincide.
     */
    public static final int STRING_0000 = 0x7f090000;
    public static final int STRING_0069 = 0x7f090069;
    public static final int STRING_0013 = 0x7f090013;
    public static final int STRING_0060 = 0x7f090060;
    public static final int STRING_0025 = 0x7f090025;
    public static final int STRING_0028 = 0x7f090028;
    public static final int STRING_005A = 0x7f09005a;
    public static final int STRING_0063 = 0x7f090063;
    public static final int STRING_0034 = 0x7f090034;
    public static final int STRING_0059 = 0x7f090059;
    public static final int STRING_0016 = 0x7f090016;
    public static final int STRING_001C = 0x7f09001c;
    public static final int STRING_000C = 0x7f09000c;
    public static final int STRING_002E = 0x7f09002e;
    public static final int STRING_0036 = 0x7f090036;
    public static final int STRING_001A = 0x7f09001a;
    public static final int STRING_0009 = 0x7f090009;
    public static final int STRING_0014 = 0x7f090014;
    public static final int STRING_001D = 0x7f09001d;
    public static final int STRING_0037 = 0x7f090037;
    public static final int STRING_0071 = 0x7f090071;
    public static final int STRING_005C = 0x7f09005c;
    public static final int STRING_005B = 0x7f09005b;
    public static final int STRING_003A = 0x7f09003a;
    /**
     * STRING_0072 ends the complete run from 0x0000; for suffixes up to here, value - STRING_0000
     * equals the suffix, for example 0x72 = 114.
     */
    public static final int STRING_0072 = 0x7f090072;
    public static final int STRING_0030 = 0x7f090030;
    public static final int STRING_0023 = 0x7f090023;
    public static final int STRING_004C = 0x7f09004c;
    public static final int STRING_004E = 0x7f09004e;
    public static final int STRING_002F = 0x7f09002f;
    public static final int STRING_002D = 0x7f09002d;
    public static final int STRING_0006 = 0x7f090006;
    public static final int STRING_0061 = 0x7f090061;
    public static final int STRING_0045 = 0x7f090045;
    public static final int STRING_0047 = 0x7f090047;
    public static final int STRING_0027 = 0x7f090027;
    public static final int STRING_0046 = 0x7f090046;
    public static final int STRING_0049 = 0x7f090049;
    public static final int STRING_0048 = 0x7f090048;
    public static final int STRING_006D = 0x7f09006d;
    public static final int STRING_001E = 0x7f09001e;
    public static final int STRING_0005 = 0x7f090005;
    /**
     * STRING_007B is one of two constants past the complete run, with 0x0073 to 0x007A undeclared
     * below it and 0x007C and 0x007D undeclared above it.
     */
    public static final int STRING_007B = 0x7f09007b;
    public static final int STRING_0026 = 0x7f090026;
    public static final int STRING_0012 = 0x7f090012;
    public static final int STRING_0066 = 0x7f090066;
    public static final int STRING_0019 = 0x7f090019;
    public static final int STRING_000A = 0x7f09000a;
    public static final int STRING_0065 = 0x7f090065;
    public static final int STRING_0068 = 0x7f090068;
    public static final int STRING_0067 = 0x7f090067;
    public static final int STRING_0017 = 0x7f090017;
    public static final int STRING_006A = 0x7f09006a;
    public static final int STRING_0044 = 0x7f090044;
    public static final int STRING_005E = 0x7f09005e;
    public static final int STRING_0064 = 0x7f090064;
    public static final int STRING_005D = 0x7f09005d;
    public static final int STRING_0039 = 0x7f090039;
    public static final int STRING_002A = 0x7f09002a;
    public static final int STRING_002C = 0x7f09002c;
    public static final int STRING_0070 = 0x7f090070;
    public static final int STRING_0022 = 0x7f090022;
    public static final int STRING_006E = 0x7f09006e;
    public static final int STRING_006F = 0x7f09006f;
    public static final int STRING_006B = 0x7f09006b;
    public static final int STRING_006C = 0x7f09006c;
    public static final int STRING_0032 = 0x7f090032;
    public static final int STRING_0043 = 0x7f090043;
    public static final int STRING_0042 = 0x7f090042;
    public static final int STRING_0041 = 0x7f090041;
    public static final int STRING_0040 = 0x7f090040;
    public static final int STRING_003F = 0x7f09003f;
    public static final int STRING_003E = 0x7f09003e;
    public static final int STRING_003D = 0x7f09003d;
    public static final int STRING_003C = 0x7f09003c;
    public static final int STRING_0062 = 0x7f090062;
    public static final int STRING_001B = 0x7f09001b;
    public static final int STRING_0029 = 0x7f090029;
    public static final int STRING_0004 = 0x7f090004;
    public static final int STRING_000D = 0x7f09000d;
    public static final int STRING_0031 = 0x7f090031;
    public static final int STRING_0010 = 0x7f090010;
    public static final int STRING_0011 = 0x7f090011;
    public static final int STRING_0021 = 0x7f090021;
    public static final int STRING_0003 = 0x7f090003;
    public static final int STRING_003B = 0x7f09003b;
    public static final int STRING_0018 = 0x7f090018;
    public static final int STRING_0008 = 0x7f090008;
    public static final int STRING_0002 = 0x7f090002;
    public static final int STRING_0001 = 0x7f090001;
    /**
     * The final declaration is not the highest value; values are literals, so the order of these
     * lines carries no meaning.
     */
    public static final int STRING_0024 = 0x7f090024;
}
