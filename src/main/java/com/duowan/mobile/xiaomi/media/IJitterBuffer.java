package com.duowan.mobile.xiaomi.media;

public interface IJitterBuffer {

	/**
	 * The origin is invalid if it has not been instantiated to certain value.
	 */
	static final int INVALID_OFFSET = -9999;

	static final int INIT_CYCLE = 10;

	/**
	 * MAX burst value, 2 secs.
	 */
	static final int MAX_BURST_MSEC = 2000;

	static final int PJMEDIA_JB_DEFAULT_INIT_DELAY = 15;

	/* Frame types */
	static final int PJMEDIA_JB_MISSING_FRAME = 0;
	static final int PJMEDIA_JB_NORMAL_FRAME = 1;
	/**
	 * Zero prefetch.
	 */
	static final int PJMEDIA_JB_ZERO_PREFETCH_FRAME = 2;

	static final int PJMEDIA_JB_ZERO_EMPTY_FRAME = 3;
	static final int PJMEDIA_JB_NOT_PLAY_FRAME = 4;

	/* Result codes returned by put_at() */
	static final int PJ_ETOOSMALL = 1;
	static final int PJ_ETOOMANY = 2;
	static final int PJ_EEXISTS = 3;
	static final int PJ_SUCCESS = 4;
	static final int PJ_EIGNORED = 5;

	void reset();

	/**
	 *
	 * @param leftBytesInPlayBuf
	 *            left bytes playing in play buffer.
	 */
	Data getFrame(int leftBytesInPlayBuf);

	/**
	 * Insert a new frame
	 *
	 * @return discarded num of put
	 */
	int putFrame(VoiceFrame voice);

	int size();

	void setMissingPacketHandler(MissingPacketListener handler);

	/**
	 * A fetched frame: one of the frame types above and, for a normal frame, the voice frame.
	 */
	class Data {
		public int type = PJMEDIA_JB_MISSING_FRAME;
		public VoiceFrame value;

		public void setType(int type) {
			this.type = type;
		}

		public void setValue(VoiceFrame value) {
			this.value = value;
		}
	}
}
