package com.xiaomi.channel.ui;

/**
 * Notified on every play() call before playback starts.
 */
public interface ScaleableAudioPlayLayout$ScalebleAudioClickListener {
	public abstract void onAudioClicked();
}
