/*
 * Declares a table of int constants, one per field, where each field's name is the prefix attrId
 * followed by that field's own decimal value, so the name and value must be kept equal when either
 * is edited. The class holds no state and has no methods, so callers read the fields directly.
 * Every field is static final and set from a literal, which makes each one a compile-time constant
 * that javac copies into the code of any class that reads it.
 */
package com.xiaomi.channel.resources;

/**
 * Being final, the class cannot be subclassed, but because no constructor is written, Java still
 * supplies a public no-argument one; nothing here needs an instance, since every member is static.
 */
public final class AttrIds2 {
    /**
     * Values here are written in decimal, unlike the hexadecimal literals in LayoutIds2 and
     * ValueIds; converted, 2130903046 is 0x7F030006, because 2130903040 equals 0x7F030000 (127 ×
     * 2^24 + 3 × 2^16) and 6 is added to it.
     */
    public static final int attrId2130903046 = 2130903046;
    public static final int attrId2130903339 = 2130903339;
    public static final int attrId2130903362 = 2130903362;
    public static final int attrId2130903085 = 2130903085;
    public static final int attrId2130903047 = 2130903047;
    public static final int attrId2130903251 = 2130903251;
    public static final int attrId2130903138 = 2130903138;
    public static final int attrId2130903167 = 2130903167;
    public static final int attrId2130903059 = 2130903059;
    public static final int attrId2130903228 = 2130903228;
    public static final int attrId2130903067 = 2130903067;
    public static final int attrId2130903162 = 2130903162;
    public static final int attrId2130903369 = 2130903369;
    public static final int attrId2130903083 = 2130903083;
    public static final int attrId2130903238 = 2130903238;
    public static final int attrId2130903142 = 2130903142;
    public static final int attrId2130903326 = 2130903326;
    public static final int attrId2130903284 = 2130903284;
    /**
     * Neighbouring values such as 2130903284 and 2130903285 differ by one, so a single-digit slip
     * in a literal can make one field equal another without any compile error; check each literal
     * against the digits in its name.
     */
    public static final int attrId2130903285 = 2130903285;
    public static final int attrId2130903081 = 2130903081;
    public static final int attrId2130903394 = 2130903394;
    public static final int attrId2130903247 = 2130903247;
    public static final int attrId2130903045 = 2130903045;
    public static final int attrId2130903210 = 2130903210;
    public static final int attrId2130903236 = 2130903236;
    public static final int attrId2130903319 = 2130903319;
    public static final int attrId2130903363 = 2130903363;
    public static final int attrId2130903144 = 2130903144;
    public static final int attrId2130903253 = 2130903253;
    public static final int attrId2130903044 = 2130903044;
    public static final int attrId2130903146 = 2130903146;
    public static final int attrId2130903239 = 2130903239;
    public static final int attrId2130903157 = 2130903157;
    public static final int attrId2130903174 = 2130903174;
    public static final int attrId2130903376 = 2130903376;
    public static final int attrId2130903082 = 2130903082;
    public static final int attrId2130903254 = 2130903254;
    public static final int attrId2130903307 = 2130903307;
    public static final int attrId2130903175 = 2130903175;
    public static final int attrId2130903245 = 2130903245;
    public static final int attrId2130903170 = 2130903170;
    public static final int attrId2130903140 = 2130903140;
    public static final int attrId2130903396 = 2130903396;
    public static final int attrId2130903375 = 2130903375;
    public static final int attrId2130903338 = 2130903338;
    public static final int attrId2130903069 = 2130903069;
    public static final int attrId2130903234 = 2130903234;
    public static final int attrId2130903051 = 2130903051;
    public static final int attrId2130903066 = 2130903066;
    public static final int attrId2130903241 = 2130903241;
    public static final int attrId2130903237 = 2130903237;
    public static final int attrId2130903111 = 2130903111;
    public static final int attrId2130903061 = 2130903061;
    public static final int attrId2130903366 = 2130903366;
    public static final int attrId2130903248 = 2130903248;
    public static final int attrId2130903172 = 2130903172;
    public static final int attrId2130903364 = 2130903364;
    public static final int attrId2130903119 = 2130903119;
    public static final int attrId2130903271 = 2130903271;
    public static final int attrId2130903086 = 2130903086;
    public static final int attrId2130903163 = 2130903163;
    public static final int attrId2130903256 = 2130903256;
    public static final int attrId2130903310 = 2130903310;
    public static final int attrId2130903126 = 2130903126;
    public static final int attrId2130903116 = 2130903116;
    public static final int attrId2130903252 = 2130903252;
    public static final int attrId2130903137 = 2130903137;
    public static final int attrId2130903147 = 2130903147;
    public static final int attrId2130903159 = 2130903159;
    public static final int attrId2130903091 = 2130903091;
    public static final int attrId2130903161 = 2130903161;
    public static final int attrId2130903160 = 2130903160;
    public static final int attrId2130903399 = 2130903399;
    public static final int attrId2130903386 = 2130903386;
    public static final int attrId2130903243 = 2130903243;
    public static final int attrId2130903416 = 2130903416;
    public static final int attrId2130903201 = 2130903201;
    public static final int attrId2130903365 = 2130903365;
    /**
     * This is the largest value in the table: 2130903419 is 0x7F03017B, since 2130903419 −
     * 2130903040 = 379 = 0x17B. The smallest, 2130903041 or 0x7F030001, appears twelve lines
     * further down, so declaration order is not numeric order, and nothing should rely on the
     * position of a field.
     */
    public static final int attrId2130903419 = 2130903419;
    public static final int attrId2130903374 = 2130903374;
    public static final int attrId2130903197 = 2130903197;
    public static final int attrId2130903211 = 2130903211;
    public static final int attrId2130903393 = 2130903393;
    public static final int attrId2130903244 = 2130903244;
    public static final int attrId2130903052 = 2130903052;
    public static final int attrId2130903084 = 2130903084;
    public static final int attrId2130903092 = 2130903092;
    public static final int attrId2130903158 = 2130903158;
    public static final int attrId2130903345 = 2130903345;
    public static final int attrId2130903164 = 2130903164;
    public static final int attrId2130903041 = 2130903041;
    public static final int attrId2130903250 = 2130903250;
    public static final int attrId2130903255 = 2130903255;
    public static final int attrId2130903166 = 2130903166;
    public static final int attrId2130903060 = 2130903060;
    public static final int attrId2130903090 = 2130903090;
    public static final int attrId2130903320 = 2130903320;
    public static final int attrId2130903168 = 2130903168;
    public static final int attrId2130903200 = 2130903200;
    public static final int attrId2130903373 = 2130903373;
    public static final int attrId2130903145 = 2130903145;
    public static final int attrId2130903242 = 2130903242;
    public static final int attrId2130903240 = 2130903240;
    public static final int attrId2130903120 = 2130903120;
    public static final int attrId2130903143 = 2130903143;
    public static final int attrId2130903377 = 2130903377;
    public static final int attrId2130903249 = 2130903249;
    public static final int attrId2130903392 = 2130903392;
    public static final int attrId2130903385 = 2130903385;
    public static final int attrId2130903169 = 2130903169;
    public static final int attrId2130903235 = 2130903235;
    public static final int attrId2130903246 = 2130903246;
    public static final int attrId2130903384 = 2130903384;
    public static final int attrId2130903048 = 2130903048;
    public static final int attrId2130903135 = 2130903135;
    public static final int attrId2130903327 = 2130903327;
    public static final int attrId2130903308 = 2130903308;
    public static final int attrId2130903400 = 2130903400;
    /**
     * When a value here changes, every class that reads the field must be recompiled, because the
     * old literal was inlined into that class. Adding a field at any position does not shift
     * existing values, because each value is written out rather than derived from its place in the
     * list.
     */
    public static final int attrId2130903102 = 2130903102;
}
