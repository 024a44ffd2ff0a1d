/*
 * Gives fixed int values for drawables names that other code can use in place of bare numbers, and
 * holds no state or logic. The class declares only public static final int fields set from
 * literals, so no method needs to be called first and nothing changes at run time. Each such field
 * is a compile-time constant, which the Java compiler copies straight into every class that reads
 * it. A class compiled against an earlier value keeps that value until it is recompiled.
 */
package com.xiaomi.channel.resources;

// Drawable resource ids.
public final class ChannelResourceIds {

    /**
     * The name carries the same digits as the value it holds. If a value is ever edited, the name
     * has to be renamed to match, or the name and the number will disagree. Every reader must then
     * be recompiled, because each one holds its own inlined copy of the old number.
     */
    public static final int drawableId2130838855 = 2130838855;

    /**
     * Fields are not declared in numeric order. Callers reach each value through its field name,
     * so the order of these declarations has no effect on any lookup. New fields can be added
     * anywhere in the class.
     */
    public static final int drawableId2130837579 = 2130837579;

    public static final int drawableId2130837650 = 2130837650;

    public static final int drawableId2130837693 = 2130837693;

    public static final int drawableId2130838285 = 2130838285;

    public static final int drawableId2130838599 = 2130838599;

    public static final int drawableId2130838863 = 2130838863;

    public static final int drawableId2130837522 = 2130837522;

    public static final int drawableId2130838917 = 2130838917;

    public static final int drawableId2130837763 = 2130837763;

    public static final int drawableId2130838319 = 2130838319;

    public static final int drawableId2130838846 = 2130838846;

    public static final int drawableId2130838533 = 2130838533;

    public static final int drawableId2130839108 = 2130839108;

    public static final int drawableId2130838316 = 2130838316;

    public static final int drawableId2130837694 = 2130837694;

    public static final int drawableId2130838317 = 2130838317;

    public static final int drawableId2130837670 = 2130837670;

    public static final int drawableId2130837684 = 2130837684;

    public static final int drawableId2130837682 = 2130837682;

    public static final int drawableId2130837680 = 2130837680;

    public static final int drawableId2130837692 = 2130837692;

    public static final int drawableId2130837799 = 2130837799;

    public static final int drawableId2130838281 = 2130838281;

    public static final int drawableId2130837873 = 2130837873;

    public static final int drawableId2130838840 = 2130838840;

    public static final int drawableId2130838830 = 2130838830;

    public static final int drawableId2130837748 = 2130837748;

    public static final int drawableId2130837723 = 2130837723;

    public static final int drawableId2130839023 = 2130839023;

    public static final int drawableId2130837720 = 2130837720;

    public static final int drawableId2130837721 = 2130837721;

    public static final int drawableId2130837722 = 2130837722;

    public static final int drawableId2130837760 = 2130837760;

    public static final int drawableId2130837781 = 2130837781;

    public static final int drawableId2130838897 = 2130838897;

    public static final int drawableId2130837617 = 2130837617;

    public static final int drawableId2130837756 = 2130837756;

    public static final int drawableId2130838320 = 2130838320;

    public static final int drawableId2130838294 = 2130838294;

    public static final int drawableId2130838293 = 2130838293;

    public static final int drawableId2130838103 = 2130838103;

    public static final int drawableId2130838269 = 2130838269;

    public static final int drawableId2130837789 = 2130837789;

    public static final int drawableId2130837727 = 2130837727;

    public static final int drawableId2130837935 = 2130837935;

    public static final int drawableId2130838678 = 2130838678;

    public static final int drawableId2130837611 = 2130837611;

    public static final int drawableId2130838921 = 2130838921;

    public static final int drawableId2130837651 = 2130837651;

    public static final int drawableId2130837779 = 2130837779;

    public static final int drawableId2130838876 = 2130838876;

    public static final int drawableId2130838129 = 2130838129;

    public static final int drawableId2130837761 = 2130837761;

    public static final int drawableId2130838965 = 2130838965;

    public static final int drawableId2130838097 = 2130838097;

    public static final int drawableId2130839060 = 2130839060;

    public static final int drawableId2130837952 = 2130837952;

    public static final int drawableId2130837800 = 2130837800;

    public static final int drawableId2130838142 = 2130838142;

    public static final int drawableId2130837663 = 2130837663;

    public static final int drawableId2130838948 = 2130838948;

    public static final int drawableId2130838284 = 2130838284;

    public static final int drawableId2130837653 = 2130837653;

    public static final int drawableId2130838107 = 2130838107;

    public static final int drawableId2130837861 = 2130837861;

    public static final int drawableId2130838859 = 2130838859;

    public static final int drawableId2130837510 = 2130837510;

    public static final int drawableId2130838116 = 2130838116;

    public static final int drawableId2130838585 = 2130838585;

    public static final int drawableId2130838288 = 2130838288;

    public static final int drawableId2130837741 = 2130837741;

    public static final int drawableId2130837934 = 2130837934;

    public static final int drawableId2130838970 = 2130838970;

    public static final int drawableId2130838535 = 2130838535;

    public static final int drawableId2130838110 = 2130838110;

    public static final int drawableId2130838854 = 2130838854;

    public static final int drawableId2130838857 = 2130838857;

    public static final int drawableId2130837576 = 2130837576;

    public static final int drawableId2130838375 = 2130838375;

    public static final int drawableId2130837607 = 2130837607;

    public static final int drawableId2130838797 = 2130838797;

    public static final int drawableId2130837905 = 2130837905;

    public static final int drawableId2130838814 = 2130838814;

    public static final int drawableId2130838144 = 2130838144;

    public static final int drawableId2130838571 = 2130838571;

    public static final int drawableId2130838600 = 2130838600;

    public static final int drawableId2130838588 = 2130838588;

