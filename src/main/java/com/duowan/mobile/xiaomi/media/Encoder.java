/*
 * Wraps a native voice encoder. The constructor picks sample rate, frames per packet and delay for
 * a codec id, prepares the native side and sizes the packet buffers from what prepare returns.
 * encodeData then classifies each native encode call as silence, success or failure and records
 * the gain. Static native methods tune echo cancellation and run tests without an instance.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;

public class Encoder {

	private native int prepare(int type, int freq, int channel_config, int bit_per_sample, int quality);

	private native int encode(byte lin[], int offset, int size);

	private native int enableagc(boolean agc, int compressionGain);

	private native int enablevoicedetect(boolean vflag);

	private native int getmaxgain();

	private native void nativeDelete();

	public static native void enableAecM(boolean enable);

	public static native void testNr();

	public static native void testAec();

	public static native void setAecMParam(double level);

	public byte[] silence = null;
	public int maxGain = 0;
	public int bufIdx = 0;
	public byte[] result = null;

	public boolean isSilence = false;

	private int nativePointer = 0;

	public int packetNum = 0;
	public int silenceNum = 0;

	public boolean encoderReady = false;

	public int mFullPacketSize = 0;

	public int encodeDataLength = 0;

	public int mCodec = 0;
	public int mQuality = 0;

	/**
	 * Static, so all instances share it and the most recently constructed encoder sets it.
	 */
	public static int mSampleFrequency = 0;

	public int mFramePerPacket = 0;
	public int mEncodeDelay = 0;

	public boolean mVoiceSplit = false;

	public static final int ENCODE_SILENCE = 200;
	public static final int ENCODE_SUCCESS = 201;
	public static final int ENCODE_FAIL = 202;

	/**
	 * encodeFrameSize is what prepare returns for one frame; a packet is that times
	 * mFramePerPacket, e.g. 20 bytes with 4 frames gives 80-byte result and silence buffers.
	 */
	public Encoder(int codec, int param, boolean voiceSplit) {
		MediaLog.logDebug(this, "[Audio Encoder]ctor: codec=" + codec + ",quality=" + param + ",split=" + voiceSplit);
		mCodec = codec;
		mQuality = param;
		mVoiceSplit = voiceSplit;
		int encodeFrameSize = 0;

		switch (mCodec) {
		// Codec 0 accepts only quality 2 (8000 Hz) or 8 (16000 Hz); anything else throws before
		// prepare runs.
		case 0:
			if (mQuality == 2) {
				mSampleFrequency = 8000;
			} else if (mQuality == 8) {
				mSampleFrequency = 16000;
			} else {
				throw new IllegalArgumentException("Unsupported speex encoder mode: " + mQuality);
			}
			encodeFrameSize = this.prepare(codec, mSampleFrequency, 1, 16, mQuality);
			mFullPacketSize = encodeFrameSize * 4;
			mEncodeDelay = 20;
			mFramePerPacket = 4;
			break;

		case 4:
			mSampleFrequency = 16000;

			// With split on, packets carry 2 frames and a delay of 20; otherwise 4 frames and 40.
			if (mVoiceSplit) {
				encodeFrameSize = this.prepare(codec, mSampleFrequency, 1, 16, mQuality);
				mFullPacketSize = encodeFrameSize * 2;
				mEncodeDelay = 20;
				mFramePerPacket = 2;
			} else {
				encodeFrameSize = this.prepare(codec, mSampleFrequency, 1, 16, mQuality);
				mFullPacketSize = encodeFrameSize * 4;
				mEncodeDelay = 40;
				mFramePerPacket = 4;
			}

			break;

		case 6:
			mSampleFrequency = 8000;

			encodeFrameSize = this.prepare(codec, mSampleFrequency, 1, 16, mQuality);
			mFullPacketSize = encodeFrameSize * 4;
			mEncodeDelay = 20;
			mFramePerPacket = 4;
			break;

		case 7:
			mSampleFrequency = 16000;

			encodeFrameSize = this.prepare(codec, mSampleFrequency, 1, 16, mQuality);
			mFullPacketSize = encodeFrameSize * 2;
			mEncodeDelay = 30;
			mFramePerPacket = 2;
			break;

		// Other codec ids skip prepare, leaving encodeFrameSize 0, so both buffers are zero length
		// and encoderReady is still set.
		default:
			break;
		}

		MediaLog.logDebug(this, "encodeFrameSize " + encodeFrameSize);

		// Only -1 from prepare marks failure; encoderReady then stays false and no buffers are
		// allocated.
		if (encodeFrameSize == -1) {
			encoderReady = false;
			MediaLog.logDebug(this, "Prepare encoder error");
		} else {
			result = new byte[mFullPacketSize];
			silence = new byte[mFullPacketSize];
			encoderReady = true;
		}
	}

	public void enableAGC(boolean limiter, int compressionGain) {
		this.enableagc(limiter, compressionGain); // auto gain control
	}

	public void enableVoiceDetect(boolean vflag) {
		this.enablevoicedetect(vflag);
	}

	/**
	 * bufIdx and isSilence are read but not assigned by this class's Java code, so the outcome
	 * depends on their values at call time: silence if isSilence is set or status is 0 with bufIdx
	 * 0, success if bufIdx is non-zero and isSilence is false, fail otherwise. maxGain is read
	 * from native only on success and is 0 in the other cases.
	 */
	public int encodeData(byte data[]) {
		int status = encode(data, data.length, mEncodeDelay);

		if ((status == 0 && bufIdx == 0) || isSilence) {
			maxGain = 0;
			return ENCODE_SILENCE;
		} else if (bufIdx != 0) {
			maxGain = getmaxgain();
			return ENCODE_SUCCESS;
		} else {
			MediaLog.logDebug(this, "bufIdx " + bufIdx + " fail");
			maxGain = 0;
			return ENCODE_FAIL;
		}
	}

	public void release() {
		nativeDelete();
	}

}
