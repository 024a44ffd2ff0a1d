/*
 * Returns the chosen year range to the caller as RESULT_OK extras and finishes the activity.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;

class CompleteDetailsConfirmListener implements View.OnClickListener {
    final CompleteDetailsInfoActivity activity;

    CompleteDetailsConfirmListener(CompleteDetailsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent resultData = new Intent();
        resultData.putExtra("response_begin_year",
                activity.yearRangeState.startYear);
        // An end year equal to the current calendar year is sent as 0, and any earlier end year is
        // sent unchanged. The current year is the default end in YearRangeState and the position-0
        // choice in EndYearUpdater.
        resultData.putExtra("response_end_year",
                activity.yearRangeState.endYear == Calendar.getInstance()
                        .get(Calendar.YEAR) ? 0 : activity.yearRangeState.endYear);
        activity.setResult(Activity.RESULT_OK, resultData);
        activity.finish();
    }
}
