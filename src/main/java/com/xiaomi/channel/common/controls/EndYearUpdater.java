/*
 * Reacts to a change of the end-year wheel by recording whether an end year is set and which one.
 * It then enables the confirm button, with the enabled colors, only when both years are set and
 * the start is not after the end.
 */
package com.xiaomi.channel.common.controls;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdResources;

import java.util.Calendar;

class EndYearUpdater implements CompleteDetailsInfoActivity.Updater {
    final CompleteDetailsInfoActivity activity;

    EndYearUpdater(CompleteDetailsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYearChanged(boolean enabled, int position) {
        activity.yearRangeState.endYearEnabled = enabled;
        if (enabled) {
            // Position 0 means the current calendar year. Any other position is parsed from
            // endYearLabels, and a non-numeric label throws NumberFormatException. When the wheel
            // is disabled, endYear keeps its last value.
            activity.yearRangeState.endYear = 0 == position ? Calendar.getInstance()
                    .get(Calendar.YEAR) : Integer
                    .valueOf(activity.endYearLabels[position]);
        }
        // The button is disabled first so that every path failing the check below leaves it off. A
        // start equal to the end counts as valid.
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
