/*
 * Turns density-independent pixels into whole pixels with the display density of a given context
 * or of the application; every other method is another name for one of these two.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;

import com.xiaomi.channel.common.data.AppGlobals;

/**
 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
 */
public class DisplayUtils {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses the application's screen density.
     */
    public static int dipToPx(float dip) {
        return dipToPx(AppGlobals.getApplication(), dip);
    }

    public static int dipToPxForContext(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int dip2px(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int dpToPx(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static int dpToPx(float dip) {
        return dipToPx(dip);
    }
}
