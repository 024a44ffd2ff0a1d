/*
 * Click handler for a remind row's audio bubble. It asks the SoundPlayLayout captured when the row
 * was bound to act on its attachment, passing the activity's audioPlayer. That makes every row use
 * the same player object.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.control.SoundPlayLayout;

class SoundPlayClickListener implements View.OnClickListener {
    final ShowRemindAdapter adapter;
    private final SoundPlayLayout playLayout;

    SoundPlayClickListener(ShowRemindAdapter showRemindAdapter, SoundPlayLayout soundPlayLayout) {
        this.adapter = showRemindAdapter;
        this.playLayout = soundPlayLayout;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.playLayout.operateOnAttachment(0L, this.adapter.activity.audioPlayer, null, false);
    }
}
