/*
 * Click handler that closes the RemindActivity it was built with by calling finish on it.
 */
package com.xiaomi.channel.ui;

import android.view.View;

class RemindCloseListener
    implements android.view.View.OnClickListener
{

    RemindCloseListener(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }

    final RemindActivity activity;
}
