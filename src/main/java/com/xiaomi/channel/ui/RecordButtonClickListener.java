/*
 * When clicked, starts the playLayout operation with a RecordFinishCallback wrapped in a
 * HandlerObserver bound to the activity, so audio events come back to that layout.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel.common.audio.HandlerObserver;

class RecordButtonClickListener implements View.OnClickListener {
    final AudioRecordActivity activity;

    RecordButtonClickListener(AudioRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HandlerObserver observer = HandlerObserver.create(activity,
                new RecordFinishCallback(this));
        activity.playLayout.operateOnAttachment(0L, observer, "", false);
    }
}
