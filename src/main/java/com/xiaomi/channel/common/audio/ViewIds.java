/*
 * Maps sixty-four numbered names to int values, plus one named entry taken from R.dimen.
 * Sixty-three of the numbered fields are literal compile-time constants that javac inlines into
 * callers. VIEW_RES_63 gets its value in the static block, and inputPaddingBottom takes the value
 * of R.dimen.inputPaddingBottom, both when this class initializes.
 */
package com.xiaomi.channel.common.audio;

import com.xiaomi.channel_mface.R;

public final class ViewIds
{
    /**
     * Declaration order is string order of the names, e.g. VIEW_RES_1 then VIEW_RES_10. The suffix
     * does not follow the value: VIEW_RES_49 holds the smallest value, 2131361792, and VIEW_RES_8
     * the next, 2131361793.
     */
    public static final int VIEW_RES_1 = 2131361814;
    public static final int VIEW_RES_10 = 2131361794;
    public static final int VIEW_RES_11 = 2131361855;
    public static final int VIEW_RES_12 = 2131361829;
    public static final int VIEW_RES_13 = 2131361827;
    public static final int VIEW_RES_14 = 2131361810;
    public static final int VIEW_RES_15 = 2131361808;
    public static final int VIEW_RES_16 = 2131361815;
    public static final int VIEW_RES_17 = 2131361802;
    public static final int VIEW_RES_18 = 2131361854;
    public static final int VIEW_RES_19 = 2131361798;
    public static final int VIEW_RES_2 = 2131361821;
    public static final int VIEW_RES_20 = 2131361825;
    public static final int VIEW_RES_21 = 2131361828;
    public static final int VIEW_RES_22 = 2131361841;
    public static final int VIEW_RES_23 = 2131361824;
    public static final int VIEW_RES_24 = 2131361805;
    public static final int VIEW_RES_25 = 2131361823;
    public static final int VIEW_RES_26 = 2131361838;
    public static final int VIEW_RES_27 = 2131361803;
    public static final int VIEW_RES_28 = 2131361812;
    public static final int VIEW_RES_29 = 2131361804;
    public static final int VIEW_RES_3 = 2131361837;
    public static final int VIEW_RES_30 = 2131361796;
    public static final int VIEW_RES_31 = 2131361840;
    public static final int VIEW_RES_32 = 2131361813;
    public static final int VIEW_RES_33 = 2131361852;
    public static final int VIEW_RES_34 = 2131361839;
    public static final int VIEW_RES_35 = 2131361801;
    public static final int VIEW_RES_36 = 2131361835;
    public static final int VIEW_RES_37 = 2131361799;
    public static final int VIEW_RES_38 = 2131361831;
    public static final int VIEW_RES_39 = 2131361822;
    public static final int VIEW_RES_4 = 2131361809;
    public static final int VIEW_RES_40 = 2131361826;
    public static final int VIEW_RES_41 = 2131361797;
    public static final int VIEW_RES_42 = 2131361795;
    public static final int VIEW_RES_43 = 2131361800;
    public static final int VIEW_RES_44 = 2131361844;
    public static final int VIEW_RES_45 = 2131361843;
    public static final int VIEW_RES_46 = 2131361842;
    public static final int VIEW_RES_47 = 2131361834;
    public static final int VIEW_RES_48 = 2131361818;
    public static final int VIEW_RES_49 = 2131361792;
    public static final int VIEW_RES_5 = 2131361819;
    public static final int VIEW_RES_50 = 2131361816;
    public static final int VIEW_RES_51 = 2131361807;
    public static final int VIEW_RES_52 = 2131361851;
    public static final int VIEW_RES_53 = 2131361845;
    public static final int VIEW_RES_54 = 2131361820;
    public static final int VIEW_RES_55 = 2131361846;
    public static final int VIEW_RES_56 = 2131361847;
    public static final int VIEW_RES_57 = 2131361848;
    public static final int VIEW_RES_58 = 2131361853;
    public static final int VIEW_RES_59 = 2131361849;
    public static final int VIEW_RES_6 = 2131361817;
    public static final int VIEW_RES_60 = 2131361850;
    public static final int VIEW_RES_61 = 2131361806;
    public static final int VIEW_RES_62 = 2131361830;
    /**
     * This is a blank final, so it is not a constant expression. Callers read it at run time,
     * which initializes this class first, and it cannot be used as a switch case label or in other
     * places that require a constant.
     */
    public static final int VIEW_RES_63;
    public static final int VIEW_RES_64 = 2131361811;
    public static final int VIEW_RES_7 = 2131361836;
    public static final int VIEW_RES_8 = 2131361793;
    public static final int VIEW_RES_9 = 2131361832;

    static
    {
        // The only assignment of VIEW_RES_63. The compiler requires exactly one, so deleting or
        // duplicating this line breaks the build. It runs after every literal initializer above
        // and before inputPaddingBottom is set.
        VIEW_RES_63 = 2131361833;
    }

    /**
     * Unlike the VIEW_RES_ fields, this takes its value from R.dimen rather than from a literal.
     * It is inlined into callers only if that R field is itself a compile-time constant; otherwise
     * reading it initializes this class.
     */
    public static final int inputPaddingBottom = R.dimen.inputPaddingBottom;
}
