/*
 * Passes each message whose obj is an AudioPlayEvent to the listener's onAudioStatus, on the
 * creating thread's Looper; other messages are dropped.
 */
package com.xiaomi.channel.common.audio;

import android.os.Handler;
import android.os.Message;

final class AudioEventHandler extends Handler {
	final AudioEventListener listener;

	AudioEventHandler(AudioEventListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		Object obj = msg.obj;
		if (obj instanceof AudioPlayEvent) {
			AudioPlayEvent hoe = (AudioPlayEvent) obj;
			listener.onAudioStatus(hoe);
		}
	}
}
