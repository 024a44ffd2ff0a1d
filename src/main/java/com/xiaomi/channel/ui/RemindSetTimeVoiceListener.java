/*
 * On click, hands the reminder voice to the activity's SoundPlayLayout through
 * operateOnAttachment, with 0L and an empty string as arguments. It registers
 * RemindSetTimeVoiceCallback, wrapped by HandlerObserver.create, to receive the resulting playback
 * events.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.audio.HandlerObserver;

class RemindSetTimeVoiceListener implements View.OnClickListener {
    final RemindSetTimeActivity activity;

    RemindSetTimeVoiceListener(RemindSetTimeActivity remindSetTimeActivity) {
        this.activity = remindSetTimeActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.soundPlayLayout.operateOnAttachment(0L, HandlerObserver.create(this.activity, new RemindSetTimeVoiceCallback(this)), "", false);
    }
}
