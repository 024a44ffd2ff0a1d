/*
 * Shows at most one one-time hint per call, with keys and views paired by index. The first key not
 * yet set in preferences is marked set and its view is shown with a click listener. Each earlier,
 * already-seen view is made invisible.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.view.View;

public class CheckHintUtils
{
    public static void showHintsInOrder(Context context, String[] hintKeys, View[] showHints)
    {
        if ((hintKeys.length == 0) || (showHints.length == 0)) {
            return;
        }
        if (!PreferenceUtils.getBoolean2(context, hintKeys[0], false)) {
            // The key is stored before the view is shown, so the hint counts as seen even if it is
            // never tapped.
            PreferenceUtils.putBoolean2(context, hintKeys[0], true);
            showHints[0].setVisibility(View.VISIBLE);
            showHints[0].setOnClickListener(new HintClickListener(showHints, context, hintKeys));
        } else {
            showHints[0].setVisibility(View.INVISIBLE);
            showRemainingHints(context, hintKeys, showHints);
        }
    }

    static void showRemainingHints(Context context, String[] hintKeys, View[] showHints) {
        // Drops the first pair and recurses; recursion stops once either array is empty, so extra
        // entries in the longer array are ignored.
        String[] nextStartHints = new String[hintKeys.length - 1];
        View[] nextShowHints = new View[showHints.length - 1];
        System.arraycopy(hintKeys, 1, nextStartHints, 0, hintKeys.length - 1);
        System.arraycopy(showHints, 1, nextShowHints, 0, showHints.length - 1);
        showHintsInOrder(context, nextStartHints, nextShowHints);
    }
}
