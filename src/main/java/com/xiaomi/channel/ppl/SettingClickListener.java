/*
 * Title bar menu click handler that only forwards to the activity's showPopupMenu, which shows the
 * popup menu.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

/**
 * Title bar menu button: opens the popup with history, re-record, sound and settings.
 */
class SettingClickListener implements View.OnClickListener {
    final PPLCompleteRecordingActivity activity;

    SettingClickListener(PPLCompleteRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPopupMenu();
    }
}
