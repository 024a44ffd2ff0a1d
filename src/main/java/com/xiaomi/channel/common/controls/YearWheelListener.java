/*
 * Tracks the enter-year wheel by storing the year at the new position on the activity. It disables
 * the button when the wheel rests on the extra slot just past the year range.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.widget.Button;

import com.xiaomi.channel.common.controls.wheel.OnWheelChangedListener;
import com.xiaomi.channel.common.controls.wheel.WheelView;

class YearWheelListener implements OnWheelChangedListener {
    int startYear;
    int endYear;
    final GuideChooseEnterYear activity;
    Context context;
    Button button;

    public YearWheelListener(GuideChooseEnterYear activity,
            Context context, Button button, int startYear, int endYear) {
        this.activity = activity;
        this.context = context;
        this.button = button;
        this.endYear = endYear;
        this.startYear = startYear;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (oldValue == newValue)
            return;
        // The range holds endYear - startYear + 1 years at positions 0 upward, so a position equal
        // to that count is the slot after the last year. For example, a 5-year range disables the
        // button at position 5 and leaves enterYear unchanged.
        if (this.endYear - this.startYear + 1 == newValue)
            this.button.setEnabled(false);
        else {
            this.button.setEnabled(true);
            this.activity.enterYear = this.activity.years[newValue];
        }
    }
}
