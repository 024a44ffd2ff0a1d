/*
 * Runs on the UI thread with an id array from ComposeMessageIntArrayListener. It stores the ids as
 * the active set and then redraws the group voip view.
 */
package com.xiaomi.channel.ui;

class AudioListenerRunnable implements Runnable {
	final ComposeMessageIntArrayListener listener;
	final int[] yyIds;
	
	AudioListenerRunnable(ComposeMessageIntArrayListener $listener, int[] $yyIds) {
		listener = $listener;
		yyIds = $yyIds;
	}
	
	@Override
	public void run() {
        listener.activity.voipDataModel.setActiveYyIds(yyIds);
        listener.activity.refreshGroupVoipView();
    }
}
