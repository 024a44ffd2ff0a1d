/*
 * Handles the birthday dialog's button: it reads the three wheel positions into a Calendar and
 * formats the result. It then hands the date and the hide-year choice to a SaveBirthdayTask that
 * runs in the background.
 */
package com.xiaomi.channel.common.namecard;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.xiaomi.channel.common.controls.wheel.WheelView;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

import java.util.Calendar;

/**
 * Saves the date on the three wheels as the birthday. The wheel indexes are turned back the way
 * showBirthdayPicker set them: year = index + 1900, month = index (0-based), day = index + 1.
 */
class BirthdayPickListener implements DialogInterface.OnClickListener {
    final NameCardActivity activity;
    final WheelView yearWheel;
    final WheelView monthWheel;
    final WheelView dayWheel;
    final CheckBox hideYearBox;

    BirthdayPickListener(NameCardActivity activity, WheelView yearWheel, WheelView monthWheel,
            WheelView dayWheel, CheckBox hideYearBox) {
        this.activity = activity;
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
        this.hideYearBox = hideYearBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts from the current moment, so only year, month and day are replaced below and the
        // time-of-day fields keep their current values.
        Calendar calendar = Calendar.getInstance();
        // A day past the end of the month rolls into the next month, e.g. 02-31 becomes 03-03.
        calendar.set(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        SaveBirthdayTask task = new SaveBirthdayTask(activity);
        task.birthday = NameCardActivity.DATE_FORMAT.format(calendar.getTime());
        task.hideYear = hideYearBox.isChecked();
        // Runs through AsyncTaskUtils, so the click returns before the birthday is saved.
        AsyncTaskUtils.executeTask(task, new Void[0]);
    }
}