    public static final int drawableId2130837523 = 2130837523;

    public static final int drawableId2130837901 = 2130837901;

    public static final int drawableId2130837543 = 2130837543;

    public static final int drawableId2130837982 = 2130837982;

    public static final int drawableId2130838279 = 2130838279;

    public static final int drawableId2130837969 = 2130837969;

    public static final int drawableId2130838869 = 2130838869;

    public static final int drawableId2130837561 = 2130837561;

    public static final int drawableId2130838358 = 2130838358;

    public static final int drawableId2130837970 = 2130837970;

    public static final int drawableId2130837972 = 2130837972;

    public static final int drawableId2130838813 = 2130838813;

    public static final int drawableId2130838967 = 2130838967;

    public static final int drawableId2130837971 = 2130837971;

    public static final int drawableId2130837674 = 2130837674;

    public static final int drawableId2130839106 = 2130839106;

    public static final int drawableId2130837584 = 2130837584;

    public static final int drawableId2130837973 = 2130837973;

    public static final int drawableId2130837507 = 2130837507;

    public static final int drawableId2130837615 = 2130837615;

    public static final int drawableId2130837788 = 2130837788;

    public static final int drawableId2130837981 = 2130837981;

    public static final int drawableId2130837980 = 2130837980;

    public static final int drawableId2130839104 = 2130839104;

    public static final int drawableId2130837979 = 2130837979;

    public static final int drawableId2130837978 = 2130837978;

    public static final int drawableId2130838322 = 2130838322;

    public static final int drawableId2130838321 = 2130838321;

    public static final int drawableId2130837518 = 2130837518;

    public static final int drawableId2130837938 = 2130837938;

    public static final int drawableId2130838117 = 2130838117;

    public static final int drawableId2130838154 = 2130838154;

    public static final int drawableId2130838591 = 2130838591;

    public static final int drawableId2130837977 = 2130837977;

    public static final int drawableId2130837976 = 2130837976;

    public static final int drawableId2130839109 = 2130839109;

    public static final int drawableId2130837974 = 2130837974;

    public static final int drawableId2130837975 = 2130837975;

    public static final int drawableId2130839048 = 2130839048;

    public static final int drawableId2130838218 = 2130838218;

    public static final int drawableId2130837696 = 2130837696;

    public static final int drawableId2130838842 = 2130838842;

    public static final int drawableId2130839088 = 2130839088;

    public static final int drawableId2130838158 = 2130838158;

    public static final int drawableId2130837706 = 2130837706;

    public static final int drawableId2130837936 = 2130837936;

    public static final int drawableId2130838029 = 2130838029;

    public static final int drawableId2130838030 = 2130838030;

    public static final int drawableId2130838031 = 2130838031;

    public static final int drawableId2130838016 = 2130838016;

    public static final int drawableId2130838018 = 2130838018;

    public static final int drawableId2130838017 = 2130838017;

    public static final int drawableId2130838123 = 2130838123;

    public static final int drawableId2130838583 = 2130838583;

    public static final int drawableId2130838283 = 2130838283;

    public static final int drawableId2130838096 = 2130838096;

    public static final int drawableId2130838023 = 2130838023;

    public static final int drawableId2130838024 = 2130838024;

    public static final int drawableId2130838025 = 2130838025;

    public static final int drawableId2130838966 = 2130838966;

    public static final int drawableId2130838839 = 2130838839;

    public static final int drawableId2130838298 = 2130838298;

    public static final int drawableId2130837541 = 2130837541;

    public static final int drawableId2130838568 = 2130838568;

    public static final int drawableId2130838582 = 2130838582;

    public static final int drawableId2130837993 = 2130837993;

    public static final int drawableId2130837899 = 2130837899;

    public static final int drawableId2130837992 = 2130837992;

    public static final int drawableId2130837991 = 2130837991;

    public static final int drawableId2130838297 = 2130838297;

    public static final int drawableId2130837802 = 2130837802;

    public static final int drawableId2130837751 = 2130837751;

    public static final int drawableId2130837927 = 2130837927;

    public static final int drawableId2130837926 = 2130837926;

    public static final int drawableId2130837925 = 2130837925;

    public static final int drawableId2130838087 = 2130838087;

    public static final int drawableId2130838086 = 2130838086;

    public static final int drawableId2130837795 = 2130837795;

    public static final int drawableId2130838085 = 2130838085;

    public static final int drawableId2130838450 = 2130838450;

    public static final int drawableId2130838451 = 2130838451;

    public static final int drawableId2130838089 = 2130838089;

    public static final int drawableId2130838088 = 2130838088;

    public static final int drawableId2130838853 = 2130838853;

    public static final int drawableId2130838028 = 2130838028;

    public static final int drawableId2130837797 = 2130837797;

    public static final int drawableId2130838027 = 2130838027;

    public static final int drawableId2130838026 = 2130838026;

    public static final int drawableId2130838217 = 2130838217;

    public static final int drawableId2130837995 = 2130837995;

    public static final int drawableId2130837994 = 2130837994;

    public static final int drawableId2130838090 = 2130838090;

    public static final int drawableId2130838177 = 2130838177;

    public static final int drawableId2130839107 = 2130839107;

    public static final int drawableId2130838856 = 2130838856;

    public static final int drawableId2130837764 = 2130837764;

    public static final int drawableId2130838122 = 2130838122;

    public static final int drawableId2130837705 = 2130837705;

    public static final int drawableId2130837729 = 2130837729;

    public static final int drawableId2130838457 = 2130838457;

    public static final int drawableId2130837595 = 2130837595;

    public static final int drawableId2130837984 = 2130837984;

    public static final int drawableId2130837985 = 2130837985;

    public static final int drawableId2130837983 = 2130837983;

