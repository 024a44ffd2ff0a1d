/*
 * Declares 392 int constants whose upper 16 bits are 0x7f08 in every case and whose low 16 bits
 * repeat the hex suffix of the name, so DRAWABLE_0020 holds 0x7f080020. The suffixes lie between
 * 0x0000 and 0x04EC with many gaps, and the declaration order follows neither names nor values.
 * Nothing here computes or reads these values; each is a compile-time constant used by name, so
 * javac copies the literal into every referring class and a changed value only reaches callers
 * that are recompiled. The class is final and declares no constructor, so Java supplies a public
 * no-argument one.
 */
package com.xiaomi.channel.resources;

/**
 * Resource id constants.
 */
public final class DrawableIds {
    /**
     * Worked value: 0x7f080020 is 0x7f08 * 65536 + 0x20, that is 2131230720 + 32 = 2131230752. The
     * top byte 0x7f keeps the sign bit clear, so every constant here is a positive int and plain <
     * and > comparisons order them the same way as their suffixes.
     */
    public static final int DRAWABLE_0020 = 0x7f080020;
    /**
     * DRAWABLE_049B is declared before 0499 and 049A on the next two lines; since every
     * initializer is its own literal, moving or regrouping lines changes no value and no constant
     * depends on another.
     */
    public static final int DRAWABLE_049B = 0x7f08049b;
    public static final int DRAWABLE_0027 = 0x7f080027;
    public static final int DRAWABLE_0499 = 0x7f080499;
    public static final int DRAWABLE_049A = 0x7f08049a;
    public static final int DRAWABLE_0172 = 0x7f080172;
    public static final int DRAWABLE_0165 = 0x7f080165;
    public static final int DRAWABLE_01CF = 0x7f0801cf;
    /**
     * 0x04EB is 1259, the second-highest suffix; only DRAWABLE_04EC is above it, and no suffix
     * from 0x04B2 to 0x04EA is declared.
     */
    public static final int DRAWABLE_04EB = 0x7f0804eb;
    public static final int DRAWABLE_009B = 0x7f08009b;
    public static final int DRAWABLE_01AE = 0x7f0801ae;
    public static final int DRAWABLE_0019 = 0x7f080019;
    public static final int DRAWABLE_00FB = 0x7f0800fb;
    public static final int DRAWABLE_001A = 0x7f08001a;
    /**
     * DRAWABLE_0007 sits in the run 0x0000 to 0x0008, all nine of which are declared; 0x0009 to
     * 0x000D are skipped and the next suffix is 0x000E.
     */
    public static final int DRAWABLE_0007 = 0x7f080007;
    public static final int DRAWABLE_01CA = 0x7f0801ca;
    public static final int DRAWABLE_022D = 0x7f08022d;
    public static final int DRAWABLE_00CD = 0x7f0800cd;
    public static final int DRAWABLE_00D4 = 0x7f0800d4;
    public static final int DRAWABLE_0297 = 0x7f080297;
    public static final int DRAWABLE_0002 = 0x7f080002;
    public static final int DRAWABLE_0251 = 0x7f080251;
    /**
     * DRAWABLE_0321 belongs to the run 0x0302 to 0x032C, which holds 0x032C - 0x0302 + 1 = 43
     * consecutive values spread over non-adjacent lines; 0x0301 and 0x032D are not declared.
     */
    public static final int DRAWABLE_0321 = 0x7f080321;
    public static final int DRAWABLE_0215 = 0x7f080215;
    public static final int DRAWABLE_0001 = 0x7f080001;
    public static final int DRAWABLE_01C9 = 0x7f0801c9;
    public static final int DRAWABLE_0026 = 0x7f080026;
    public static final int DRAWABLE_0475 = 0x7f080475;
    public static final int DRAWABLE_0029 = 0x7f080029;
    public static final int DRAWABLE_0252 = 0x7f080252;
    public static final int DRAWABLE_046F = 0x7f08046f;
    public static final int DRAWABLE_01B0 = 0x7f0801b0;
    public static final int DRAWABLE_001D = 0x7f08001d;
    /**
     * A value splits back apart with bit arithmetic: DRAWABLE_0077 & 0xFFFF gives 0x77 (119) and
     * DRAWABLE_0077 >>> 16 gives 0x7f08, the upper half shared by every constant in this class.
     */
    public static final int DRAWABLE_0077 = 0x7f080077;
    public static final int DRAWABLE_0318 = 0x7f080318;
    public static final int DRAWABLE_0479 = 0x7f080479;
    public static final int DRAWABLE_023E = 0x7f08023e;
    public static final int DRAWABLE_0484 = 0x7f080484;
    public static final int DRAWABLE_0150 = 0x7f080150;
    public static final int DRAWABLE_0011 = 0x7f080011;
    public static final int DRAWABLE_003D = 0x7f08003d;
    public static final int DRAWABLE_0322 = 0x7f080322;
    public static final int DRAWABLE_01B6 = 0x7f0801b6;
    public static final int DRAWABLE_00D1 = 0x7f0800d1;
    public static final int DRAWABLE_0327 = 0x7f080327;
    public static final int DRAWABLE_0354 = 0x7f080354;
    public static final int DRAWABLE_0090 = 0x7f080090;
    public static final int DRAWABLE_002C = 0x7f08002c;
    public static final int DRAWABLE_03D6 = 0x7f0803d6;
    public static final int DRAWABLE_00DE = 0x7f0800de;
    public static final int DRAWABLE_02BA = 0x7f0802ba;
    public static final int DRAWABLE_049F = 0x7f08049f;
    public static final int DRAWABLE_03F3 = 0x7f0803f3;
    public static final int DRAWABLE_023A = 0x7f08023a;
    public static final int DRAWABLE_002F = 0x7f08002f;
    public static final int DRAWABLE_00E2 = 0x7f0800e2;
    public static final int DRAWABLE_0183 = 0x7f080183;
    public static final int DRAWABLE_0075 = 0x7f080075;
    public static final int DRAWABLE_0214 = 0x7f080214;
    public static final int DRAWABLE_03D5 = 0x7f0803d5;
    public static final int DRAWABLE_0006 = 0x7f080006;
    public static final int DRAWABLE_0071 = 0x7f080071;
    public static final int DRAWABLE_0078 = 0x7f080078;
    /**
     * DRAWABLE_0000 equals the shared 0x7f080000 base, so subtracting it from any constant here
     * leaves only the suffix; DRAWABLE_0020 - DRAWABLE_0000 is 32.
     */
    public static final int DRAWABLE_0000 = 0x7f080000;
    public static final int DRAWABLE_016F = 0x7f08016f;
    public static final int DRAWABLE_00FD = 0x7f0800fd;
    public static final int DRAWABLE_0171 = 0x7f080171;
    public static final int DRAWABLE_00CF = 0x7f0800cf;
    public static final int DRAWABLE_045B = 0x7f08045b;
    public static final int DRAWABLE_0105 = 0x7f080105;
    public static final int DRAWABLE_001F = 0x7f08001f;
    /**
     * DRAWABLE_03D8 is inside the nine consecutive suffixes 0x03D5 to 0x03DD; neither 0x03D4 nor
     * 0x03DE is declared.
     */
    public static final int DRAWABLE_03D8 = 0x7f0803d8;
    public static final int DRAWABLE_0299 = 0x7f080299;
    public static final int DRAWABLE_002B = 0x7f08002b;
    /**
     * Every value here is above the highest DimenIds value (0x7f07001b) and below the lowest
     * StringIds value (0x7f090000), because 0x7f08 lies between 0x7f07 and 0x7f09, so no constant
     * here equals a constant of the other id classes alongside it.
     */
    public static final int DRAWABLE_00DA = 0x7f0800da;
    public static final int DRAWABLE_0222 = 0x7f080222;
    public static final int DRAWABLE_00DF = 0x7f0800df;
    public static final int DRAWABLE_031C = 0x7f08031c;
    public static final int DRAWABLE_02EE = 0x7f0802ee;
    public static final int DRAWABLE_0473 = 0x7f080473;
    public static final int DRAWABLE_0494 = 0x7f080494;
    public static final int DRAWABLE_0074 = 0x7f080074;
    public static final int DRAWABLE_01A5 = 0x7f0801a5;
    public static final int DRAWABLE_0241 = 0x7f080241;
    public static final int DRAWABLE_0474 = 0x7f080474;
    public static final int DRAWABLE_008F = 0x7f08008f;
    /**
     * 0x04EC (1260) is the highest suffix, so a table indexed by the low 16 bits would need 1261
     * slots, of which only the 392 named here are filled.
     */
    public static final int DRAWABLE_04EC = 0x7f0804ec;
    public static final int DRAWABLE_00D3 = 0x7f0800d3;
    public static final int DRAWABLE_047A = 0x7f08047a;
    public static final int DRAWABLE_00F4 = 0x7f0800f4;
    public static final int DRAWABLE_03DA = 0x7f0803da;
    public static final int DRAWABLE_0072 = 0x7f080072;
    public static final int DRAWABLE_031D = 0x7f08031d;
    public static final int DRAWABLE_0220 = 0x7f080220;
    public static final int DRAWABLE_0476 = 0x7f080476;
    public static final int DRAWABLE_0237 = 0x7f080237;
    public static final int DRAWABLE_0316 = 0x7f080316;
    public static final int DRAWABLE_0238 = 0x7f080238;
    public static final int DRAWABLE_002E = 0x7f08002e;
    public static final int DRAWABLE_00EF = 0x7f0800ef;
    public static final int DRAWABLE_01B4 = 0x7f0801b4;
    public static final int DRAWABLE_01C1 = 0x7f0801c1;
    public static final int DRAWABLE_0226 = 0x7f080226;
    public static final int DRAWABLE_00D2 = 0x7f0800d2;
    public static final int DRAWABLE_00DB = 0x7f0800db;
    public static final int DRAWABLE_019D = 0x7f08019d;
    public static final int DRAWABLE_0264 = 0x7f080264;
    public static final int DRAWABLE_0309 = 0x7f080309;
    public static final int DRAWABLE_036A = 0x7f08036a;
    public static final int DRAWABLE_00EE = 0x7f0800ee;
    public static final int DRAWABLE_0212 = 0x7f080212;
    /**
     * DRAWABLE_0034 ends a run of 28 consecutive suffixes starting at 0x0019 (0x34 - 0x19 + 1 =
     * 28); 0x0035 to 0x003A are not declared, the next run is 0x003B to 0x003E, and nothing from
     * 0x003F to 0x006F has a name here.
     */
    public static final int DRAWABLE_0034 = 0x7f080034;
    public static final int DRAWABLE_0304 = 0x7f080304;
    public static final int DRAWABLE_0033 = 0x7f080033;
    public static final int DRAWABLE_002D = 0x7f08002d;
    public static final int DRAWABLE_0032 = 0x7f080032;
    public static final int DRAWABLE_0031 = 0x7f080031;
    public static final int DRAWABLE_046D = 0x7f08046d;
    public static final int DRAWABLE_0224 = 0x7f080224;
    public static final int DRAWABLE_045D = 0x7f08045d;
    public static final int DRAWABLE_04B0 = 0x7f0804b0;
    public static final int DRAWABLE_047B = 0x7f08047b;
    public static final int DRAWABLE_001E = 0x7f08001e;
    public static final int DRAWABLE_0326 = 0x7f080326;
    public static final int DRAWABLE_0472 = 0x7f080472;
    public static final int DRAWABLE_024F = 0x7f08024f;
    public static final int DRAWABLE_003B = 0x7f08003b;
    /**
     * DRAWABLE_0070 starts a run of ten consecutive suffixes, 0x0070 through 0x0079, whose other
     * members are on scattered lines.
     */
    public static final int DRAWABLE_0070 = 0x7f080070;
    public static final int DRAWABLE_0471 = 0x7f080471;
    public static final int DRAWABLE_0385 = 0x7f080385;
    public static final int DRAWABLE_01BD = 0x7f0801bd;
    public static final int DRAWABLE_022F = 0x7f08022f;
    public static final int DRAWABLE_031F = 0x7f08031f;
    public static final int DRAWABLE_0279 = 0x7f080279;
    public static final int DRAWABLE_04AE = 0x7f0804ae;
    public static final int DRAWABLE_0221 = 0x7f080221;
    public static final int DRAWABLE_0013 = 0x7f080013;
    public static final int DRAWABLE_00F5 = 0x7f0800f5;
    public static final int DRAWABLE_0182 = 0x7f080182;
    public static final int DRAWABLE_000E = 0x7f08000e;
    public static final int DRAWABLE_0024 = 0x7f080024;
    public static final int DRAWABLE_0250 = 0x7f080250;
    public static final int DRAWABLE_0325 = 0x7f080325;
    public static final int DRAWABLE_0106 = 0x7f080106;
    public static final int DRAWABLE_0319 = 0x7f080319;
    public static final int DRAWABLE_002A = 0x7f08002a;
    public static final int DRAWABLE_0161 = 0x7f080161;
    public static final int DRAWABLE_03DB = 0x7f0803db;
    public static final int DRAWABLE_0230 = 0x7f080230;
    public static final int DRAWABLE_022B = 0x7f08022b;
    /**
     * When adding a constant, the compiler rejects a repeated field name but accepts a repeated
     * value under a new name; such a pair only fails to compile where both appear as case labels
     * of one switch, because duplicate case constants are an error.
     */
    public static final int DRAWABLE_0451 = 0x7f080451;
    public static final int DRAWABLE_0249 = 0x7f080249;
    public static final int DRAWABLE_0497 = 0x7f080497;
    public static final int DRAWABLE_01C3 = 0x7f0801c3;
    public static final int DRAWABLE_04A6 = 0x7f0804a6;
    public static final int DRAWABLE_0022 = 0x7f080022;
    public static final int DRAWABLE_0228 = 0x7f080228;
    public static final int DRAWABLE_022A = 0x7f08022a;
    public static final int DRAWABLE_0310 = 0x7f080310;
    public static final int DRAWABLE_0439 = 0x7f080439;
    public static final int DRAWABLE_02F1 = 0x7f0802f1;
    public static final int DRAWABLE_0453 = 0x7f080453;
    public static final int DRAWABLE_00F6 = 0x7f0800f6;
    public static final int DRAWABLE_021A = 0x7f08021a;
    public static final int DRAWABLE_046B = 0x7f08046b;
    public static final int DRAWABLE_00FA = 0x7f0800fa;
    public static final int DRAWABLE_00F0 = 0x7f0800f0;
    public static final int DRAWABLE_0295 = 0x7f080295;
    public static final int DRAWABLE_00D8 = 0x7f0800d8;
    public static final int DRAWABLE_0460 = 0x7f080460;
    public static final int DRAWABLE_022E = 0x7f08022e;
    public static final int DRAWABLE_045C = 0x7f08045c;
    public static final int DRAWABLE_031B = 0x7f08031b;
    public static final int DRAWABLE_0005 = 0x7f080005;
    /**
     * As constant variables these can serve as switch case labels and annotation element values,
     * and reading one does not trigger initialization of this class.
     */
    public static final int DRAWABLE_01C4 = 0x7f0801c4;
    public static final int DRAWABLE_031A = 0x7f08031a;
    public static final int DRAWABLE_0458 = 0x7f080458;
    public static final int DRAWABLE_0239 = 0x7f080239;
    public static final int DRAWABLE_0217 = 0x7f080217;
    public static final int DRAWABLE_00D5 = 0x7f0800d5;
    public static final int DRAWABLE_0302 = 0x7f080302;
    public static final int DRAWABLE_0097 = 0x7f080097;
    public static final int DRAWABLE_023B = 0x7f08023b;
    public static final int DRAWABLE_0356 = 0x7f080356;
    public static final int DRAWABLE_00DC = 0x7f0800dc;
    public static final int DRAWABLE_00EC = 0x7f0800ec;
    public static final int DRAWABLE_0218 = 0x7f080218;
    public static final int DRAWABLE_00F7 = 0x7f0800f7;
    public static final int DRAWABLE_02EF = 0x7f0802ef;
    public static final int DRAWABLE_00F1 = 0x7f0800f1;
    public static final int DRAWABLE_00FC = 0x7f0800fc;
    public static final int DRAWABLE_032C = 0x7f08032c;
    public static final int DRAWABLE_0213 = 0x7f080213;
    public static final int DRAWABLE_0298 = 0x7f080298;
    public static final int DRAWABLE_0233 = 0x7f080233;
    public static final int DRAWABLE_0199 = 0x7f080199;
    public static final int DRAWABLE_0232 = 0x7f080232;
    public static final int DRAWABLE_032A = 0x7f08032a;
    public static final int DRAWABLE_023D = 0x7f08023d;
    public static final int DRAWABLE_0098 = 0x7f080098;
    public static final int DRAWABLE_00D7 = 0x7f0800d7;
    public static final int DRAWABLE_02BB = 0x7f0802bb;
    public static final int DRAWABLE_03F1 = 0x7f0803f1;
    public static final int DRAWABLE_03D7 = 0x7f0803d7;
    public static final int DRAWABLE_01C5 = 0x7f0801c5;
    public static final int DRAWABLE_029A = 0x7f08029a;
    public static final int DRAWABLE_0236 = 0x7f080236;
    public static final int DRAWABLE_01D2 = 0x7f0801d2;
    public static final int DRAWABLE_00E1 = 0x7f0800e1;
    public static final int DRAWABLE_0483 = 0x7f080483;
    public static final int DRAWABLE_01CE = 0x7f0801ce;
    public static final int DRAWABLE_0457 = 0x7f080457;
    public static final int DRAWABLE_030B = 0x7f08030b;
    public static final int DRAWABLE_0305 = 0x7f080305;
    public static final int DRAWABLE_046E = 0x7f08046e;
    public static final int DRAWABLE_009C = 0x7f08009c;
    public static final int DRAWABLE_023F = 0x7f08023f;
    public static final int DRAWABLE_030A = 0x7f08030a;
    public static final int DRAWABLE_03DD = 0x7f0803dd;
    public static final int DRAWABLE_01A9 = 0x7f0801a9;
    public static final int DRAWABLE_0012 = 0x7f080012;
    public static final int DRAWABLE_04A9 = 0x7f0804a9;
    public static final int DRAWABLE_0296 = 0x7f080296;
    public static final int DRAWABLE_027E = 0x7f08027e;
    public static final int DRAWABLE_0384 = 0x7f080384;
    public static final int DRAWABLE_01B1 = 0x7f0801b1;
    public static final int DRAWABLE_0028 = 0x7f080028;
    /**
     * DRAWABLE_01A3 lies in the run 0x01A2 to 0x01B4, 19 consecutive suffixes; 0x01A1 and 0x01B5
     * are not declared.
     */
    public static final int DRAWABLE_01A3 = 0x7f0801a3;
    public static final int DRAWABLE_021E = 0x7f08021e;
    public static final int DRAWABLE_0262 = 0x7f080262;
    public static final int DRAWABLE_04B1 = 0x7f0804b1;
    public static final int DRAWABLE_0303 = 0x7f080303;
    public static final int DRAWABLE_00DD = 0x7f0800dd;
    public static final int DRAWABLE_0235 = 0x7f080235;
    public static final int DRAWABLE_0096 = 0x7f080096;
    public static final int DRAWABLE_02BC = 0x7f0802bc;
    public static final int DRAWABLE_046C = 0x7f08046c;
    public static final int DRAWABLE_01B2 = 0x7f0801b2;
    public static final int DRAWABLE_01D1 = 0x7f0801d1;
    public static final int DRAWABLE_04AC = 0x7f0804ac;
    public static final int DRAWABLE_0231 = 0x7f080231;
    public static final int DRAWABLE_0094 = 0x7f080094;
    public static final int DRAWABLE_0461 = 0x7f080461;
    public static final int DRAWABLE_0073 = 0x7f080073;
    public static final int DRAWABLE_01B3 = 0x7f0801b3;
    public static final int DRAWABLE_0404 = 0x7f080404;
    public static final int DRAWABLE_00D6 = 0x7f0800d6;
    public static final int DRAWABLE_042C = 0x7f08042c;
    /**
     * DRAWABLE_0450 belongs to the 16 consecutive suffixes 0x044F to 0x045E; 0x045F is skipped
     * before DRAWABLE_0460 and DRAWABLE_0461.
     */
    public static final int DRAWABLE_0450 = 0x7f080450;
    public static final int DRAWABLE_04AF = 0x7f0804af;
    public static final int DRAWABLE_0025 = 0x7f080025;
    public static final int DRAWABLE_00F8 = 0x7f0800f8;
    public static final int DRAWABLE_00D9 = 0x7f0800d9;
    public static final int DRAWABLE_0308 = 0x7f080308;
    public static final int DRAWABLE_03C1 = 0x7f0803c1;
    public static final int DRAWABLE_0478 = 0x7f080478;
    public static final int DRAWABLE_0023 = 0x7f080023;
    public static final int DRAWABLE_0315 = 0x7f080315;
    public static final int DRAWABLE_0170 = 0x7f080170;
    public static final int DRAWABLE_045A = 0x7f08045a;
    public static final int DRAWABLE_019A = 0x7f08019a;
    public static final int DRAWABLE_001C = 0x7f08001c;
    public static final int DRAWABLE_0091 = 0x7f080091;
    public static final int DRAWABLE_008E = 0x7f08008e;
    public static final int DRAWABLE_00D0 = 0x7f0800d0;
    public static final int DRAWABLE_0324 = 0x7f080324;
    public static final int DRAWABLE_0181 = 0x7f080181;
    public static final int DRAWABLE_0355 = 0x7f080355;
    public static final int DRAWABLE_0317 = 0x7f080317;
    public static final int DRAWABLE_0008 = 0x7f080008;
    public static final int DRAWABLE_02F2 = 0x7f0802f2;
    public static final int DRAWABLE_01AC = 0x7f0801ac;
    public static final int DRAWABLE_04A1 = 0x7f0804a1;
    public static final int DRAWABLE_0320 = 0x7f080320;
    public static final int DRAWABLE_003C = 0x7f08003c;
    public static final int DRAWABLE_03DC = 0x7f0803dc;
    public static final int DRAWABLE_01C7 = 0x7f0801c7;
    public static final int DRAWABLE_0498 = 0x7f080498;
    public static final int DRAWABLE_01A4 = 0x7f0801a4;
    public static final int DRAWABLE_00E0 = 0x7f0800e0;
    /**
     * DRAWABLE_021D opens a run of 38 consecutive suffixes up to 0x0242 (0x242 - 0x21D + 1 = 38);
     * 0x021C is not declared, which splits it from the run 0x020F to 0x021B.
     */
    public static final int DRAWABLE_021D = 0x7f08021d;
    public static final int DRAWABLE_01CC = 0x7f0801cc;
    public static final int DRAWABLE_0030 = 0x7f080030;
    public static final int DRAWABLE_024A = 0x7f08024a;
    public static final int DRAWABLE_01AD = 0x7f0801ad;
    public static final int DRAWABLE_0329 = 0x7f080329;
    public static final int DRAWABLE_00ED = 0x7f0800ed;
    public static final int DRAWABLE_045E = 0x7f08045e;
    public static final int DRAWABLE_0196 = 0x7f080196;
    public static final int DRAWABLE_0134 = 0x7f080134;
    public static final int DRAWABLE_0328 = 0x7f080328;
    public static final int DRAWABLE_04A2 = 0x7f0804a2;
    public static final int DRAWABLE_032B = 0x7f08032b;
    public static final int DRAWABLE_01CB = 0x7f0801cb;
    public static final int DRAWABLE_0225 = 0x7f080225;
    public static final int DRAWABLE_0109 = 0x7f080109;
    public static final int DRAWABLE_0495 = 0x7f080495;
    public static final int DRAWABLE_001B = 0x7f08001b;
    public static final int DRAWABLE_0307 = 0x7f080307;
    public static final int DRAWABLE_00E3 = 0x7f0800e3;
    public static final int DRAWABLE_0454 = 0x7f080454;
    public static final int DRAWABLE_019B = 0x7f08019b;
    public static final int DRAWABLE_0482 = 0x7f080482;
    public static final int DRAWABLE_0496 = 0x7f080496;
    public static final int DRAWABLE_01AA = 0x7f0801aa;
    public static final int DRAWABLE_0133 = 0x7f080133;
    public static final int DRAWABLE_02F0 = 0x7f0802f0;
    public static final int DRAWABLE_0079 = 0x7f080079;
    public static final int DRAWABLE_0248 = 0x7f080248;
    public static final int DRAWABLE_02EC = 0x7f0802ec;
    public static final int DRAWABLE_0004 = 0x7f080004;
    public static final int DRAWABLE_01A8 = 0x7f0801a8;
    public static final int DRAWABLE_000F = 0x7f08000f;
    public static final int DRAWABLE_01C6 = 0x7f0801c6;
    public static final int DRAWABLE_0477 = 0x7f080477;
    public static final int DRAWABLE_04AD = 0x7f0804ad;
    public static final int DRAWABLE_01A7 = 0x7f0801a7;
    public static final int DRAWABLE_0455 = 0x7f080455;
    public static final int DRAWABLE_009D = 0x7f08009d;
    /**
     * DRAWABLE_00EB starts the run 0x00EB to 0x00FD, 19 values; below it 0x00E8 to 0x00EA are not
     * declared, and the run 0x00CF to 0x00E5 ends at DRAWABLE_00E5.
     */
    public static final int DRAWABLE_00EB = 0x7f0800eb;
    public static final int DRAWABLE_019E = 0x7f08019e;
    public static final int DRAWABLE_020F = 0x7f08020f;
    public static final int DRAWABLE_01A2 = 0x7f0801a2;
    public static final int DRAWABLE_019C = 0x7f08019c;
    public static final int DRAWABLE_0240 = 0x7f080240;
    public static final int DRAWABLE_0306 = 0x7f080306;
    public static final int DRAWABLE_0470 = 0x7f080470;
    public static final int DRAWABLE_021F = 0x7f08021f;
    public static final int DRAWABLE_0486 = 0x7f080486;
    public static final int DRAWABLE_030C = 0x7f08030c;
    public static final int DRAWABLE_030D = 0x7f08030d;
    public static final int DRAWABLE_024E = 0x7f08024e;
    public static final int DRAWABLE_016D = 0x7f08016d;
    public static final int DRAWABLE_01BF = 0x7f0801bf;
    public static final int DRAWABLE_030F = 0x7f08030f;
    public static final int DRAWABLE_0459 = 0x7f080459;
    public static final int DRAWABLE_030E = 0x7f08030e;
    public static final int DRAWABLE_0312 = 0x7f080312;
    public static final int DRAWABLE_0311 = 0x7f080311;
    public static final int DRAWABLE_0003 = 0x7f080003;
    public static final int DRAWABLE_0092 = 0x7f080092;
    public static final int DRAWABLE_0314 = 0x7f080314;
    public static final int DRAWABLE_0313 = 0x7f080313;
    public static final int DRAWABLE_0093 = 0x7f080093;
    public static final int DRAWABLE_0219 = 0x7f080219;
    public static final int DRAWABLE_022C = 0x7f08022c;
    public static final int DRAWABLE_0323 = 0x7f080323;
    public static final int DRAWABLE_03F2 = 0x7f0803f2;
    public static final int DRAWABLE_0173 = 0x7f080173;
    public static final int DRAWABLE_044F = 0x7f08044f;
    public static final int DRAWABLE_01CD = 0x7f0801cd;
    public static final int DRAWABLE_0135 = 0x7f080135;
    public static final int DRAWABLE_00F3 = 0x7f0800f3;
    public static final int DRAWABLE_047C = 0x7f08047c;
    public static final int DRAWABLE_01AB = 0x7f0801ab;
    public static final int DRAWABLE_003E = 0x7f08003e;
    public static final int DRAWABLE_0227 = 0x7f080227;
    public static final int DRAWABLE_0010 = 0x7f080010;
    public static final int DRAWABLE_0456 = 0x7f080456;
    public static final int DRAWABLE_01BE = 0x7f0801be;
    public static final int DRAWABLE_01AF = 0x7f0801af;
    public static final int DRAWABLE_021B = 0x7f08021b;
    public static final int DRAWABLE_01C2 = 0x7f0801c2;
    public static final int DRAWABLE_01C8 = 0x7f0801c8;
    public static final int DRAWABLE_0234 = 0x7f080234;
    public static final int DRAWABLE_0223 = 0x7f080223;
    public static final int DRAWABLE_03D9 = 0x7f0803d9;
    public static final int DRAWABLE_0452 = 0x7f080452;
    public static final int DRAWABLE_0485 = 0x7f080485;
    public static final int DRAWABLE_0210 = 0x7f080210;
    public static final int DRAWABLE_04A0 = 0x7f0804a0;
    public static final int DRAWABLE_049E = 0x7f08049e;
    public static final int DRAWABLE_049D = 0x7f08049d;
    public static final int DRAWABLE_0076 = 0x7f080076;
    /**
     * DRAWABLE_01D0 is inside the 22 consecutive suffixes 0x01BD to 0x01D2 (0x1D2 - 0x1BD + 1 =
     * 22).
     */
    public static final int DRAWABLE_01D0 = 0x7f0801d0;
    public static final int DRAWABLE_0211 = 0x7f080211;
    public static final int DRAWABLE_00F9 = 0x7f0800f9;
    public static final int DRAWABLE_00F2 = 0x7f0800f2;
    public static final int DRAWABLE_0229 = 0x7f080229;
    public static final int DRAWABLE_023C = 0x7f08023c;
    public static final int DRAWABLE_0216 = 0x7f080216;
    public static final int DRAWABLE_0273 = 0x7f080273;
    public static final int DRAWABLE_00E4 = 0x7f0800e4;
    public static final int DRAWABLE_011F = 0x7f08011f;
    public static final int DRAWABLE_01C0 = 0x7f0801c0;
    public static final int DRAWABLE_0021 = 0x7f080021;
    public static final int DRAWABLE_00E5 = 0x7f0800e5;
    public static final int DRAWABLE_0242 = 0x7f080242;
    public static final int DRAWABLE_031E = 0x7f08031e;
    public static final int DRAWABLE_0095 = 0x7f080095;
    /**
     * DRAWABLE_00E7 has no declared neighbour, since neither 0x00E6 nor 0x00E8 appears, so code
     * stepping through suffixes one at a time finds it isolated.
     */
    public static final int DRAWABLE_00E7 = 0x7f0800e7;
    /**
     * The last declaration has no special role; a new constant can go anywhere in the body,
     * because no value is derived from its position.
     */
    public static final int DRAWABLE_01A6 = 0x7f0801a6;
}
