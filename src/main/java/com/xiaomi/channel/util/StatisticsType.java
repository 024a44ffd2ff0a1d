/*
 * Holds int codes for statistics events, plus four String keys, as compile-time constants added to
 * those inherited from CommonStatisticsType. Callers pass a code to MiliaoStatistic.recordLookup,
 * as VoipStatisticsUtils.reportStatistics does with STAT_1067. Because these are static final
 * primitives and strings, the compiler copies their values into calling classes, so changing a
 * value needs those classes rebuilt. Several names share one value, so the int alone cannot tell
 * which name a caller used.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.common.utils.CommonStatisticsType;

/**
 * Event type codes used when reporting statistics.
 */
public class StatisticsType extends CommonStatisticsType {
    /**
     * Codes are declared in no numeric order and with gaps, so a new code must be checked against
     * every existing value, inherited ones included, before it is added.
     */
    public static final int STAT_1014 = 1014;

    public static final int STAT_1015 = 1015;

    public static final int STAT_1016 = 1016;

    public static final int STAT_1019 = 1019;

    /**
     * STAT_2038_ALT below has the same value, 2038.
     */
    public static final int STAT_2038 = 2038;

    public static final int STAT_1022 = 1022;

    public static final int STAT_1023 = 1023;

    public static final int STAT_1024 = 1024;

    public static final int STAT_1025 = 1025;

    public static final int STAT_1026 = 1026;

    public static final int STAT_1054 = 1054;

    public static final int STAT_1055 = 1055;

    public static final int STAT_1056 = 1056;

    public static final int STAT_1057 = 1057;

    public static final int STAT_1058 = 1058;

    public static final int STAT_1059 = 1059;

    public static final int STAT_1066 = 1066;

    /**
     * VoipStatisticsUtils.reportStatistics records its JSON summary under this code.
     */
    public static final int STAT_1067 = 1067;

    public static final int STAT_1068 = 1068;

    public static final int STAT_1069 = 1069;

    public static final int STAT_1070 = 1070;

    public static final int STAT_1071 = 1071;

    public static final int STAT_1072 = 1072;

    public static final int STAT_1074 = 1074;

    public static final int STAT_1076 = 1076;

    public static final int STAT_1080 = 1080;

    public static final int STAT_1081 = 1081;

    public static final int STAT_1083 = 1083;

    public static final int STAT_1087 = 1087;

    public static final int STAT_1088 = 1088;

    public static final int STAT_1089 = 1089;

    public static final int STAT_1090 = 1090;

    public static final int STAT_1091 = 1091;

    public static final int STAT_1092 = 1092;

    public static final int STAT_1093 = 1093;

    public static final int STAT_2092 = 2092;

    public static final int STAT_2093 = 2093;

    public static final int STAT_2094 = 2094;

    public static final int STAT_2095 = 2095;

    public static final int STAT_1106 = 1106;

    public static final int STAT_1125 = 1125;

    public static final int STAT_1126 = 1126;

    public static final int STAT_1127 = 1127;

    public static final int STAT_1128 = 1128;

    public static final int STAT_1129 = 1129;

    public static final int STAT_1130 = 1130;

    /**
     * STAT_2022_ALT below has the same value, 2022.
     */
    public static final int STAT_2022 = 2022;

    public static final int STAT_2023 = 2023;

    public static final int STAT_2029 = 2029;

    public static final int STAT_2033 = 2033;

    public static final int STAT_2034 = 2034;

    public static final int STAT_2035 = 2035;

    public static final int STAT_2036 = 2036;

    public static final int STAT_2037 = 2037;

    /**
     * Equal to STAT_2038, so one switch cannot have case labels for both, because Java rejects
     * duplicate case constants.
     */
    public static final int STAT_2038_ALT = 2038;

    public static final int STAT_2039 = 2039;

    public static final int STAT_2040 = 2040;

    public static final int STAT_2041 = 2041;

    public static final int STAT_2042 = 2042;

    public static final int STAT_2043 = 2043;

    public static final int STAT_2044 = 2044;

    public static final int STAT_2045 = 2045;