    public static final int drawableId2130839038 = 2130839038;

    public static final int drawableId2130838231 = 2130838231;

    public static final int drawableId2130837986 = 2130837986;

    public static final int drawableId2130837690 = 2130837690;

    public static final int drawableId2130838280 = 2130838280;

    public static final int drawableId2130837635 = 2130837635;

    public static final int drawableId2130837725 = 2130837725;

    public static final int drawableId2130837562 = 2130837562;

    public static final int drawableId2130838295 = 2130838295;

    public static final int drawableId2130838296 = 2130838296;

    public static final int drawableId2130838819 = 2130838819;

    public static final int drawableId2130837634 = 2130837634;

    public static final int drawableId2130837683 = 2130837683;

    public static final int drawableId2130837768 = 2130837768;

    public static final int drawableId2130837689 = 2130837689;

    public static final int drawableId2130837869 = 2130837869;

    public static final int drawableId2130837566 = 2130837566;

    public static final int drawableId2130838362 = 2130838362;

    public static final int drawableId2130837865 = 2130837865;

    public static final int drawableId2130837569 = 2130837569;

    public static final int drawableId2130838082 = 2130838082;

    public static final int drawableId2130838083 = 2130838083;

    public static final int drawableId2130838235 = 2130838235;

    public static final int drawableId2130838080 = 2130838080;

    public static final int drawableId2130838081 = 2130838081;

    public static final int drawableId2130838323 = 2130838323;

    public static final int drawableId2130838849 = 2130838849;

    public static final int drawableId2130838021 = 2130838021;

    public static final int drawableId2130838022 = 2130838022;

    public static final int drawableId2130838019 = 2130838019;

    public static final int drawableId2130839110 = 2130839110;

    public static final int drawableId2130838020 = 2130838020;

    public static final int drawableId2130838084 = 2130838084;

    public static final int drawableId2130838332 = 2130838332;

    public static final int drawableId2130838331 = 2130838331;

    public static final int drawableId2130837586 = 2130837586;

    public static final int drawableId2130837989 = 2130837989;

    public static final int drawableId2130837990 = 2130837990;

    public static final int drawableId2130838109 = 2130838109;

    public static final int drawableId2130837987 = 2130837987;

    public static final int drawableId2130838270 = 2130838270;

    public static final int drawableId2130838267 = 2130838267;

    public static final int drawableId2130837988 = 2130837988;

    public static final int drawableId2130837551 = 2130837551;

    public static final int drawableId2130837572 = 2130837572;

    public static final int drawableId2130837552 = 2130837552;

    public static final int drawableId2130838894 = 2130838894;

    public static final int drawableId2130838223 = 2130838223;

    public static final int drawableId2130838866 = 2130838866;

    public static final int drawableId2130837862 = 2130837862;

    public static final int drawableId2130837676 = 2130837676;

    public static final int drawableId2130837864 = 2130837864;

    public static final int drawableId2130837858 = 2130837858;

    public static final int drawableId2130837860 = 2130837860;

    public static final int drawableId2130837540 = 2130837540;

    public static final int drawableId2130837726 = 2130837726;

    public static final int drawableId2130837944 = 2130837944;

    public static final int drawableId2130837945 = 2130837945;

    public static final int drawableId2130838539 = 2130838539;

    public static final int drawableId2130838815 = 2130838815;

    public static final int drawableId2130838437 = 2130838437;

    public static final int drawableId2130839098 = 2130839098;

    public static final int drawableId2130838864 = 2130838864;

    public static final int drawableId2130837585 = 2130837585;

    public static final int drawableId2130837709 = 2130837709;

    public static final int drawableId2130837708 = 2130837708;

    public static final int drawableId2130837711 = 2130837711;

    public static final int drawableId2130837710 = 2130837710;

    public static final int drawableId2130838312 = 2130838312;

    public static final int drawableId2130838221 = 2130838221;

    public static final int drawableId2130839099 = 2130839099;

    public static final int drawableId2130838577 = 2130838577;

    public static final int drawableId2130838278 = 2130838278;

    public static final int drawableId2130838576 = 2130838576;

    public static final int drawableId2130838266 = 2130838266;

    public static final int drawableId2130838831 = 2130838831;

    public static final int drawableId2130838595 = 2130838595;

    public static final int drawableId2130838227 = 2130838227;

    public static final int drawableId2130837907 = 2130837907;

    public static final int drawableId2130837930 = 2130837930;

    public static final int drawableId2130837931 = 2130837931;

    public static final int drawableId2130838587 = 2130838587;

    public static final int drawableId2130838125 = 2130838125;

    public static final int drawableId2130839113 = 2130839113;

    public static final int drawableId2130838290 = 2130838290;

    public static final int drawableId2130839105 = 2130839105;

    public static final int drawableId2130838324 = 2130838324;

    public static final int drawableId2130838325 = 2130838325;

    public static final int drawableId2130837512 = 2130837512;

    public static final int drawableId2130837737 = 2130837737;

    public static final int drawableId2130838589 = 2130838589;

    public static final int drawableId2130837746 = 2130837746;

    public static final int drawableId2130838449 = 2130838449;

    public static final int drawableId2130837801 = 2130837801;

    public static final int drawableId2130839058 = 2130839058;

    public static final int drawableId2130838435 = 2130838435;

    public static final int drawableId2130838679 = 2130838679;

    public static final int drawableId2130837917 = 2130837917;

    public static final int drawableId2130837918 = 2130837918;

    public static final int drawableId2130837521 = 2130837521;

    public static final int drawableId2130837868 = 2130837868;

    public static final int drawableId2130837870 = 2130837870;

    public static final int drawableId2130837872 = 2130837872;

    public static final int drawableId2130838305 = 2130838305;

