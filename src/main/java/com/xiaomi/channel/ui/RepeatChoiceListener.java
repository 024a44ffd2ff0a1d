/*
 * Multi-choice listener for the repeat dialog that writes each checked or unchecked item into the
 * activity's daysOfWeek, using the item index as the day.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

class RepeatChoiceListener
    implements android.content.DialogInterface.OnMultiChoiceClickListener
{

    RepeatChoiceListener(RemindSetTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        activity.daysOfWeek.setDay(which, isChecked);
    }

    final RemindSetTimeActivity activity;
}
