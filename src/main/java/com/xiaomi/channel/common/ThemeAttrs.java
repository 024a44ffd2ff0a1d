/*
 * Holds integer theme constants named after their values, plus two aliases of animation resource
 * ids from the generated R class.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

public final class ThemeAttrs {
    /**
     * The theme values are not consecutive; there are gaps after 2130968576, 2130968582 and
     * 2130968593.
     */
    public static final int THEME_2130968576 = 2130968576;
    public static final int THEME_2130968582 = 2130968582;
    public static final int THEME_2130968589 = 2130968589;
    public static final int THEME_2130968590 = 2130968590;
    public static final int THEME_2130968591 = 2130968591;
    public static final int THEME_2130968592 = 2130968592;
    public static final int THEME_2130968593 = 2130968593;
    public static final int THEME_2130968601 = 2130968601;
    public static final int THEME_2130968602 = 2130968602;

    /**
     * These aliases follow R.anim, so they change whenever resources are regenerated, while the
     * literal constants above stay fixed.
     */
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
}
