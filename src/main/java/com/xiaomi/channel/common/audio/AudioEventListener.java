/*
 * Receives each AudioPlayEvent that AudioEventHandler takes from a message.
 */
package com.xiaomi.channel.common.audio;

public interface AudioEventListener {
	public void onAudioStatus(AudioPlayEvent event);
}