    public static final int drawableId2130839057 = 2130839057;

    public static final int drawableId2130837911 = 2130837911;

    public static final int drawableId2130838872 = 2130838872;

    public static final int drawableId2130838271 = 2130838271;

    public static final int drawableId2130838448 = 2130838448;

    public static final int drawableId2130838149 = 2130838149;

    public static final int drawableId2130838150 = 2130838150;

    public static final int drawableId2130838364 = 2130838364;

    public static final int drawableId2130838896 = 2130838896;

    public static final int drawableId2130837519 = 2130837519;

    public static final int drawableId2130837517 = 2130837517;

    public static final int drawableId2130838597 = 2130838597;

    public static final int drawableId2130838920 = 2130838920;

    public static final int drawableId2130838573 = 2130838573;

    public static final int drawableId2130837515 = 2130837515;

    public static final int drawableId2130838100 = 2130838100;

    public static final int drawableId2130838120 = 2130838120;

    public static final int drawableId2130838357 = 2130838357;

    public static final int drawableId2130838850 = 2130838850;

    public static final int drawableId2130838203 = 2130838203;

    public static final int drawableId2130838291 = 2130838291;

    public static final int drawableId2130837928 = 2130837928;

    public static final int drawableId2130838101 = 2130838101;

    public static final int drawableId2130837535 = 2130837535;

    public static final int drawableId2130839094 = 2130839094;

    public static final int drawableId2130838230 = 2130838230;

    public static final int drawableId2130838351 = 2130838351;

    public static final int drawableId2130837695 = 2130837695;

    public static final int drawableId2130838572 = 2130838572;

    public static final int drawableId2130837943 = 2130837943;

    public static final int drawableId2130837745 = 2130837745;

    public static final int drawableId2130838367 = 2130838367;

    public static final int drawableId2130838119 = 2130838119;

    public static final int drawableId2130838844 = 2130838844;

    public static final int drawableId2130837578 = 2130837578;

    public static final int drawableId2130837786 = 2130837786;

    public static final int drawableId2130838543 = 2130838543;

    public static final int drawableId2130837941 = 2130837941;

    public static final int drawableId2130837785 = 2130837785;

    public static final int drawableId2130837632 = 2130837632;

    public static final int drawableId2130837924 = 2130837924;

    public static final int drawableId2130837630 = 2130837630;

    public static final int drawableId2130837922 = 2130837922;

    public static final int drawableId2130837923 = 2130837923;

    public static final int drawableId2130837874 = 2130837874;

    public static final int drawableId2130838848 = 2130838848;

    public static final int drawableId2130838131 = 2130838131;

    public static final int drawableId2130837866 = 2130837866;

    public static final int drawableId2130837707 = 2130837707;

    public static final int drawableId2130838147 = 2130838147;

    public static final int drawableId2130838374 = 2130838374;

    public static final int drawableId2130837526 = 2130837526;

    public static final int drawableId2130838575 = 2130838575;

    public static final int drawableId2130838237 = 2130838237;

    public static final int drawableId2130837639 = 2130837639;

    public static final int drawableId2130837525 = 2130837525;

    public static final int drawableId2130838238 = 2130838238;

    public static final int drawableId2130838220 = 2130838220;

    public static final int drawableId2130837790 = 2130837790;

    public static final int drawableId2130838262 = 2130838262;

    public static final int drawableId2130838219 = 2130838219;

    public static final int drawableId2130838128 = 2130838128;

    public static final int drawableId2130838275 = 2130838275;

    public static final int drawableId2130838126 = 2130838126;

    public static final int drawableId2130838868 = 2130838868;

    public static final int drawableId2130837794 = 2130837794;

    public static final int drawableId2130837791 = 2130837791;

    public static final int drawableId2130838240 = 2130838240;

    public static final int drawableId2130838916 = 2130838916;

    public static final int drawableId2130838847 = 2130838847;

    public static final int drawableId2130837514 = 2130837514;

    public static final int drawableId2130837780 = 2130837780;

    public static final int drawableId2130837542 = 2130837542;

    public static final int drawableId2130838105 = 2130838105;

    public static final int drawableId2130838835 = 2130838835;

    public static final int drawableId2130837929 = 2130837929;

    public static final int drawableId2130837638 = 2130837638;

    public static final int drawableId2130837520 = 2130837520;

    public static final int drawableId2130838156 = 2130838156;

    public static final int drawableId2130838601 = 2130838601;

    public static final int drawableId2130837506 = 2130837506;

    public static final int drawableId2130837671 = 2130837671;

    public static final int drawableId2130838232 = 2130838232;

    public static final int drawableId2130838861 = 2130838861;

    public static final int drawableId2130839083 = 2130839083;

    public static final int drawableId2130837565 = 2130837565;

    public static final int drawableId2130837564 = 2130837564;

    public static final int drawableId2130837527 = 2130837527;

    public static final int drawableId2130837859 = 2130837859;

    public static final int drawableId2130838113 = 2130838113;

    public static final int drawableId2130838112 = 2130838112;

    public static final int drawableId2130837739 = 2130837739;

    public static final int drawableId2130837787 = 2130837787;

    public static final int drawableId2130838454 = 2130838454;

    public static final int drawableId2130838843 = 2130838843;

    public static final int drawableId2130838104 = 2130838104;

    public static final int drawableId2130837529 = 2130837529;

    public static final int drawableId2130839059 = 2130839059;

    public static final int drawableId2130837796 = 2130837796;

    public static final int drawableId2130838118 = 2130838118;

    public static final int drawableId2130838148 = 2130838148;

    public static final int drawableId2130837809 = 2130837809;

    public static final int drawableId2130838496 = 2130838496;

    public static final int drawableId2130838495 = 2130838495;

    public static final int drawableId2130838503 = 2130838503;

