/*
 * Confirm listener for the repeat dialog that shows the daysOfWeek description in repeatModeText.
 * When days repeat, it also shows a toast naming them. In both cases it resets the day wheel to
 * its first item.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class RepeatConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    RepeatConfirmListener(RemindSetTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.repeatModeText.setText(activity.daysOfWeek.describe(activity));
        if(activity.daysOfWeek.isRepeating())
        {
            // The duration value 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, activity.getString(R.string.remind_set_repeat_tip, new Object[] {
                activity.daysOfWeek.describe(activity)
            }), 0).show();
            activity.dayWheel.setCurrentItem(0);
        } else
        {
            activity.dayWheel.setCurrentItem(0);
        }
    }

    final RemindSetTimeActivity activity;
}
