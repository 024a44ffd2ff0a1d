/*
 * Handles a long press on the reminder tile by offering to add a shortcut, passing 3 with the
 * notify label and the reminder icon. It always returns true, so the long press is consumed.
 */
package com.xiaomi.channel.openApp;

import android.view.View;

import com.xiaomi.channel_mface.R;

class RemindLongClickListener implements View.OnLongClickListener {
    final MiWorldOpenAppAdapter adapter;

    RemindLongClickListener(MiWorldOpenAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        OpenAppUtils.showAddShortcutDialog(adapter.activity, 3,
                R.string.notify, R.drawable.mi_icon_remind);
        return true;
    }
}
