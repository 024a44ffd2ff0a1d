/*
 * Start-wheel counterpart of EndYearUpdater: records whether a start year is set and its value. It
 * then enables the confirm button, with the enabled colors, only when both years are set and the
 * start is not after the end.
 */
package com.xiaomi.channel.common.controls;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdResources;

class StartYearUpdater implements CompleteDetailsInfoActivity.Updater {
    final CompleteDetailsInfoActivity activity;

    StartYearUpdater(CompleteDetailsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYearChanged(boolean enabled, int position) {
        activity.yearRangeState.startYearEnabled = enabled;
        if (enabled) {
            // Every position, including 0, is parsed from startYearLabels, unlike the end wheel. A
            // non-numeric label throws NumberFormatException.
            activity.yearRangeState.startYear = Integer
                    .valueOf(activity.startYearLabels[position]);
        }
        // YearRangeState starts with startYearEnabled false, so the button stays disabled until a
        // start year is enabled.
        activity.confirmButton.setEnabled(false);
        if (activity.yearRangeState.startYearEnabled
                && activity.yearRangeState.endYearEnabled && (activity.yearRangeState.startYear <= activity.yearRangeState.endYear)) {
            activity.confirmButton.setEnabled(true);
            activity.confirmButton.setTextColor(activity
                    .getResources().getColor(IdResources.confirmEnabledText));
            activity.confirmButton.setBackgroundResource(DrawableResources.confirmEnabledBackground
                    );
        } else {
            activity.confirmButton
                    .setTextColor(activity.getResources().getColor(
                            IdResources.confirmDisabledText));
            activity.confirmButton
                    .setBackgroundResource(DrawableResources.confirmDisabledBackground);
        }
    }
}
