/*
 * run opens the microphone at 16 kHz mono and signals success or failure through waitForStart. It
 * then reads 20 ms frames, encoding each full frame and appending it to the file, until
 * stopRecording, an error or maxDurationMs ends the loop. The finally block releases the recorder,
 * encoder and stream, fixes duration, and wakes every thread waiting on this object. volume,
 * duration and the flags are volatile because other threads poll them while run writes them.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.duowan.mobile.xiaomi.media.Encoder;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records from the microphone on its own thread and writes the speex packets to the file as they
 * come, so that the file can be read while it grows. Threads that read the file may wait on this
 * object: it is notified when recording ends.
 */
public class AudioRecordWorker extends Thread {
	private static final int SAMPLE_RATE = 16000;
	/** speex wideband quality, 16 kHz */
	private static final int SPEEX_QUALITY = 8;
	/** 20 ms of 16 bit mono samples */
	private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2;

	private final Context context;
	private final String filePath;
	private final Handler handler;
	private final int maxDurationMs;

	private volatile boolean running = true;
	private volatile boolean error = false;
	private volatile int volume = 0;
	private volatile long startTime = 0;
	private volatile long duration = 0;
	/** null until the microphone has started or failed */
	private Boolean started = null;

	public AudioRecordWorker(Context context, String filePath, Handler handler, int maxDurationMs) {
		super("AudioRecordWorker");
		this.context = context;
		this.filePath = filePath;
		this.handler = handler;
		this.maxDurationMs = maxDurationMs;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getDuration() {
		// While recording this is the live elapsed time; after run ends it is the stored value,
		// which stays 0 if the microphone never started.
		if (running && startTime != 0) {
			return System.currentTimeMillis() - startTime;
		}
		return duration;
	}

	/**
	 * The loudest sample of the last frame, 0 to 32768.
	 */
	public int getVolume() {
		return volume;
	}

	public boolean hasError() {
		return error;
	}

	/**
	 * Blocks until the microphone has started, or failed to.
	 */
	public synchronized boolean waitForStart() {
		// Loops because wait can wake spuriously; an interrupt returns false, the same as a failed
		// start.
		while (started == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return started;
	}

	private synchronized void setStarted(boolean success) {
		started = success;
		notifyAll();
	}

	/**
	 * Ends the recording; the file is complete once the thread has ended.
	 */
	public void stopRecording() {
		running = false;
	}

	public void release() {
		stopRecording();
		try {
			// Once join returns, the stream is closed and duration is final; an interrupt returns
			// early while the thread may still run.
			join();
		} catch (InterruptedException e) {
			MyLog.error(e);
		}
	}

	@Override
	public void run() {
		// At least four frames (2560 bytes, 80 ms), even when the platform minimum is smaller.
		int bufferSize = Math.max(FRAME_BYTES * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord audioRecord = null;
		Encoder encoder = null;
		FileOutputStream out = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				error = true;
				setStarted(false);
				return;
			}
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			encoder = new Encoder(0, SPEEX_QUALITY, false);
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				error = true;
				setStarted(false);
				return;
			}
			startTime = System.currentTimeMillis();
			setStarted(true);

			byte[] frame = new byte[FRAME_BYTES];
			while (running) {
				int read = 0;
				// Fills the frame fully, since read may return fewer bytes. On stop, a partly
				// filled frame is measured for volume but not encoded.
				while (running && read < FRAME_BYTES) {
					int count = audioRecord.read(frame, read, FRAME_BYTES - read);
					if (count < 0) {
						throw new IOException("read from the microphone failed: " + count);
					}
					read += count;
				}
				volume = getMaxAmplitude(frame, read);
				if (read == FRAME_BYTES
						&& encoder.encodeData(frame) == Encoder.ENCODE_SUCCESS) {
					// Only bytes 0 to bufIdx of encoder.result are written, and each packet is
					// flushed so that readers of the growing file see it.
					out.write(encoder.result, 0, encoder.bufIdx);
					out.flush();
				}
				// Checked after each frame, so with maxDurationMs 60000 recording ends on the
				// first frame that completes at or after 60 s.
				if (System.currentTimeMillis() - startTime >= maxDurationMs) {
					running = false;
				}
			}
		} catch (Exception e) {
			MyLog.error(e);
			error = true;
		} finally {
			running = false;
			if (startTime != 0) {
				// Capped at the limit: 60020 ms elapsed with a 60000 limit stores 60000.
				duration = Math.min(System.currentTimeMillis() - startTime, maxDurationMs);
			}
			volume = 0;
			if (audioRecord != null) {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
			}
			if (encoder != null) {
				encoder.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MyLog.error(e);
				}
			}
			synchronized (this) {
				// Covers a failure before setStarted, so waitForStart never blocks past the end of
				// run.
				if (started == null) {
					started = false;
				}
				// wakes the threads that upload the file while it grows
				notifyAll();
			}
		}
	}

	private static int getMaxAmplitude(byte[] pcm, int length) {
		int max = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			// Little-endian 16-bit sample: the bytes 0x00 0x80 give -32768, whose absolute value
			// as an int is 32768, the top of getVolume's range.
			int sample = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
			if (sample > max) {
				max = sample;
			}
		}
		return max;
	}
}