    public static final int STAT_2046 = 2046;

    public static final int STAT_2047 = 2047;

    public static final int STAT_2190 = 2190;

    public static final int STAT_2053 = 2053;

    public static final int STAT_2058 = 2058;

    public static final int STAT_2059 = 2059;

    public static final int STAT_2061 = 2061;

    public static final int STAT_2062 = 2062;

    public static final int STAT_2063 = 2063;

    public static final int STAT_2064 = 2064;

    public static final int STAT_2065 = 2065;

    public static final int STAT_2066 = 2066;

    public static final int STAT_2067 = 2067;

    public static final int STAT_2068 = 2068;

    public static final int STAT_2069 = 2069;

    public static final int STAT_2070 = 2070;

    public static final int STAT_2071 = 2071;

    public static final int STAT_2072 = 2072;

    public static final int STAT_2085 = 2085;

    public static final int STAT_2192 = 2192;

    public static final int STAT_2191 = 2191;

    public static final int STAT_2078 = 2078;

    public static final int STAT_2082 = 2082;

    public static final int STAT_2144 = 2144;

    public static final int STAT_2145 = 2145;

    public static final int STAT_2146 = 2146;

    public static final int STAT_2147 = 2147;

    public static final int STAT_2000 = 2000;

    /**
     * Equal to STAT_2022; wherever the int is compared, the two names are interchangeable.
     */
    public static final int STAT_2022_ALT = 2022;

    public static final int STAT_2096 = 2096;

    public static final int STAT_2120 = 2120;

    public static final int STAT_2133 = 2133;

    public static final int STAT_2121 = 2121;

    public static final int STAT_2341 = 2341;

    public static final int STAT_2122 = 2122;

    public static final int STAT_2123 = 2123;

    public static final int STAT_2124 = 2124;

    public static final int STAT_2125 = 2125;

    public static final int STAT_2126 = 2126;

    public static final int STAT_2127 = 2127;

    public static final int STAT_2129 = 2129;

    public static final int STAT_2130 = 2130;

    public static final int STAT_2131 = 2131;

    public static final int STAT_2132 = 2132;

    /**
     * STAT_2155_ALT below has the same value, 2155.
     */
    public static final int STAT_2155 = 2155;

    public static final int STAT_2156 = 2156;

    public static final int STAT_2157 = 2157;

    public static final int STAT_2097 = 2097;

    public static final int STAT_2098 = 2098;

    public static final int STAT_2099 = 2099;

    public static final int STAT_2100 = 2100;

    public static final int STAT_2101 = 2101;

    public static final int STAT_2102 = 2102;

    public static final int STAT_2103 = 2103;

    public static final int STAT_2104 = 2104;

    /**
     * STAT_2117_ALT below has the same value, 2117.
     */
    public static final int STAT_2117 = 2117;

    public static final int STAT_2118 = 2118;

    public static final int STAT_2119 = 2119;

    public static final int STAT_2134 = 2134;

    public static final int STAT_2135 = 2135;

    public static final int STAT_2136 = 2136;

    public static final int STAT_2137 = 2137;

    public static final int STAT_2138 = 2138;

    public static final int STAT_2139 = 2139;

    public static final int STAT_2140 = 2140;

    public static final int STAT_2141 = 2141;

    public static final int STAT_2142 = 2142;

    public static final int STAT_2143 = 2143;

    public static final int STAT_2001 = 2001;

    public static final int STAT_2002 = 2002;

    public static final int STAT_2003 = 2003;

    public static final int STAT_2004 = 2004;

    public static final int STAT_2005 = 2005;

    public static final int STAT_2006 = 2006;

    public static final int STAT_2007 = 2007;

    public static final int STAT_2008 = 2008;

    public static final int STAT_2009 = 2009;

    public static final int STAT_2010 = 2010;

    public static final int STAT_2011 = 2011;

    public static final int STAT_2014 = 2014;

    public static final int STAT_2015 = 2015;

    public static final int STAT_2016 = 2016;

    public static final int STAT_2017 = 2017;

    public static final int STAT_2018 = 2018;

    public static final int STAT_2019 = 2019;

