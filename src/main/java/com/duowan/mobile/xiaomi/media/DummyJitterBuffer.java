/*
 * Buffers incoming voice frames in a FrameList ring indexed by sequence and hands them out one per
 * playback request. putFrame stores a frame, evicting the oldest slots when it lands beyond
 * capacity, and marks surplus silent frames once enough are queued. getFrame returns a stored
 * frame or a marker type telling the player to wait or play nothing. Both share a
 * prefetching/processing state and an adaptive prefetch target: an empty fetch raises the target
 * and returns to prefetching, and putFrame leaves prefetching once the effective count reaches it.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.SdkConfig;

public class DummyJitterBuffer implements IJitterBuffer {

	private static final String TAG = "yy-media";
	private static int JB_STATUS_PROCESSING = 1;
	private static int JB_STATUS_PREFETCHING = 2;
	private static int JB_ADJ_TICK_COUNT = 50;
	private static int JB_ADJ_FRAMES_THRESHOLD = 3;
	// frame type of a silent frame that is skipped on playback
	static int PJMEDIA_JB_DISCARDED_FRAME = 1024;

	private FrameList framelist;
	private int prefetch;
	private int maxCount;
	private int discardFrameThreshold;
	private int minLeftPlayBytesForEmpty;
	private int minLeftPlayBytesForMiss;
	private int maxPrefetch;
	private int jbStatus;
	private int adj_count;
	private boolean firstFetch = true;
	private int discard;
	private int lost;
	private int empty;
	MissingPacketListener missingPacketHandler = null;

	private static final int minRollBackSeqGap = 200;
	private static final int minRecvSmallSeqTimes = 20;
	int recvSmallSeqTimes = 0;
	JBStat jbStat = new JBStat();

	/**
	 * Returns -1 when the player still has enough audio and nothing should be taken, 0 when
	 * getFrame should go on. Negative input always means fetch. Otherwise it waits while
	 * prefetching, while the list is empty, or while the next frame is a gap, each only if
	 * leftBytes exceeds the matching threshold; e.g. with minLeftPlayBytesForMiss 320 and a
	 * missing head frame, 400 left returns -1 and 200 left returns 0.
	 */
	private int checkLeftBytesToPlay(int leftBytes) {
		if (leftBytes < 0)
			return 0;
		if (jbStatus == JB_STATUS_PREFETCHING && leftBytes > minLeftPlayBytesForEmpty)
			return -1;
		Data temp_data = new Data();
		boolean getted = false;
		synchronized (framelist) {
			// Peeks with discard=false so the head is not consumed; the result only decides
			// whether to wait.
			getted = framelist.get(temp_data, false);
			if (!getted && leftBytes > minLeftPlayBytesForEmpty) {
				return -1;
			}
		}
		if (temp_data.type == IJitterBuffer.PJMEDIA_JB_MISSING_FRAME
				&& leftBytes > minLeftPlayBytesForMiss)
			return -1;
		return 0;

	}

	/**
	 * Drops the oldest frames until the effective count equals prefetch, so playback does not
	 * start with a backlog; reset() does not set firstFetch again.
	 */
	private void skipFramesForFirstFetch() {
		int count = framelist.getEffSize();
		while (count > prefetch) {
			Data data = new Data();
			synchronized (framelist) {
				framelist.get(data, true);
				count--;
			}
		}
		firstFetch = false;
	}

	public DummyJitterBuffer(int rawSize, int prefetch, int dnAudioFrames, int ignoreFrames) {
		MediaLog.logDebug(this, "[jitter]init buffer:" + prefetch + "/" + rawSize
				+ "/" + dnAudioFrames + "/" + ignoreFrames);
		framelist = new FrameList(this, rawSize);
		this.prefetch = prefetch;
		this.maxCount = rawSize;
		this.discardFrameThreshold = SdkConfig.getInstance().getPendingCount();
		this.minLeftPlayBytesForEmpty = dnAudioFrames;
		this.minLeftPlayBytesForMiss = ignoreFrames;
		this.maxPrefetch = SdkConfig.getInstance().getJbMaxPrefetchCount();
		// The effective count can never exceed the ring capacity, so a larger prefetch target
		// could not be reached.
		if (maxPrefetch > rawSize) {
			YYLogger.error(TAG, "MAX Jitter Prefetch config is too large: " + rawSize);
			maxPrefetch = rawSize;
		}
		// Starts in prefetching with an empty list.
		reset();
	}
	@Override
	public Data getFrame(int leftBytesInPlayBuf) {
		Data temp_data = new Data();
		if (checkLeftBytesToPlay(leftBytesInPlayBuf) == -1) {
			temp_data.setType(IJitterBuffer.PJMEDIA_JB_NOT_PLAY_FRAME);
			// there is enough voice data in playbuffer, no need to get
			return temp_data;
		}
		// Still filling: the player gets a zero-prefetch marker and nothing is consumed.
		if (jbStatus == JB_STATUS_PREFETCHING) {
			temp_data.setType(IJitterBuffer.PJMEDIA_JB_ZERO_PREFETCH_FRAME);
			empty++;
			jbStat.jbPrefetchTimes++;
			return temp_data;
		}

		if (firstFetch)// drop frames beyond prefetch on the first fetch
			skipFramesForFirstFetch();

		boolean getted = false;
		synchronized (framelist) {
			getted = framelist.get(temp_data, true);
		}
		if (getted) {
			if (temp_data.type == IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
				lost++;
				jbStat.jbMissTimes++;
			}
			//adaptive
			if (framelist.getEffSize() > JB_ADJ_FRAMES_THRESHOLD) {
				if (++adj_count > JB_ADJ_TICK_COUNT) {
					adj_count = 0;
					if (prefetch > JB_ADJ_FRAMES_THRESHOLD)
						prefetch--;
				}
			} else
				adj_count = 0;
			jbStat.getPackets++;
		} else {
			if (prefetch != 0) {
			}
			// Underrun: the target grows by one, capped by maxCount and maxPrefetch, and the
			// buffer returns to prefetching, so playback waits until putFrame sees that many
			// frames again.
			if (prefetch < maxCount) {
				if (prefetch < maxPrefetch) {
					++prefetch;
				}
			}
			jbStatus = JB_STATUS_PREFETCHING;
			adj_count = 0;
			temp_data.setType(IJitterBuffer.PJMEDIA_JB_ZERO_EMPTY_FRAME);
			empty++;
			jbStat.jbEmptyTimes++;
		}

		return temp_data;
	}

	@Override
	public void reset() {
		jbStatus = JB_STATUS_PREFETCHING;
		adj_count = 0;
		framelist.reset();
	}

	@Override
	public int putFrame(VoiceFrame voice) {
		int r;
		// Holds the slot sequence for this frame, not a count.
		int size = AudioProfile.getSeq(voice.seq);
		int discardNum = 0;
		synchronized (framelist) {
			r = framelist.put_at(size, voice, IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME);
			while (r == IJitterBuffer.PJ_ETOOMANY) {
				// Oldest slots to drop so seq becomes the last slot: origin 100, maxCount 50, seq
				// 160 gives 11, after which origin is 111 and offset 49 fits.
				int head_count = size - framelist.getOrigin()
						- maxCount + 1;
				assert (head_count > 0);
				discardNum =framelist.removeHead(head_count);
				r = framelist.put_at(size, voice, IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME);
				discard += discardNum;
				jbStat.jbFullTimes++;
				jbStat.discardVoiceNum += discardNum;
			}
		}

		int nowCount = framelist.getEffSize();
		if (r == IJitterBuffer.PJ_SUCCESS) {
			if (jbStatus == JB_STATUS_PREFETCHING)
				if (nowCount >= prefetch) {
					jbStatus = JB_STATUS_PROCESSING;
				}
			jbStat.putPackets++;
			AudioPlayer.StatVoiceAllNum.incrementAndGet();
		} else {
			// A rejected frame, such as a duplicate or an ignored one, counts as one discard.
			discard++;
			discardNum++;
		}

		// Once enough frames are queued, silent frames followed by another silent frame are marked
		// discarded, with nowCount - prefetch as the limit; getEffSize excludes them.
		if (nowCount >= prefetch) {
			synchronized (framelist) {
				int num = framelist.discardNoVoiceFrame(nowCount
						- prefetch);
				jbStat.discardNoVoiceNum += num;
			}
		}
		// Frames dropped by this call: the last eviction batch, plus one if the frame itself was
		// rejected.
		return discardNum;
	}



	@Override
	public int size() {
		return framelist.getEffSize();
	}

	@Override
	public void setMissingPacketHandler(MissingPacketListener listener) {
		this.missingPacketHandler = listener;
	}

}
