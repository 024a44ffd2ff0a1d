/*
 * Opens an AudioRecord sized for whole frames and runs a capture thread that fills one frame
 * buffer at a time and delivers it to the RecordListener with the current muted flag. Construction
 * either yields an initialized device or throws after releasing it; start() begins recording and
 * the thread, and release() stops both. The volatile running flag is the only state the two
 * threads share. The listener is read into a local before each call, so it can be swapped while
 * running.
 */
package com.duowan.mobile.xiaomi.media;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

/**
 * Captures 16-bit mono PCM from the microphone on its own thread and hands it over one frame of
 * interval milliseconds at a time. While the user is muted (SdkConfig's disabled flag) frames are
 * still read but reported as silent, so nothing is encoded. A failed read ends the thread and is
 * reported through onRecordError.
 */
class Recorder {
	private final AudioRecord mAudioRecord;
	private final int mFrameSize;
	private RecordListener mRecordDataHandler = null;
	private Thread mThread = null;
	private volatile boolean mRunning = false;

	/**
	 * Throws IllegalStateException when the device cannot be opened with these settings.
	 */
	Recorder(int sampleRate, int micType, int interval) {
		// Bytes per frame of 16-bit mono: 16000 Hz and 20 ms give 16000 * 2 * 20 / 1000 = 640.
		// Multiplying before dividing keeps the result exact for whole-millisecond intervals.
		mFrameSize = sampleRate * 2 * interval / 1000;
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The device buffer is the device minimum or four frames, whichever is larger.
		int bufferSize = Math.max(minSize, mFrameSize * 4);
		mAudioRecord = new AudioRecord(micType, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// The device is freed before throwing, because the caller gets no object it could
			// release.
			mAudioRecord.release();
			throw new IllegalStateException("AudioRecord not initialized, source " + micType
					+ " rate " + sampleRate);
		}
	}

	void setRecordDataHandler(RecordListener handler) {
		mRecordDataHandler = handler;
	}

	void start() {
		mAudioRecord.startRecording();
		mRunning = true;
		mThread = new Thread("YYMedia Recorder Thread") {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				while (mRunning) {
					// A new array is used for each frame, because the listener receives the array
					// itself and may keep it.
					byte[] frame = new byte[mFrameSize];
					int read = 0;
					// read can return fewer bytes than asked, so this loops until the frame is
					// full or a stop is requested.
					while (mRunning && read < mFrameSize) {
						int n = mAudioRecord.read(frame, read, mFrameSize - read);
						// Zero or a negative error code ends capture for good: the thread exits,
						// and onRecordError runs on this capture thread.
						if (n <= 0) {
							YYLogger.error("yy-media", "Recorder read failed: " + n);
							mRunning = false;
							RecordListener handler = mRecordDataHandler;
							if (handler != null) {
								handler.onRecordError();
							}
							return;
						}
						read += n;
					}
					RecordListener handler = mRecordDataHandler;
					// Rechecking mRunning drops a frame that was finished after release() began.
					if (mRunning && handler != null) {
						handler.onRecordData(frame, SdkConfig.getInstance().isDisabled());
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * Stops the capture thread, waits for it and frees the device.
	 */
	void release() {
		mRunning = false;
		// There is no join when release() is called from the capture thread itself, for example
		// from a listener callback, since it would wait on itself; otherwise the join gives up
		// after 1000 ms.
		if (mThread != null && mThread != Thread.currentThread()) {
			try {
				mThread.join(1000);
			} catch (InterruptedException e) {
			}
		}
		mThread = null;
		try {
			// stop() throws IllegalStateException on a device that is not recording, for example a
			// release without start; it is ignored so the device is always released.
			mAudioRecord.stop();
		} catch (IllegalStateException e) {
		}
		mAudioRecord.release();
	}
}