    public static final int STAT_2020 = 2020;

    public static final int STAT_2021 = 2021;

    public static final int STAT_2060 = 2060;

    public static final int STAT_2148 = 2148;

    public static final int STAT_2149 = 2149;

    public static final int STAT_2150 = 2150;

    public static final int STAT_2151 = 2151;

    public static final int STAT_2152 = 2152;

    public static final int STAT_2153 = 2153;

    public static final int STAT_2154 = 2154;

    /**
     * Equal to STAT_2155, with the same switch limit as the other _ALT names.
     */
    public static final int STAT_2155_ALT = 2155;

    public static final int STAT_2254 = 2254;

    public static final int STAT_2030 = 2030;

    public static final int STAT_2031 = 2031;

    public static final int STAT_2032 = 2032;

    public static final int STAT_2086 = 2086;

    public static final int STAT_2087 = 2087;

    public static final int STAT_2088 = 2088;

    public static final int STAT_2089 = 2089;

    public static final int STAT_2090 = 2090;

    public static final int STAT_2091 = 2091;

    public static final int STAT_2267 = 2267;

    public static final int STAT_2268 = 2268;

    public static final int STAT_2244 = 2244;

    public static final int STAT_2245 = 2245;

    public static final int STAT_2246 = 2246;

    public static final int STAT_2247 = 2247;

    public static final int STAT_2248 = 2248;

    public static final int STAT_2249 = 2249;

    public static final int STAT_2250 = 2250;

    public static final int STAT_2251 = 2251;

    public static final int STAT_2252 = 2252;

    public static final int STAT_2253 = 2253;

    public static final int STAT_2255 = 2255;

    public static final int STAT_2256 = 2256;

    public static final int STAT_2280 = 2280;

    public static final int STAT_2281 = 2281;

    public static final int STAT_2282 = 2282;

    public static final int STAT_2283 = 2283;

    public static final int STAT_2284 = 2284;

    public static final int STAT_2285 = 2285;

    public static final int STAT_2286 = 2286;

    public static final int STAT_2287 = 2287;

    public static final int STAT_2288 = 2288;

    public static final int STAT_2289 = 2289;

    public static final int STAT_2290 = 2290;

    public static final int STAT_2291 = 2291;

    public static final int STAT_2292 = 2292;

    public static final int STAT_2330 = 2330;
    
    public static final int STAT_2331 = 2331;
    
    public static final int STAT_2332 = 2332;
    
    public static final int STAT_2333 = 2333;
    
    public static final int STAT_2334 = 2334;

    public static final int STAT_2105 = 2105;

    public static final int STAT_2106 = 2106;

    public static final int STAT_2107 = 2107;

    public static final int STAT_2108 = 2108;

    public static final int STAT_2109 = 2109;

    public static final int STAT_2110 = 2110;

    public static final int STAT_2111 = 2111;

    public static final int STAT_2112 = 2112;

    public static final int STAT_2113 = 2113;

    public static final int STAT_2114 = 2114;

    public static final int STAT_2115 = 2115;

    public static final int STAT_2116 = 2116;

    /**
     * Equal to STAT_2117.
     */
    public static final int STAT_2117_ALT = 2117;

    /**
     * One of four String keys among the int codes; WIFI_TIMES_KEY and MOBILE_TIME_KEY follow, and
     * MOBILE_TIMES_KEY is declared further down, after STAT_2393.
     */
    public static final String WIFI_TIME_KEY = "_wifi_time";

    public static final String WIFI_TIMES_KEY = "_wifi_times";

    public static final String MOBILE_TIME_KEY = "_mobile_time";

    public static final int STAT_2265 = 2265;

    public static final int STAT_2266 = 2266;

    public static final int STAT_2457 = 2457;

    public static final int STAT_2458 = 2458;

    public static final int STAT_2459 = 2459;

    public static final int STAT_2460 = 2460;

    public static final int STAT_2461 = 2461;

    public static final int STAT_2462 = 2462;

    public static final int STAT_2463 = 2463;

    public static final int STAT_2464 = 2464;

    public static final int STAT_2465 = 2465;

