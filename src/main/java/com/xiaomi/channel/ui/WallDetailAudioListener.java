/*
 * Audio event listener for the wall detail screen. Every playback status event refreshes the
 * header, whatever the event holds.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.audio.AudioEventListener;
import com.xiaomi.channel.common.audio.AudioPlayEvent;

class WallDetailAudioListener implements AudioEventListener {

	final WallDetailActivity activity;
	
	WallDetailAudioListener(WallDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAudioStatus(AudioPlayEvent audioEvent) {
        activity.refreshHeader();
	}
}
