/*
 * Audio click callback that the adapter attaches to each row's audio layout; a click redraws every
 * row so each play state is re-read from PlaybackManager.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.ui.ScaleableAudioPlayLayout;

class PPLAudioRefreshListener implements ScaleableAudioPlayLayout.ScalebleAudioClickListener {
    final PPLConversationAdapter adapter;
    
    PPLAudioRefreshListener(final PPLConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAudioClicked() {
        adapter.notifyDataSetChanged();
    }

}
