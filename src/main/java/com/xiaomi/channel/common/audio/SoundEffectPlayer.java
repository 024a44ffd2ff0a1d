/*
 * Plays one sound resource at a time. play first stops and releases any earlier player, then
 * creates a fresh one, and skips playback when MediaPlayer.create returns null. stop does nothing
 * when no player exists.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundEffectPlayer {
	private Context context;
	private int resId;
	private MediaPlayer player = null;

	public SoundEffectPlayer(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public void play() {
		stop();

		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.setLooping(false);
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