    public static final int STAT_2466 = 2466;

    public static final int STAT_2467 = 2467;

    public static final int STAT_2468 = 2468;

    public static final int STAT_2469 = 2469;

    public static final int STAT_2381 = 2381;

    public static final int STAT_2382 = 2382;

    /**
     * Codes 10001 to 10005 are the largest in this class; 10002, 10003 and 10004 each also have an
     * _ALT name.
     */
    public static final int STAT_10001 = 10001;

    public static final int STAT_10002 = 10002;

    public static final int STAT_10003 = 10003;

    public static final int STAT_10004 = 10004;

    public static final int STAT_10005 = 10005;

    /**
     * Same value as STAT_10002.
     */
    public static final int STAT_10002_ALT = 10002;

    /**
     * Same value as STAT_10003.
     */
    public static final int STAT_10003_ALT = 10003;

    /**
     * Same value as STAT_10004.
     */
    public static final int STAT_10004_ALT = 10004;

    public static final int STAT_2393 = 2393;

    /**
     * Differs from MOBILE_TIME_KEY only by the trailing s, as WIFI_TIMES_KEY does from
     * WIFI_TIME_KEY.
     */
    public static final String MOBILE_TIMES_KEY = "_mobile_times";

    /**
     * Codes 9001 to 9024 are declared in order but skip 9023.
     */
    public static final int STAT_9001 = 9001;

    public static final int STAT_9002 = 9002;

    public static final int STAT_9003 = 9003;

    public static final int STAT_9004 = 9004;

    public static final int STAT_9005 = 9005;

    public static final int STAT_9006 = 9006;

    public static final int STAT_9007 = 9007;

    public static final int STAT_9008 = 9008;

    public static final int STAT_9009 = 9009;

    public static final int STAT_9010 = 9010;

    public static final int STAT_9011 = 9011;

    public static final int STAT_9012 = 9012;

    public static final int STAT_9013 = 9013;

    public static final int STAT_9014 = 9014;

    public static final int STAT_9015 = 9015;

    public static final int STAT_9016 = 9016;

    public static final int STAT_9017 = 9017;

    public static final int STAT_9018 = 9018;

    public static final int STAT_9019 = 9019;

    public static final int STAT_9020 = 9020;

    public static final int STAT_9021 = 9021;

    public static final int STAT_9022 = 9022;

    public static final int STAT_9024 = 9024;

    public static final int STAT_2342 = 2342;

    public static final int STAT_2343 = 2343;

    public static final int STAT_2344 = 2344;

    public static final int STAT_2345 = 2345;

    public static final int STAT_2346 = 2346;

    public static final int STAT_2347 = 2347;

    public static final int STAT_2348 = 2348;

    public static final int STAT_2349 = 2349;

    public static final int STAT_2350 = 2350;

    public static final int STAT_2351 = 2351;

    public static final int STAT_2352 = 2352;

    public static final int STAT_2353 = 2353;

    public static final int STAT_2354 = 2354;

    /**
     * 2355 is skipped between STAT_2354 and STAT_2356.
     */
    public static final int STAT_2356 = 2356;

    public static final int STAT_3001 = 3001;

    public static final int STAT_3002 = 3002;

    public static final int STAT_3003 = 3003;

    public static final int STAT_3004 = 3004;

    public static final int STAT_2027 = 2027;

    public static final int STAT_2028 = 2028;

    public static final int STAT_2257 = 2257;

    public static final int STAT_2258 = 2258;

    public static final int STAT_2259 = 2259;

    public static final int STAT_2260 = 2260;

    public static final int STAT_2261 = 2261;

    public static final int STAT_2262 = 2262;

    public static final int STAT_2263 = 2263;

    public static final int STAT_2264 = 2264;

    public static final int STAT_2394 = 2394;

    public static final int STAT_2395 = 2395;

    public static final int STAT_2396 = 2396;

    public static final int STAT_2397 = 2397;

    public static final int STAT_2398 = 2398;

    public static final int STAT_2399 = 2399;

    public static final int STAT_2400 = 2400;

    public static final int STAT_2401 = 2401;

}
