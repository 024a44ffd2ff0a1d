/*
 * Runs one recording session at a time per instance and sends start and stop events to listeners
 * shared by every instance. startRecording notifies the listeners, marks the state, stores the
 * target path, calls the onPrepareRecord hook and launches a StartRecordTask. stopRecording
 * cancels that task if it is still running, then either ends at once, when the task never
 * initialized, or hands off to a StopRecordTask. The audio work sits in an AudioRecordWorker that
 * createWorker builds from the stored path, handler and maximum duration, and queries for path,
 * duration and volume go straight to it.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;

/**
 * Abstract class for recording, provides subscription for state notify.
 */
public abstract class AbstractAudioRecorder {
	public static final int MIN_LENGTH_MS = 1000;
	public static final int SECOND_MS = 1000;
	public static final int DEFAULT_MAX_DURATION_MS = 60000;
	/**
	 * Static, so listeners added through any recorder hear the starts and stops of every recorder.
	 */
	private static ArrayList<RecordStateListener> activeListeners = new ArrayList<RecordStateListener>();
	protected AudioRecordWorker worker;
	String filePath;
	private boolean recording;
	private StartRecordTask startTask;
	boolean stopped = true;
	// these are for the job of recording.
	public final Context context;
	private int maxDurationMs;
	private Handler handler;

	public AbstractAudioRecorder(Context context, int maxDurationMs, Handler handler) {
		super();
		this.context = context;
		this.maxDurationMs = maxDurationMs;
		this.handler = handler;
	}

	public AbstractAudioRecorder(Context context, Handler handler) {
		this(context, DEFAULT_MAX_DURATION_MS, handler);
	}

	public static void addListener(RecordStateListener l) {
		activeListeners.add(l);
	}

	public static void removeListener(RecordStateListener l) {
		activeListeners.remove(l);
	}

	private static void notifyListenersStart() {
		for (RecordStateListener l : activeListeners) {
			l.onRecordStart();
		}
	}

	static void notifyListenersStop() {
		for (RecordStateListener l : activeListeners) {
			l.onRecordStop();
		}
	}

	public abstract void onRecordStart();

	public void startRecording(String filePath) {
		notifyListenersStart();
		this.recording = true;
		this.stopped = false;
		
		// Must be set before createWorker runs, since the worker is built from this path.
		this.filePath = filePath;
		onPrepareRecord();

		startTask = new StartRecordTask(this);
		startTask.execute();
	}

	/**
	 * worker is assigned only in createWorker, so this and the duration and volume getters need it
	 * to have run.
	 */
	public String getFilePath() {
		return this.worker.getFilePath();
	}

	/**
	 * Stop the recording
	 */
	public void stopRecording(boolean keepFile) {
		// Calling while not recording does nothing, so a repeated stop is ignored.
		if (!recording) {

		} else {
			recording = false;
			onRecordStop();
			if (startTask.getStatus() != AsyncTask.Status.FINISHED) {
				startTask.cancelRecording();
			}
			// No StopRecordTask runs in this branch, so stopped and the listeners' stop event are
			// set here instead.
			if (!startTask.initialized) {
				MyLog.warn(
						"the end recording is called, but actually is not properly initialized.");
				stopped = true;
				notifyListenersStop();
			} else {
				new StopRecordTask(this, keepFile).execute();
			}
		}
	}

	public synchronized void createWorker() {
		worker = new AudioRecordWorker(context, filePath, handler,
				maxDurationMs);
		worker.start();
	}

	public boolean isStopped() {
		return this.stopped;
	}

	public boolean isRecording() {
		return recording;
	}

	public long getDuration() {
		return worker.getDuration();
	}

	public int getVolume() {
		return worker.getVolume();
	}

	public abstract void onPrepareRecord();

	public void releaseWorker() {
		if (null != this.worker) {
			worker.release();
		}
	}

	public abstract void onRecordResume();

	public abstract void onRecordFinish();

	public abstract void onRecordError();

	public abstract void onRecordCancel();

	public abstract void onRecordStop();

}
