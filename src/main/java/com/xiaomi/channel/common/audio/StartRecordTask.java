/*
 * doInBackground creates the recorder's worker and blocks on waitForStart. onPostExecute then
 * either announces the start or releases the worker and reports a cancel. cancelRecording lets a
 * stop win over a slow start.
 */
package com.xiaomi.channel.common.audio;

import android.os.AsyncTask;

/**
 * Starts the recorder's worker off the UI thread and reports on the UI thread whether the
 * microphone started.
 */
class StartRecordTask extends AsyncTask<Void, Void, Boolean> {
	final AbstractAudioRecorder recorder;
	/** true once the worker records; read by stopRecording */
	volatile boolean initialized = false;
	private volatile boolean cancelled = false;

	StartRecordTask(AbstractAudioRecorder recorder) {
		this.recorder = recorder;
	}

	void cancelRecording() {
		cancelled = true;
		// cancel(false) does not interrupt waitForStart; a cancelled AsyncTask gets onCancelled
		// instead of onPostExecute, so the branch below is skipped.
		cancel(false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		recorder.createWorker();
		boolean success = recorder.worker.waitForStart();
		// A stop that came while the microphone was starting ends the worker here.
		if (cancelled) {
			recorder.releaseWorker();
			return false;
		}
		initialized = success;
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			recorder.onRecordStart();
		} else {
			recorder.releaseWorker();
			recorder.stopped = true;
			AbstractAudioRecorder.notifyListenersStop();
			recorder.onRecordCancel();
		}
	}
}
