/*
 * Takes the release channel from the build version string and tests it for the CT marker.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.BuildSettings;

/**
 * The release channel is the build version the package was made for, as BuildSettings tells
 * channels apart (IS_YY_CHANNEL).
 */
public class ReleaseChannelUtils {
    public static final String CHANNEL_CT = "CT";

    public static String getReleaseChannel() {
        return BuildSettings.BUILD_VERSION;
    }

    public static boolean isCtChannel() {
        // A substring test, so a build version containing "CT" anywhere counts.
        return getReleaseChannel().contains(CHANNEL_CT);
    }

    public static boolean isCtRelease() {
        return isCtChannel();
    }
}
