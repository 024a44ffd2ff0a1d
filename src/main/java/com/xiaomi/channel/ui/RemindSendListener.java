/*
 * Click handler that records statistic event 2254 and then opens the activity's text input dialog,
 * passing two null values and true as its options.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.util.MiliaoStatistic;

class RemindSendListener
    implements android.view.View.OnClickListener
{

    RemindSendListener(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        MiliaoStatistic.recordEvent(activity, 2254);
        activity.textInputDialog.showInputWithOptions(null, null, true);
    }

    final RemindActivity activity;
}
