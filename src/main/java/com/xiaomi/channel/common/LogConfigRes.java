/*
 * Republishes raw resource ids from the app's generated R class as constants of this package. Each
 * constant holds exactly the id of the raw file it mirrors, so callers can name those files
 * through this class alone.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Raw resource ids: configuration files, stores and bundled media.
 */
public final class LogConfigRes {
    public static final int city_db = R.raw.city_db;
    public static final int defaultWhBackground = R.raw.default_wh_background;
    public static final int defaultWwBackground = R.raw.default_ww_background;
    public static final int gif_record_sound = R.raw.gif_record_sound;
    public static final int logConfig = R.raw.log_config;
    public static final int namecardThemes = R.raw.namecard_themes;
    public static final int trust_store = R.raw.trust_store;
}
