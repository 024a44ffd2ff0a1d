package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the list of existing reminds.
 */
class RemindOpenListListener
    implements android.view.View.OnClickListener
{

    RemindOpenListListener(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(activity, ShowRemindActivity.class);
        activity.startActivity(intent);
    }

    final RemindActivity activity;
}
