/*
 * Turns touch events into start and stop calls on AbstractAudioRecorder and leaves the choice of
 * output file to the subclass; finishRecording lets another thread wait for the worker.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * A recorder driven by a hold-to-talk button: it records while the button is held, to the file
 * that the subclass names.
 */
public abstract class AudioRecorder extends AbstractAudioRecorder {

	public AudioRecorder(Context context, int maxDurationMs, Handler handler) {
		super(context, maxDurationMs, handler);
	}

	public AudioRecorder(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * The file that the next recording goes to.
	 */
	public abstract String getRecordFilePath();

	/**
	 * Press starts a recording, release finishes it; a cancelled gesture cancels it.
	 */
	public boolean handleTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press is ignored while a recording runs or while isStopped is false.
			if (!isRecording() && isStopped()) {
				startRecording(getRecordFilePath());
			}
			break;
		case MotionEvent.ACTION_UP:
			stopRecording(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRecording(true);
			break;
		default:
			break;
		}
		// Returns true for every action so the view keeps delivering the rest of the gesture.
		return true;
	}

	/**
	 * Blocks until the worker has written the whole file, for the threads that send it while it
	 * grows.
	 */
	public void finishRecording() {
		// The field is read once so the null check and the join use the same worker; an interrupt
		// ends the wait early.
		AudioRecordWorker recordWorker = worker;
		if (recordWorker != null) {
			try {
				recordWorker.join();
			} catch (InterruptedException e) {
			}
		}
	}
}
