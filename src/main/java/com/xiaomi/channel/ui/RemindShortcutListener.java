/*
 * Click handler that offers to add a home-screen shortcut for the remind screen, passing type 3,
 * the remind shortcut name string and the remind icon drawable.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.openApp.OpenAppUtils;
import com.xiaomi.channel_mface.R;

class RemindShortcutListener
    implements android.view.View.OnClickListener
{

    RemindShortcutListener(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        OpenAppUtils.showAddShortcutDialog(activity, 3, R.string.remind_shortcut_name, R.drawable.mi_icon_remind);
    }

    final RemindActivity activity;
}
