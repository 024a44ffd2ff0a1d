/*
 * Maps numbered layout names to fixed int values, plus one named entry taken from the R class of
 * another package. Almost every field has a literal initializer, which makes it a constant
 * variable. javac inlines such a value into each caller, and reading it never loads this class, so
 * a caller compiled against an old value keeps that value until it is rebuilt. LAYOUT_RES_103 and
 * activityAudioRecord are the exceptions. They get their values during class initialization, in
 * declaration order: first the static block, then the last field initializer.
 */
package com.xiaomi.channel.common.audio;

import com.xiaomi.channel_mface.R;

/**
 * Declared final and holds only final static fields, so callers read the values directly; there is
 * no lookup logic and no mutable state.
 */
public final class LayoutIds
{
    /**
     * The suffix after LAYOUT_RES_ does not follow the value. For example, LAYOUT_RES_1 is
     * 2130903102 while LAYOUT_RES_2 is 2130903046, so never derive one entry from another by doing
     * arithmetic on its suffix.
     */
    public static final int LAYOUT_RES_1  = 2130903102;
    public static final int LAYOUT_RES_10 = 2130903059;
    public static final int LAYOUT_RES_100 = 2130903090;
    public static final int LAYOUT_RES_101 = 2130903320;
    public static final int LAYOUT_RES_102 = 2130903168;

    /**
     * This is a blank final with no initializer, so it is not a constant expression. It cannot be
     * a switch case label, callers read it at run time, and reading it from another class forces
     * this class to initialize first.
     */
    public static final int LAYOUT_RES_103;

    public static final int LAYOUT_RES_104 = 2130903200;
    public static final int LAYOUT_RES_105 = 2130903373;
    public static final int LAYOUT_RES_106 = 2130903145;
    public static final int LAYOUT_RES_107 = 2130903242;
    public static final int LAYOUT_RES_108 = 2130903240;
    public static final int LAYOUT_RES_109 = 2130903120;
    public static final int LAYOUT_RES_11 = 2130903228;
    public static final int LAYOUT_RES_110 = 2130903143;
    public static final int LAYOUT_RES_111 = 2130903377;
    public static final int LAYOUT_RES_112 = 2130903249;
    public static final int LAYOUT_RES_113 = 2130903392;
    public static final int LAYOUT_RES_114 = 2130903385;
    public static final int LAYOUT_RES_115 = 2130903169;
    public static final int LAYOUT_RES_116 = 2130903235;
    public static final int LAYOUT_RES_117 = 2130903246;
    public static final int LAYOUT_RES_118 = 2130903384;
    public static final int LAYOUT_RES_119 = 2130903048;
    public static final int LAYOUT_RES_12 = 2130903067;

    public static final int LAYOUT_RES_120 = 2130903135;
    public static final int LAYOUT_RES_121 = 2130903327;
    public static final int LAYOUT_RES_122 = 2130903308;
    public static final int LAYOUT_RES_123 = 2130903400;

    /**
     * From here on, entries are not in suffix order: 2 to 9, then 82 to 99, then 13 to 81.
     * Declaration order has no effect on the fields with literal values, so new ones can go
     * anywhere in the class.
     */
    public static final int LAYOUT_RES_2  = 2130903046;
    public static final int LAYOUT_RES_3 = 2130903362;
    public static final int LAYOUT_RES_4 = 2130903339;
    public static final int LAYOUT_RES_5 = 2130903085;
    public static final int LAYOUT_RES_6 = 2130903047;
    public static final int LAYOUT_RES_7 = 2130903251;
    public static final int LAYOUT_RES_8 = 2130903138;
    public static final int LAYOUT_RES_9 = 2130903167;
    public static final int LAYOUT_RES_82                = 2130903111;
    public static final int LAYOUT_RES_83               = 2130903061;
    public static final int LAYOUT_RES_84               = 2130903197;
    public static final int LAYOUT_RES_85                 = 2130903211;
    public static final int LAYOUT_RES_86                = 2130903393;
    public static final int LAYOUT_RES_87                 = 2130903244;
    public static final int LAYOUT_RES_88                = 2130903052;
    public static final int LAYOUT_RES_89                 = 2130903084;
    public static final int LAYOUT_RES_90                 = 2130903092;
    public static final int LAYOUT_RES_91                 = 2130903158;
    public static final int LAYOUT_RES_92                 = 2130903345;
    public static final int LAYOUT_RES_93                 = 2130903164;
    public static final int LAYOUT_RES_94                 = 2130903041;
    public static final int LAYOUT_RES_95                 = 2130903250;
    public static final int LAYOUT_RES_96                 = 2130903255;
    public static final int LAYOUT_RES_97                 = 2130903166;
    public static final int LAYOUT_RES_98                 = 2130903057;
    public static final int LAYOUT_RES_99                 = 2130903060;
    public static final int LAYOUT_RES_13 = 2130903162;
    public static final int LAYOUT_RES_14 = 2130903369;
    public static final int LAYOUT_RES_15 = 2130903083;
    public static final int LAYOUT_RES_16 = 2130903238;
    public static final int LAYOUT_RES_17 = 2130903142;
    public static final int LAYOUT_RES_18 = 2130903326;
    public static final int LAYOUT_RES_19 = 2130903284;

