/*
 * Dialog button listener that clears the repeat choice by replacing daysOfWeek with a new
 * DaysOfWeek(0) and then showing that object's description in repeatModeText.
 */
package com.xiaomi.channel.ui;

import android.content.DialogInterface;

import com.xiaomi.channel.providers.WifiMessage$Remind;

class RepeatDaysDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    RepeatDaysDialogListener(RemindSetTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.daysOfWeek = new WifiMessage$Remind.DaysOfWeek(0);
        activity.repeatModeText.setText(activity.daysOfWeek.describe(activity));
    }

    final RemindSetTimeActivity activity;
}