    public static final int drawableId2130837673 = 2130837673;

    public static final int drawableId2130838174 = 2130838174;

    public static final int drawableId2130837949 = 2130837949;

    public static final int drawableId2130837948 = 2130837948;

    public static final int drawableId2130837996 = 2130837996;

    public static final int drawableId2130839039 = 2130839039;

    public static final int drawableId2130837997 = 2130837997;

    public static final int drawableId2130838356 = 2130838356;

    public static final int drawableId2130839040 = 2130839040;

    public static final int drawableId2130838483 = 2130838483;

    public static final int drawableId2130838152 = 2130838152;

    public static final int drawableId2130838484 = 2130838484;

    public static final int drawableId2130838485 = 2130838485;

    public static final int drawableId2130838157 = 2130838157;

    public static final int drawableId2130838486 = 2130838486;

    public static final int drawableId2130837742 = 2130837742;

    public static final int drawableId2130838159 = 2130838159;

    public static final int drawableId2130838487 = 2130838487;

    public static final int drawableId2130838153 = 2130838153;

    public static final int drawableId2130838488 = 2130838488;

    public static final int drawableId2130837516 = 2130837516;

    public static final int drawableId2130838155 = 2130838155;

    public static final int drawableId2130838489 = 2130838489;

    public static final int drawableId2130837953 = 2130837953;

    public static final int drawableId2130838340 = 2130838340;

    public static final int drawableId2130838339 = 2130838339;

    public static final int drawableId2130838862 = 2130838862;

    public static final int drawableId2130838224 = 2130838224;

    public static final int drawableId2130838111 = 2130838111;

    public static final int drawableId2130838508 = 2130838508;

    public static final int drawableId2130838507 = 2130838507;

    public static final int drawableId2130838506 = 2130838506;

    public static final int drawableId2130838505 = 2130838505;

    public static final int drawableId2130838504 = 2130838504;

    public static final int drawableId2130837530 = 2130837530;

    public static final int drawableId2130837531 = 2130837531;

    public static final int drawableId2130838721 = 2130838721;

    public static final int drawableId2130838299 = 2130838299;

    public static final int drawableId2130838502 = 2130838502;

    public static final int drawableId2130838501 = 2130838501;

    public static final int drawableId2130837613 = 2130837613;

    public static final int drawableId2130838498 = 2130838498;

    public static final int drawableId2130837915 = 2130837915;

    public static final int drawableId2130838497 = 2130838497;

    public static final int drawableId2130838500 = 2130838500;

    public static final int drawableId2130838499 = 2130838499;

    public static final int drawableId2130838300 = 2130838300;

    public static final int drawableId2130838494 = 2130838494;

    public static final int drawableId2130838493 = 2130838493;

    public static final int drawableId2130837792 = 2130837792;

    public static final int drawableId2130838478 = 2130838478;

    public static final int drawableId2130838475 = 2130838475;

    public static final int drawableId2130838476 = 2130838476;

    public static final int drawableId2130838481 = 2130838481;

    public static final int drawableId2130838482 = 2130838482;

    public static final int drawableId2130838479 = 2130838479;

    public static final int drawableId2130838480 = 2130838480;

    public static final int drawableId2130838263 = 2130838263;

    public static final int drawableId2130838370 = 2130838370;

    public static final int drawableId2130837863 = 2130837863;

    public static final int drawableId2130837933 = 2130837933;

    public static final int drawableId2130837773 = 2130837773;

    public static final int drawableId2130837895 = 2130837895;

    public static final int drawableId2130838464 = 2130838464;

    public static final int drawableId2130837550 = 2130837550;

    public static final int drawableId2130838465 = 2130838465;

    public static final int drawableId2130838466 = 2130838466;

    public static final int drawableId2130838467 = 2130838467;

    public static final int drawableId2130838547 = 2130838547;

    public static final int drawableId2130839101 = 2130839101;

    public static final int drawableId2130837532 = 2130837532;

    public static final int drawableId2130838472 = 2130838472;

    public static final int drawableId2130838832 = 2130838832;

    public static final int drawableId2130838829 = 2130838829;

    public static final int drawableId2130838468 = 2130838468;

    public static final int drawableId2130838469 = 2130838469;

    public static final int drawableId2130837916 = 2130837916;

    public static final int drawableId2130837871 = 2130837871;

    public static final int drawableId2130838490 = 2130838490;

    public static final int drawableId2130837999 = 2130837999;

    public static final int drawableId2130837559 = 2130837559;

    public static final int drawableId2130838151 = 2130838151;

    public static final int drawableId2130838491 = 2130838491;

    public static final int drawableId2130837998 = 2130837998;

    public static final int drawableId2130838492 = 2130838492;

    public static final int drawableId2130838871 = 2130838871;

    public static final int drawableId2130838233 = 2130838233;

    public static final int drawableId2130838002 = 2130838002;

    public static final int drawableId2130838234 = 2130838234;

    public static final int drawableId2130838001 = 2130838001;

    public static final int drawableId2130838000 = 2130838000;

    public static final int drawableId2130837669 = 2130837669;

    public static final int drawableId2130838160 = 2130838160;

    public static final int drawableId2130837652 = 2130837652;

    public static final int drawableId2130837921 = 2130837921;

    public static final int drawableId2130837920 = 2130837920;

    public static final int drawableId2130837903 = 2130837903;

    public static final int drawableId2130837919 = 2130837919;

    public static final int drawableId2130838222 = 2130838222;

    public static final int drawableId2130838473 = 2130838473;

    public static final int drawableId2130838474 = 2130838474;

    public static final int drawableId2130838477 = 2130838477;

    public static final int drawableId2130838228 = 2130838228;

    public static final int drawableId2130838586 = 2130838586;

