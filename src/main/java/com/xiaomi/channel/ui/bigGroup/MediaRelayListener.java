/*
 * Receives arrays of active ids from the media library and passes each array to the UI thread
 * through the activity's uiHandler.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.duowan.mobile.xiaomi.media.IntArrayListener;

class MediaRelayListener implements IntArrayListener{
    MediaRelayListener(final MucComposeMessageActivity owner){
        activity = owner;
    }

    final MucComposeMessageActivity activity;

    @Override
    public void onIntArray(final int[] activeYyIds) {
        // Posting moves the update off the caller's thread, since MediaRelayUpdateRunnable changes
        // views.
        activity.uiHandler.post(new MediaRelayUpdateRunnable(this, activeYyIds));
    }
}
