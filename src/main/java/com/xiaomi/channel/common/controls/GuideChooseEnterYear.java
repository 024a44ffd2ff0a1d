/*
 * Shows a wheel of year labels for picking an entry year once a university and a department have
 * been chosen. bind stores the exit callback and both names, then initView inflates the layout
 * again and builds the labels with buildYearList. It then hands the wheel and the confirm button
 * to YearWheelListener and YearConfirmClickListener, each of which receives this layout. The KEY_
 * constants name the map and Intent entries that GuideFindUniversityControlActivity uses for the
 * same three values.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.wheel.ArrayWheelAdapter;
import com.xiaomi.channel.common.controls.wheel.WheelView;

import java.util.Calendar;

public class GuideChooseEnterYear extends LinearLayout {

    private static final int MIN_YEAR = 1911;

    private static final int MAX_YEAR = 2008;

    public static final String KEY_UNIVERSITY = "university";

    public static final String KEY_DEPARTMENT = "department";

    public static final String KEY_ENTER_YEAR = "enter_year";

    IActivityExitable exitable;

    String university;

    String department;

    String[] years;

    String enterYear;

    public GuideChooseEnterYear(Context context, final IActivityExitable exitable, final String university,
            final String department) {
        super(context);
        bind(exitable, university, department);
    }

    // Years from minYear to currentYear, then a separator label, then the remaining years up to maxYear.
    public static String[] buildYearList(Context context, int minYear, int maxYear, int currentYear) {
        // Returns null unless minYear <= currentYear <= maxYear.
        if (minYear > maxYear || minYear > currentYear || currentYear > maxYear) {
            return null;
        }
        // One slot for each year from minYear to maxYear, plus one for the separator. For example,
        // minYear 1, currentYear 3 and maxYear 5 give six slots: 1, 2, 3, separator, 4, 5.
        String[] invalidYears = new String[maxYear - minYear + 2];
        int i = 0;
        for (; i < currentYear - minYear + 1; i++) {
            invalidYears[i] = String.valueOf(minYear + i);
        }
        invalidYears[i] = context.getString(ResourceIds.enter_year_separator);
        i++;
        for (int j = 0; j < maxYear - currentYear; j++) {
            invalidYears[j+i] = String.valueOf(currentYear + 1 + j);
        }
        return invalidYears;
    }

    /**
     * Inflates the layout, builds the year list and wires the wheel and confirm button. bind()
     * calls this again each time the page is reused, which replaces the views of the last bind.
     */
    public void initView() {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(LayoutIds.guide_choose_enter_year, this);
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The calendar year is passed as maxYear and MAX_YEAR as currentYear. So the separator
        // follows MAX_YEAR, years after it up to the calendar year come last, and the result is
        // null when the calendar year is below MAX_YEAR.
        years = buildYearList(getContext(), MIN_YEAR, currentYear, MAX_YEAR);
        WheelView mWheelView = (WheelView) findViewById(IdRes.year_wheel);
        final Button mConfirmButton = (Button) findViewById(IdRes.confirm_button);
        mConfirmButton.setOnClickListener(new YearConfirmClickListener(this));
        mWheelView.addChangingListener(new YearWheelListener(this, getContext(), mConfirmButton, MIN_YEAR, MAX_YEAR));
        mWheelView.setAdapter(new ArrayWheelAdapter(years));
        // MAX_YEAR - MIN_YEAR + 1 = 98 year labels fill indices 0 to 97, so index 98 is the
        // separator label.
        mWheelView.setCurrentItem(98);
    }

    public void bind(final IActivityExitable exitable, final String university, final String department) {
        this.exitable = exitable;
        this.university = university;
        this.department = department;
        initView();
    }
}