    public static final int drawableId2130838888 = 2130838888;

    public static final int drawableId2130838236 = 2130838236;

    public static final int drawableId2130837713 = 2130837713;

    public static final int drawableId2130837714 = 2130837714;

    public static final int drawableId2130837712 = 2130837712;

    public static final int drawableId2130838596 = 2130838596;

    public static final int drawableId2130837846 = 2130837846;

    public static final int drawableId2130837715 = 2130837715;

    public static final int drawableId2130837637 = 2130837637;

    public static final int drawableId2130837511 = 2130837511;

    public static final int drawableId2130838138 = 2130838138;

    public static final int drawableId2130837762 = 2130837762;

    public static final int drawableId2130838442 = 2130838442;

    public static final int drawableId2130838837 = 2130838837;

    public static final int drawableId2130838581 = 2130838581;

    public static final int drawableId2130838371 = 2130838371;

    public static final int drawableId2130838447 = 2130838447;

    public static final int drawableId2130837782 = 2130837782;

    public static final int drawableId2130838580 = 2130838580;

    public static final int drawableId2130838851 = 2130838851;

    public static final int drawableId2130838453 = 2130838453;

    public static final int drawableId2130837570 = 2130837570;

    public static final int drawableId2130837932 = 2130837932;

    public static final int drawableId2130837546 = 2130837546;

    public static final int drawableId2130837752 = 2130837752;

    public static final int drawableId2130838470 = 2130838470;

    public static final int drawableId2130838471 = 2130838471;

    public static final int drawableId2130837536 = 2130837536;

    public static final int drawableId2130837950 = 2130837950;

    public static final int drawableId2130838818 = 2130838818;

    public static final int drawableId2130837549 = 2130837549;

    public static final int drawableId2130838852 = 2130838852;

    public static final int drawableId2130837885 = 2130837885;

    public static final int drawableId2130838865 = 2130838865;

    public static final int drawableId2130837886 = 2130837886;

    public static final int drawableId2130837887 = 2130837887;

    public static final int drawableId2130837888 = 2130837888;

    public static final int drawableId2130837889 = 2130837889;

    public static final int drawableId2130838890 = 2130838890;

    public static final int drawableId2130837890 = 2130837890;

    public static final int drawableId2130837891 = 2130837891;

    public static final int drawableId2130837892 = 2130837892;

    public static final int drawableId2130837893 = 2130837893;

    public static final int drawableId2130839082 = 2130839082;

    public static final int drawableId2130837894 = 2130837894;

    public static final int drawableId2130838226 = 2130838226;

    public static final int drawableId2130838887 = 2130838887;

    public static final int drawableId2130838265 = 2130838265;

    public static final int drawableId2130838139 = 2130838139;

    public static final int drawableId2130838590 = 2130838590;

    public static final int drawableId2130837775 = 2130837775;

    public static final int drawableId2130838592 = 2130838592;

    public static final int drawableId2130838286 = 2130838286;

    public static final int drawableId2130837685 = 2130837685;

    public static final int drawableId2130838354 = 2130838354;

    public static final int drawableId2130838114 = 2130838114;

    public static final int drawableId2130838307 = 2130838307;

    public static final int drawableId2130838867 = 2130838867;

    public static final int drawableId2130838040 = 2130838040;

    public static final int drawableId2130837718 = 2130837718;

    public static final int drawableId2130838137 = 2130838137;

    public static final int drawableId2130837867 = 2130837867;

    public static final int drawableId2130837719 = 2130837719;

    public static final int drawableId2130837716 = 2130837716;

    public static final int drawableId2130837717 = 2130837717;

    public static final int drawableId2130838036 = 2130838036;

    public static final int drawableId2130837681 = 2130837681;

    public static final int drawableId2130838037 = 2130838037;

    public static final int drawableId2130838038 = 2130838038;

    public static final int drawableId2130838039 = 2130838039;

    public static final int drawableId2130837783 = 2130837783;

    public static final int drawableId2130838032 = 2130838032;

    public static final int drawableId2130838033 = 2130838033;

    public static final int drawableId2130838034 = 2130838034;

    public static final int drawableId2130838035 = 2130838035;

    public static final int drawableId2130837942 = 2130837942;

    public static final int drawableId2130838048 = 2130838048;

    public static final int drawableId2130838372 = 2130838372;

    public static final int drawableId2130838176 = 2130838176;

    public static final int drawableId2130837633 = 2130837633;

    public static final int drawableId2130838991 = 2130838991;

    public static final int drawableId2130837910 = 2130837910;

    public static final int drawableId2130837803 = 2130837803;

    public static final int drawableId2130838992 = 2130838992;

    public static final int drawableId2130838003 = 2130838003;

    public static final int drawableId2130837912 = 2130837912;

    public static final int drawableId2130837906 = 2130837906;

    public static final int drawableId2130837908 = 2130837908;

    public static final int drawableId2130838143 = 2130838143;

    public static final int drawableId2130837581 = 2130837581;

    public static final int drawableId2130837580 = 2130837580;

    public static final int drawableId2130837958 = 2130837958;

    public static final int drawableId2130837956 = 2130837956;

    public static final int drawableId2130837896 = 2130837896;

    public static final int drawableId2130837957 = 2130837957;

    public static final int drawableId2130837954 = 2130837954;

    public static final int drawableId2130838264 = 2130838264;

    public static final int drawableId2130837955 = 2130837955;

    public static final int drawableId2130837904 = 2130837904;

    public static final int drawableId2130837902 = 2130837902;

    public static final int drawableId2130837900 = 2130837900;

    public static final int drawableId2130837898 = 2130837898;

    public static final int drawableId2130837636 = 2130837636;

    public static final int drawableId2130837754 = 2130837754;

