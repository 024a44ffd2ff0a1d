/*
 * On click, passes attachment id 0, an empty string and false to
 * audioPlayLayout.operateOnAttachment, together with an observer that wraps a new
 * PlaybackListener.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

import com.xiaomi.channel.common.audio.HandlerObserver;

class PlayClickListener implements View.OnClickListener {

    final PPLCompleteInfoActivity activity;

    PlayClickListener(PPLCompleteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HandlerObserver observer =
                HandlerObserver.create(this.activity, new PlaybackListener(this));
        activity.audioPlayLayout.operateOnAttachment(0L, observer, "", false);
    }

}
