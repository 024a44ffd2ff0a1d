/*
 * Horizontal progress bar whose value is the raw recorder amplitude, full at 32767.
 */
package com.xiaomi.channel.sixin;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Bar that shows the recorder's peak amplitude while a voice message is recorded.
 */
public class VolumeView extends ProgressBar {
	/** Peak of a 16-bit PCM sample, the largest amplitude the recorder reports. */
	static final int MAX_AMPLITUDE = 32767;

	public VolumeView(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		// The maximum equals the amplitude range, so setVolume needs no scaling: 16384 fills about
		// half the bar, and ProgressBar clamps anything above the maximum.
		setMax(MAX_AMPLITUDE);
	}

	public void setVolume(int amplitude) {
		setProgress(amplitude);
	}
}
