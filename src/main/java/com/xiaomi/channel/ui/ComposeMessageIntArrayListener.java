/*
 * Receives id arrays from the media layer and posts them through the send button's View.post.
 * AudioListenerRunnable then applies them on the UI thread.
 */
package com.xiaomi.channel.ui;

import com.duowan.mobile.xiaomi.media.IntArrayListener;

class ComposeMessageIntArrayListener implements IntArrayListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageIntArrayListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onIntArray(int[] yyIds) {
        activity.sendButton.post(new AudioListenerRunnable(this, yyIds));
    }
}