    public static final int drawableId2130838816 = 2130838816;

    public static final int drawableId2130837959 = 2130837959;

    public static final int drawableId2130837631 = 2130837631;

    public static final int drawableId2130838065 = 2130838065;

    public static final int drawableId2130838064 = 2130838064;

    public static final int drawableId2130838042 = 2130838042;

    public static final int drawableId2130838041 = 2130838041;

    public static final int drawableId2130838044 = 2130838044;

    public static final int drawableId2130838043 = 2130838043;

    public static final int drawableId2130838046 = 2130838046;

    public static final int drawableId2130838045 = 2130838045;

    public static final int drawableId2130839056 = 2130839056;

    public static final int drawableId2130837962 = 2130837962;

    public static final int drawableId2130837963 = 2130837963;

    public static final int drawableId2130837964 = 2130837964;

    public static final int drawableId2130837914 = 2130837914;

    public static final int drawableId2130838798 = 2130838798;

    public static final int drawableId2130838057 = 2130838057;

    public static final int drawableId2130837897 = 2130837897;

    public static final int drawableId2130837548 = 2130837548;

    public static final int drawableId2130838066 = 2130838066;

    public static final int drawableId2130838067 = 2130838067;

    public static final int drawableId2130838924 = 2130838924;

    public static final int drawableId2130837793 = 2130837793;

    public static final int drawableId2130838068 = 2130838068;

    public static final int drawableId2130838069 = 2130838069;

    public static final int drawableId2130838070 = 2130838070;

    public static final int drawableId2130838047 = 2130838047;

    public static final int drawableId2130838008 = 2130838008;

    public static final int drawableId2130837573 = 2130837573;

    public static final int drawableId2130838010 = 2130838010;

    public static final int drawableId2130838009 = 2130838009;

    public static final int drawableId2130837966 = 2130837966;

    public static final int drawableId2130837967 = 2130837967;

    public static final int drawableId2130837937 = 2130837937;

    public static final int drawableId2130838229 = 2130838229;

    public static final int drawableId2130839111 = 2130839111;

    public static final int drawableId2130837965 = 2130837965;

    public static final int drawableId2130837558 = 2130837558;

    public static final int drawableId2130837968 = 2130837968;

    public static final int drawableId2130838051 = 2130838051;

    public static final int drawableId2130838052 = 2130838052;

    public static final int drawableId2130837960 = 2130837960;

    public static final int drawableId2130838049 = 2130838049;

    public static final int drawableId2130837961 = 2130837961;

    public static final int drawableId2130838050 = 2130838050;

    public static final int drawableId2130838055 = 2130838055;

    public static final int drawableId2130838004 = 2130838004;

    public static final int drawableId2130838056 = 2130838056;

    public static final int drawableId2130838053 = 2130838053;

    public static final int drawableId2130838054 = 2130838054;

    public static final int drawableId2130838545 = 2130838545;

    public static final int drawableId2130838063 = 2130838063;

    public static final int drawableId2130837649 = 2130837649;

    public static final int drawableId2130838005 = 2130838005;

    public static final int drawableId2130837880 = 2130837880;

    public static final int drawableId2130838006 = 2130838006;

    public static final int drawableId2130837879 = 2130837879;

    public static final int drawableId2130838007 = 2130838007;

    public static final int drawableId2130837882 = 2130837882;

    public static final int drawableId2130837881 = 2130837881;

    public static final int drawableId2130837698 = 2130837698;

    public static final int drawableId2130837544 = 2130837544;

    public static final int drawableId2130838106 = 2130838106;

    public static final int drawableId2130837765 = 2130837765;

    public static final int drawableId2130837771 = 2130837771;

    public static final int drawableId2130837738 = 2130837738;

    public static final int drawableId2130837574 = 2130837574;

    public static final int drawableId2130838301 = 2130838301;

    public static final int drawableId2130838302 = 2130838302;

    public static final int drawableId2130838858 = 2130838858;

    public static final int drawableId2130838834 = 2130838834;

    public static final int drawableId2130838949 = 2130838949;

    public static final int drawableId2130839112 = 2130839112;

    public static final int drawableId2130838015 = 2130838015;

    public static final int drawableId2130838216 = 2130838216;

    public static final int drawableId2130838990 = 2130838990;

    public static final int drawableId2130838945 = 2130838945;

    public static final int drawableId2130839100 = 2130839100;

    public static final int drawableId2130837755 = 2130837755;

    public static final int drawableId2130838071 = 2130838071;

    public static final int drawableId2130838146 = 2130838146;

    public static final int drawableId2130838790 = 2130838790;

    public static final int drawableId2130838072 = 2130838072;

    public static final int drawableId2130838145 = 2130838145;

    public static final int drawableId2130838102 = 2130838102;

    public static final int drawableId2130838121 = 2130838121;

    public static final int drawableId2130838562 = 2130838562;

    public static final int drawableId2130838141 = 2130838141;

    public static final int drawableId2130838140 = 2130838140;

    public static final int drawableId2130838011 = 2130838011;

    public static final int drawableId2130838012 = 2130838012;

    public static final int drawableId2130838456 = 2130838456;

    public static final int drawableId2130839103 = 2130839103;

    public static final int drawableId2130838584 = 2130838584;

    public static final int drawableId2130837884 = 2130837884;

    public static final int drawableId2130838893 = 2130838893;

    public static final int drawableId2130837883 = 2130837883;

    public static final int drawableId2130837686 = 2130837686;

    public static final int drawableId2130838013 = 2130838013;

    public static final int drawableId2130838014 = 2130838014;

    public static final int drawableId2130837876 = 2130837876;

    public static final int drawableId2130837508 = 2130837508;

    public static final int drawableId2130838674 = 2130838674;

    public static final int drawableId2130837878 = 2130837878;

