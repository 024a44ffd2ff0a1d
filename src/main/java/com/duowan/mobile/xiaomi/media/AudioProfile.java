/*
 * Holds codec identifiers and per-codec tuning numbers as compile-time constants, grouped by codec
 * in two package-private nested classes. Some identifiers share a value: SPEEX_MODE_8 and
 * NATIVE_CODEC_SPEEX are both 0, and ISAC and NATIVE_CODEC_ISAC are both 7. Because of this, code
 * cannot tell them apart by value, and they cannot both be case labels in one switch.
 */
package com.duowan.mobile.xiaomi.media;

public class AudioProfile {

	public static final int CODEC_NONE = -1;
	public static final int SPEEX_MODE_8 = 0;
	public static final int AACPLUS = 1;
	public static final int SILK_VOICE_HIGHER = 2;
	public static final int AMRWB = 3;
	public static final int SPEEX_MODE_4 = 21;
	public static final int SPEEX_MODE_2 = 23;
	public static final int NATIVE_CODEC_SILK = 4;
	public static final int ILBC = 5;
	public static final int NATIVE_CODEC_SPEEX = 0;
	public static final int NATIVE_CODEC_ILBC = 6;
	public static final int ISAC = 7;
	public static final int NATIVE_CODEC_ISAC = 7;
	public static final int MEDIA_PROTO = 98;

	/**
	 * Halves the input with integer division, which truncates toward zero: 7 gives 3 and -3 gives
	 * -1.
	 */
	static final int getSeq(int unit) {
		return unit / 2;
	}

	class Speex {
		static final int encoding = 2;

		static final int THRESHOLD = 40000;

		static final int channel = 4;

		static final int timeInterval = 20;

		// Decode parameter
		static final int decodeChannels = 1;

		static final int decodeSampleRate = 16;

		static final int decodeProfileSpeexMode8 = 8;

		static final int decodeProfileSpeexMode4 = 4;

		static final int decodeProfileSpeexMode2 = 2;

		static final int decodeInputFrameSpeexMode8 = 38;

		static final int decodeInputFrameSpeexMode4 = 20;

		static final int decodeInputFrameSpeexMode2 = 15;

		static final int decodeSampleFreq = 8000;

		static final int sampleFrequencyMode8 = 16000;

		static final int sampleFrequencyMode2 = 8000;

		static final int framePerPackage = 4;

		/**
		 * Kept at half of jbCapacityPackage, 6 of 12.
		 */
		static final int jbPrefetchPackage = 6;

		static final int jbCapacityPackage = 12;

		static final int fillTime = 70;

		/**
		 * 640 matches 20 ms of 16-bit mono at 16000 Hz: 16000 × 0.02 = 320 samples, × 2 bytes =
		 * 640; frameBytesMode2 works the same way at 8000 Hz, giving 320.
		 */
		static final int frameBytesMode8 = 640;

		static final int frameBytesMode2 = 320;

	}

	class Silk {
		static final int encode = 2;

		static final int THRESHOLD = 10000;

		static final int channel = 4;

		static final int timeInterval = 40;

		// Decode parameter
		static final int decodeChannels = 1;

		static final int decodeSampleRate = 16;

		static final int decodeSampleFreqLow = 16000;

		static final int decodeSampleFreqHigh = 24000;

		static final int decodeProfileSilkMode5 = 5;

		static final int decodeProfileSilkMode4 = 4;

		static final int decodeProfileSilkMode2 = 2;

		static final int decodeInputFrameSize = 0;

		static final int sampleFrequencyLow = 16000;

		static final int sampleFrequencyHigh = 24000;

		static final int decodeProfile = 0;

		/**
		 * Tied to channel, so changing channel also changes this count, which is currently 4.
		 */
		static final int framePerPackage = channel;

		static final int frameBytes = 640;

		static final int fillTime = 75;

	}
}
