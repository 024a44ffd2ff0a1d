package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class RemindImageToggleListener
    implements android.view.View.OnClickListener
{

    RemindImageToggleListener(RemindSetTimeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Flips whether the remind also alarms the owner and updates the toggle image.
        activity.remindMe = !activity.remindMe;
        if(activity.remindMe)
            activity.remindMeToggle.setImageResource(R.drawable.images_on);
        else
            activity.remindMeToggle.setImageResource(R.drawable.images_off);
    }

    final RemindSetTimeActivity activity;
}
