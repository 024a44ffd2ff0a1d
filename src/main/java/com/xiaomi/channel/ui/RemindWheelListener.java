/*
 * Wheel change listener for RemindSetTimeActivity that stores the newly selected day, hour or
 * minute, choosing which one by the wheel's view id. Day and minute look up the wheel position in
 * the activity's arrays, while the hour is the position itself as a string, so item 9 gives "9".
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.controls.wheel.OnWheelChangedListener;
import com.xiaomi.channel.common.controls.wheel.WheelView;
import com.xiaomi.channel_mface.R;

class RemindWheelListener
    implements OnWheelChangedListener
{

    RemindWheelListener(RemindSetTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        if(wheel.getId() == R.id.remind_day)
            activity.selectedDay = activity.dayKeys[activity.dayWheel.getCurrentItem()];
        else
        if(wheel.getId() == R.id.remind_hour)
            activity.selectedHour = (new StringBuilder()).append("").append(activity.hourWheel.getCurrentItem()).toString();
        else
        if(wheel.getId() == R.id.remind_mins)
            activity.selectedMinute = RemindSetTimeActivity.MINUTES[activity.minuteWheel.getCurrentItem()];
    }

    final RemindSetTimeActivity activity;
}
