/*
 * Mutable start and end year choice shared by the two year updaters and the confirm listener. It
 * starts with no start year and with the end year enabled at the current year.
 */
package com.xiaomi.channel.common.controls;

import java.util.Calendar;

class YearRangeState {
    public int startYear;
    public int endYear;
    public boolean startYearEnabled;
    public boolean endYearEnabled;

    final CompleteDetailsInfoActivity activity;

    YearRangeState(CompleteDetailsInfoActivity activity) {
        this.activity = activity;
        // by default, endYear is the current year
        endYear = Calendar.getInstance().get(Calendar.YEAR);
        startYearEnabled = false;
        endYearEnabled = true;
    }
}
