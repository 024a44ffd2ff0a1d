package com.xiaomi.channel.ui;

/**
 * Callback from ScaleableAudioPlayLayout when a type 2 play event arrives.
 */
public interface ScaleableAudioPlayLayout$OnPlayProgress {
	public abstract void onPlayStopped();
}
