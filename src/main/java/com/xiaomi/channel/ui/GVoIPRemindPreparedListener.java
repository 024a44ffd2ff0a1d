/*
 * Once the media player is prepared, playback starts on the activity's player, then the activity
 * starts vibrating.
 */
package com.xiaomi.channel.ui;

import android.media.MediaPlayer;

class GVoIPRemindPreparedListener implements MediaPlayer.OnPreparedListener {
	final GVoIPRemindActivity activity;

	GVoIPRemindPreparedListener(GVoIPRemindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.mediaPlayer.start();
		activity.startVibration();
	}
}
