/*
 * An immutable value handed to observers. The one-argument constructor leaves duration and
 * position at 0, which only progress events fill.
 */
package com.xiaomi.channel.common.audio;

/**
 * A playback state change sent to observers: 0 error, 1 preparing, 2 playing, 3 stopped,
 * 4 progress (with duration and position in ms), 5 stalled, 6 downloading.
 */
public class AudioPlayEvent {
	public final int state;
	public final int duration;
	public final int position;

	public AudioPlayEvent(int state) {
		this(state, 0, 0);
	}

	public AudioPlayEvent(int state, int duration, int position) {
		this.state = state;
		this.duration = duration;
		this.position = position;
	}
}
