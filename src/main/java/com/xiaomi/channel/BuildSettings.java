/*
 * Derives build flags from the single BUILD_VERSION string: build types by whole-string matches
 * ignoring case, and test, channel and RC flags by substring or prefix tests.
 */
package com.xiaomi.channel;

public class BuildSettings {
    public final static String BUILD_VERSION = "500_1_android";

    public final static String BUILD_TYPE_DEBUG = "DEBUG";

    public final static String BUILD_TYPE_LOGABLE = "LOGABLE";

    public final static boolean IS_TEST_BUILD = BUILD_VERSION.contains("2A2FE0D7");
    /**
     * Debug is on for a test build or when the whole version equals DEBUG; with the current
     * version value neither test passes.
     */
    public final static boolean IS_DEBUG = IS_TEST_BUILD || BUILD_TYPE_DEBUG.equalsIgnoreCase(BUILD_VERSION);

    public final static boolean IS_LOG_ENABLED = BUILD_TYPE_LOGABLE.equalsIgnoreCase(BUILD_VERSION);

    public final static String BUILD_TYPE_BETA = "BETA";

    public final static String CHANNEL_YY = "YY";
    public final static boolean IS_YY_CHANNEL = BUILD_VERSION.contains(CHANNEL_YY);

    public final static boolean IS_TEST_SERVER = BUILD_VERSION.equalsIgnoreCase("TEST");

    public final static boolean IS_BETA = BUILD_TYPE_BETA.equalsIgnoreCase(BUILD_VERSION);

    public final static boolean IS_RC = BUILD_VERSION != null
            && BUILD_VERSION.startsWith("RC");

}
