/*
 * Built with a cancel flag. After the worker is released in the background, onPostExecute marks
 * the recorder stopped, tells all listeners, and picks one recorder callback.
 */
package com.xiaomi.channel.common.audio;

import android.os.AsyncTask;

/**
 * Waits off the UI thread for the worker to finish the file, then tells the recorder how the
 * recording ended: cancelled, failed or finished.
 */
class StopRecordTask extends AsyncTask<Void, Void, Void> {
	final AbstractAudioRecorder recorder;
	private final boolean cancel;

	StopRecordTask(AbstractAudioRecorder recorder, boolean cancel) {
		this.recorder = recorder;
		this.cancel = cancel;
	}

	@Override
	protected Void doInBackground(Void... params) {
		recorder.releaseWorker();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		recorder.stopped = true;
		AbstractAudioRecorder.notifyListenersStop();
		// A cancel wins over an error, and only a clean recording reaches onRecordResume.
		if (cancel) {
			recorder.onRecordError();
		} else if (recorder.worker.hasError()) {
			recorder.onRecordFinish();
		} else {
			recorder.onRecordResume();
		}
	}
}