    public static final int LAYOUT_RES_20 = 2130903285;
    public static final int LAYOUT_RES_21 = 2130903081;
    public static final int LAYOUT_RES_22 = 2130903394;
    public static final int LAYOUT_RES_23 = 2130903247;

    public static final int LAYOUT_RES_24 = 2130903045;
    public static final int LAYOUT_RES_25 = 2130903210;
    public static final int LAYOUT_RES_26 = 2130903236;
    public static final int LAYOUT_RES_27 = 2130903363;
    public static final int LAYOUT_RES_28 = 2130903365;
    public static final int LAYOUT_RES_29        = 2130903419;
    public static final int LAYOUT_RES_30       = 2130903144;
    public static final int LAYOUT_RES_31 = 2130903253;
    public static final int LAYOUT_RES_32 = 2130903044;
    public static final int LAYOUT_RES_33   = 2130903146;
    public static final int LAYOUT_RES_34          = 2130903239;
    public static final int LAYOUT_RES_35            = 2130903157;

    public static final int LAYOUT_RES_36    = 2130903174;
    public static final int LAYOUT_RES_37    = 2130903376;
    public static final int LAYOUT_RES_38       = 2130903082;
    public static final int LAYOUT_RES_39        = 2130903254;
    public static final int LAYOUT_RES_40   = 2130903307;
    public static final int LAYOUT_RES_41   = 2130903175;
    public static final int LAYOUT_RES_42      = 2130903245;
    public static final int LAYOUT_RES_43        = 2130903170;
    public static final int LAYOUT_RES_44      = 2130903140;
    public static final int LAYOUT_RES_45         = 2130903396;
    public static final int LAYOUT_RES_46     = 2130903375;
    public static final int LAYOUT_RES_47     = 2130903338;
    public static final int LAYOUT_RES_48    = 2130903069;
    public static final int LAYOUT_RES_49    = 2130903234;
    public static final int LAYOUT_RES_50   = 2130903051;
    public static final int LAYOUT_RES_51            = 2130903055;
    public static final int LAYOUT_RES_52   = 2130903066;
    public static final int LAYOUT_RES_53       = 2130903241;
    public static final int LAYOUT_RES_54   = 2130903319;
    public static final int LAYOUT_RES_55     = 2130903366;
    public static final int LAYOUT_RES_56       = 2130903248;
    public static final int LAYOUT_RES_57     = 2130903172;
    public static final int LAYOUT_RES_58    = 2130903364;
    public static final int LAYOUT_RES_59        = 2130903119;
    public static final int LAYOUT_RES_60       = 2130903271;
    public static final int LAYOUT_RES_61      = 2130903379;
    public static final int LAYOUT_RES_62       = 2130903086;
    public static final int LAYOUT_RES_63     = 2130903163;
    public static final int LAYOUT_RES_64  = 2130903256;
    public static final int LAYOUT_RES_65    = 2130903310;
    public static final int LAYOUT_RES_66           = 2130903126;
    public static final int LAYOUT_RES_67           = 2130903116;
    public static final int LAYOUT_RES_68       = 2130903252;
    public static final int LAYOUT_RES_69        = 2130903137;
    public static final int LAYOUT_RES_70       = 2130903147;
    public static final int LAYOUT_RES_71         = 2130903159;
    public static final int LAYOUT_RES_72         = 2130903091;
    public static final int LAYOUT_RES_73            = 2130903161;
    public static final int LAYOUT_RES_74          = 2130903160;
    public static final int LAYOUT_RES_75         = 2130903399;
    public static final int LAYOUT_RES_76             = 2130903386;
    public static final int LAYOUT_RES_77            = 2130903243;
    public static final int LAYOUT_RES_78          = 2130903416;
    public static final int LAYOUT_RES_79  = 2130903201;
    public static final int LAYOUT_RES_80       = 2130903374;
    public static final int LAYOUT_RES_81     = 2130903237;

    static
    {
        // Runs once during class initialization, after the field initializers above and before the
        // initializer of activityAudioRecord below. The compiler requires this blank final to be
        // definitely assigned exactly once, so deleting this line or adding a second assignment
        // breaks the build.
        LAYOUT_RES_103 = 2130903056;
    }

    /**
     * The only entry whose value comes from R rather than from a literal. It holds whatever
     * R.layout.activity_audio_record contains when this class initializes. Callers get it inlined
     * only if that R field is itself a compile-time constant; otherwise they read it at run time,
     * and that read triggers initialization of this class.
     */
    public static final int activityAudioRecord = R.layout.activity_audio_record;
}
