/*
 * Applies one array of active ids on the UI thread. The data model is updated first, so that
 * updateVoipViews then draws the new state.
 */
package com.xiaomi.channel.ui.bigGroup;

class MediaRelayUpdateRunnable implements Runnable {
    MediaRelayUpdateRunnable(final MediaRelayListener listener,
           final int[] activeYyIds){
        owner = listener;
        this.activeYyIds = activeYyIds;
    }

    final MediaRelayListener owner;
    final int[] activeYyIds;

    @Override
    public void run() {
        owner.activity.voipDataModel.setActiveYyIds(activeYyIds);
        owner.activity.updateVoipViews();
    }
}
