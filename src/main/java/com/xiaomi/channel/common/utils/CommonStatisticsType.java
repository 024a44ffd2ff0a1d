/*
 * Holds statistics type ids as int constants, each named after its own value, plus an array of
 * five further ids; the class has no behaviour of its own.
 */
package com.xiaomi.channel.common.utils;

public class CommonStatisticsType
{
    /**
     * The constants are not in numeric order and the runs skip values such as 2224, 2235 and 2391,
     * so check a new id against all of them to avoid a duplicate.
     */
    public static final int STAT_2335 = 2335;
    public static final int STAT_2336 = 2336;
    public static final int STAT_2337 = 2337;
    public static final int STAT_2338 = 2338;
    public static final int STAT_2379 = 2379;
    public static final int STAT_2380 = 2380;
    public static final int STAT_2383 = 2383;
    public static final int STAT_2384 = 2384;
    public static final int STAT_2385 = 2385;
    public static final int STAT_2386 = 2386;
    public static final int STAT_2387 = 2387;
    public static final int STAT_2388 = 2388;
    public static final int STAT_2389 = 2389;
    public static final int STAT_2390 = 2390;
    public static final int STAT_2301 = 2301;
    public static final int STAT_2392 = 2392;
    public static final int STAT_2378 = 2378;
    public static final int STAT_2216 = 2216;
    public static final int STAT_2217 = 2217;
    public static final int STAT_2218 = 2218;
    public static final int STAT_2219 = 2219;
    public static final int STAT_2220 = 2220;
    public static final int STAT_2221 = 2221;
    public static final int STAT_2222 = 2222;
    public static final int STAT_2223 = 2223;
    public static final int STAT_2225 = 2225;
    public static final int STAT_2226 = 2226;
    public static final int STAT_2227 = 2227;
    public static final int STAT_2228 = 2228;
    public static final int STAT_2229 = 2229;
    public static final int STAT_2230 = 2230;
    public static final int STAT_2231 = 2231;
    public static final int STAT_2232 = 2232;
    public static final int STAT_2233 = 2233;
    public static final int STAT_2234 = 2234;
    public static final int STAT_2236 = 2236;
    public static final int STAT_2237 = 2237;
    public static final int STAT_2238 = 2238;
    public static final int STAT_2239 = 2239;
    public static final int STAT_2240 = 2240;
    public static final int STAT_2241 = 2241;
    public static final int STAT_2242 = 2242;
    public static final int STAT_2243 = 2243;
    /**
     * These five ids lie between 3001 and 3413, above the 2216–2392 range of the single constants,
     * and are kept in ascending order.
     */
    public static final int[] STAT_GROUP_IDS = { 3001, 3155, 3208, 3343, 3413 };
}
