/*
 * Pairs small int indexes with int arrays of attribute values, and all members are static final.
 * The index fields are plain integers from 0 to 9, not references to the arrays. Several names
 * carry the same value (styleableIndex0, 0Alt, 0Beta, 0Gamma and 0Delta are all 0), so code
 * comparing these fields cannot tell them apart by value.
 */
package com.xiaomi.channel.resources;

public final class StyleableIds {
    public static final int styleableIndex7 = 0x00000007;
    public static final int styleableIndex3 = 0x00000003;
    public static final int styleableIndex2 = 0x00000002;
    public static final int styleableIndex1 = 0x00000001;
    public static final int styleableIndex3Alt = 0x00000003;
    public static final int styleableIndex0 = 0x00000000;
    public static final int styleableIndex4 = 0x00000004;
    public static final int styleableIndex1Alt = 0x00000001;
    public static final int styleableIndex5 = 0x00000005;
    public static final int styleableIndex2Alt = 0x00000002;
    public static final int styleableIndex1Beta = 0x00000001;
    public static final int styleableIndex4Alt = 0x00000004;
    public static final int styleableIndex9 = 0x00000009;
    public static final int styleableIndex0Alt = 0x00000000;
    public static final int styleableIndex8 = 0x00000008;
    public static final int styleableIndex2Beta = 0x00000002;
    public static final int styleableIndex0Beta = 0x00000000;
    public static final int styleableIndex0Gamma = 0x00000000;
    public static final int styleableIndex1Gamma = 0x00000001;
    public static final int styleableIndex6 = 0x00000006;
    public static final int styleableIndex0Delta = 0x00000000;
    public static final int styleableIndex3Beta = 0x00000003;
    public static final int styleableIndex1Delta = 0x00000001;
    public static final int styleableIndex2Gamma = 0x00000002;
    /**
     * The five arrays together cover 0x7F010000 through 0x7F010017 with no gap or overlap: group4
     * holds 00–04, group3 05–0E, group2 0F–10, group1 11–14 and group5 15–17. Group3 has ten
     * entries, so index 9 is its last valid position.
     */
    public static final int[] attrsForGroup1 = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
    };
    public static final int[] attrsForGroup2 = {
            0x7f01000f, 0x7f010010
    };
    public static final int[] attrsForGroup3 = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
    };
    public static final int[] attrsForGroup4 = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
    };
    public static final int[] attrsForGroup5 = {
            0x7f010015, 0x7f010016, 0x7f010017
    };
}