    public static final int drawableId2130837877 = 2130837877;

    public static final int drawableId2130837704 = 2130837704;

    public static final int drawableId2130838124 = 2130838124;

    public static final int drawableId2130837913 = 2130837913;

    public static final int drawableId2130837875 = 2130837875;

    public static final int drawableId2130837524 = 2130837524;

    public static final int drawableId2130837728 = 2130837728;

    public static final int drawableId2130838363 = 2130838363;

    public static final int drawableId2130837697 = 2130837697;

    public static final int drawableId2130837672 = 2130837672;

    public static final int drawableId2130838115 = 2130838115;

    public static final int drawableId2130838292 = 2130838292;

    public static final int drawableId2130837596 = 2130837596;

    public static final int drawableId2130838175 = 2130838175;

    public static final int drawableId2130838895 = 2130838895;

    public static final int drawableId2130837571 = 2130837571;

    public static final int drawableId2130838277 = 2130838277;

    public static final int drawableId2130838574 = 2130838574;

    public static final int drawableId2130839055 = 2130839055;

    public static final int drawableId2130838239 = 2130838239;

    public static final int drawableId2130838076 = 2130838076;

    public static final int drawableId2130838075 = 2130838075;

    public static final int drawableId2130838074 = 2130838074;

    public static final int drawableId2130838073 = 2130838073;

    public static final int drawableId2130838062 = 2130838062;

    public static final int drawableId2130838058 = 2130838058;

    public static final int drawableId2130838059 = 2130838059;

    public static final int drawableId2130837675 = 2130837675;

    public static final int drawableId2130838534 = 2130838534;

    public static final int drawableId2130838099 = 2130838099;

    public static final int drawableId2130838598 = 2130838598;

    public static final int drawableId2130837747 = 2130837747;

    public static final int drawableId2130837665 = 2130837665;

    public static final int drawableId2130838214 = 2130838214;

    public static final int drawableId2130837528 = 2130837528;

    public static final int drawableId2130837534 = 2130837534;

    public static final int drawableId2130837753 = 2130837753;

    public static final int drawableId2130838791 = 2130838791;

    public static final int drawableId2130839047 = 2130839047;

    public static final int drawableId2130838360 = 2130838360;

    public static final int drawableId2130838993 = 2130838993;

    public static final int drawableId2130837939 = 2130837939;

    public static final int drawableId2130838570 = 2130838570;

    public static final int drawableId2130838579 = 2130838579;

    public static final int drawableId2130838361 = 2130838361;

    public static final int drawableId2130838098 = 2130838098;

    public static final int drawableId2130837940 = 2130837940;

    public static final int drawableId2130838870 = 2130838870;

    public static final int drawableId2130837909 = 2130837909;

    public static final int drawableId2130837513 = 2130837513;

    public static final int drawableId2130838944 = 2130838944;

    public static final int drawableId2130837539 = 2130837539;

    public static final int drawableId2130838964 = 2130838964;

    public static final int drawableId2130838282 = 2130838282;

    public static final int drawableId2130838841 = 2130838841;

    public static final int drawableId2130837538 = 2130837538;

    public static final int drawableId2130837547 = 2130837547;

    public static final int drawableId2130838268 = 2130838268;

    public static final int drawableId2130837612 = 2130837612;

    public static final int drawableId2130837614 = 2130837614;

    public static final int drawableId2130837776 = 2130837776;

    public static final int drawableId2130837744 = 2130837744;

    public static final int drawableId2130837610 = 2130837610;

    public static final int drawableId2130837509 = 2130837509;

    public static final int drawableId2130837798 = 2130837798;

    public static final int drawableId2130838130 = 2130838130;

    public static final int drawableId2130838793 = 2130838793;

    public static final int drawableId2130838060 = 2130838060;

    public static final int drawableId2130838061 = 2130838061;

    public static final int drawableId2130837740 = 2130837740;

    public static final int drawableId2130838860 = 2130838860;

    public static final int drawableId2130838078 = 2130838078;

    public static final int drawableId2130838077 = 2130838077;

    public static final int drawableId2130838892 = 2130838892;

    public static final int drawableId2130839102 = 2130839102;

    public static final int drawableId2130839095 = 2130839095;

    public static final int drawableId2130838079 = 2130838079;

    public static final int drawableId2130837545 = 2130837545;

    public static final int drawableId2130837616 = 2130837616;

    public static final int drawableId2130838845 = 2130838845;

    public static final int drawableId2130838204 = 2130838204;

    public static final int drawableId2130838108 = 2130838108;

    public static final int drawableId2130837662 = 2130837662;

    public static final int drawableId2130838578 = 2130838578;

    public static final int drawableId2130838215 = 2130838215;

    public static final int drawableId2130838838 = 2130838838;

    public static final int drawableId2130837777 = 2130837777;

    public static final int drawableId2130838594 = 2130838594;

    public static final int drawableId2130838368 = 2130838368;

    public static final int drawableId2130837947 = 2130837947;

    public static final int drawableId2130838593 = 2130838593;

    public static final int drawableId2130837946 = 2130837946;

    public static final int drawableId2130838968 = 2130838968;

    public static final int drawableId2130838438 = 2130838438;

    public static final int drawableId2130837533 = 2130837533;

    public static final int drawableId2130838445 = 2130838445;

    public static final int drawableId2130838833 = 2130838833;

    public static final int drawableId2130838127 = 2130838127;

    public static final int drawableId2130838836 = 2130838836;

    public static final int drawableId2130838178 = 2130838178;

    public static final int drawableId2130838355 = 2130838355;

    public static final int drawableId2130838969 = 2130838969;

    public static final int drawableId2130839087 = 2130839087;

    public static final int drawableId2130838799 = 2130838799;

}
