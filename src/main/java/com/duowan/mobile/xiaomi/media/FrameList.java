package com.duowan.mobile.xiaomi.media;

import android.util.SparseArray;

import com.duowan.mobile.xiaomi.media.IJitterBuffer.Data;

/**
 * Circular buffer indexed by sequence offset from origin; slot head holds sequence origin, and
 * size counts slots including gaps and discarded ones.
 */
class FrameList {
	private VoiceFrame[] contents;
	private int[] frameType;
	private int head;
	private int size;
	private int origin;
	//discarded frame
	private int discardedNum;
	private int maxCount;
	final DummyJitterBuffer owner;
	/**
	 * Sequence numbers already reported as missing; cleared when it grows
	 * beyond 10 entries.
	 */
	public SparseArray<VoiceFrame> resendPacketList;

	/**
	 * Returns true only the first time a seq is recorded, so each missing packet is reported once
	 * until the list is cleared.
	 */
	private boolean putToResendList(int seq) {
		if (resendPacketList.indexOfKey(seq) < 0) {
			// not in resend packet list
			resendPacketList.put(seq, null);
			if (resendPacketList.size() > 10)
				resendPacketList.clear();
			return true;
		}
		return false;
	}

	public FrameList(DummyJitterBuffer owner, int rawSize) {
		this.owner = owner;
		maxCount = 0;
		contents = null;
		frameType = null;
		origin = IJitterBuffer.INVALID_OFFSET;
		discardedNum = 0;
		resendPacketList = new SparseArray<VoiceFrame>();

		maxCount = rawSize;
		contents = new VoiceFrame[rawSize];
		frameType = new int[rawSize];
		reset();
	}
	/**
	 * Check whether the given next sequence number is smaller than current
	 * origin of the buffer.
	 *
	 * @param seq
	 *            Sequence number of the next packet to be put into jitter
	 *            buffer.
	 *
	 * @return true if the packet is to be ignored.
	 */
	public boolean checkRecvPacketDisorder(int seq, VoiceFrame voice) {
		int r = 0;
		int rel = seq - origin;

		// Small backward gaps are dropped as late; at least 200 back, 20 times in a row, means the
		// sender restarted.
		if (rel < 0) {
			// a gap of at least 200 seen 20 times in a row restarts the buffer at seq
			if (-rel >= 200) {
				owner.recvSmallSeqTimes++;
				if (owner.recvSmallSeqTimes == 20) {
					owner.recvSmallSeqTimes = 0;
					reset();
					origin = seq;
					owner.jbStat.jbRollBackTimes++;
				} else {
					r = 1;
				}
			} else {
				owner.recvSmallSeqTimes = 0;
				r = 1;
			}
		} else
			owner.recvSmallSeqTimes = 0;
		return r > 0;
	}

	/**
	 * Mark silent frames that are followed by another silent frame as
	 * discarded.
	 *
	 * @param max_count
	 *            maximum number of frames to mark.
	 * @return number of discarded frames.
	 */
	public int discardNoVoiceFrame(int max_count) {
		int dis_count = 0;
		// Stops two before the tail so the newest frames are never marked.
		for (int i = head; i < head + size - 2; i++) {
			int cur = i % maxCount;
			int next = (i + 1) % maxCount;
			if (frameType[cur] == IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME
					&& frameType[next] == IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME)
				if (contents[cur].silence && contents[next].silence) {
					frameType[cur] = DummyJitterBuffer.PJMEDIA_JB_DISCARDED_FRAME;
					discardedNum++;
					dis_count++;
					if (dis_count == max_count)
						break;
				}
		}
		return dis_count;
	}

	public boolean get(Data out_temp_data, boolean discard) {
		boolean ret;
		if (size == 0)
			ret = false;
		else {
			// Discarded silent frames are dropped here and never returned.
			while (frameType[head] == DummyJitterBuffer.PJMEDIA_JB_DISCARDED_FRAME) {
				removeHead(1);
			}
			if (size == 0)
				ret = false;
			else {
				if (frameType[head] != IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
					int next_seq = contents[head].seq;
				}
				out_temp_data.setType(this.frameType[head]);
				out_temp_data.setValue(this.contents[head]);
				if (discard == false)
					ret = true;
				else {
					// Consumed slot is set back to MISSING so the ring slot can be reused.
					frameType[head] = IJitterBuffer.PJMEDIA_JB_MISSING_FRAME;
					++origin;
					head = (head + 1) % maxCount;
					--size;
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Get current size of frame list.
	 *
	 * @return int
	 */
	public int getEffSize() {
		// Counts only frames still playable, excluding discarded ones.
		return size - discardedNum;
	}

	/**
	 * Get the origin (first sequence) of frame list.
	 *
	 * @return int
	 */
	public int getOrigin() {
		return origin;
	}

	public int put_at(int seq, VoiceFrame voice, int frame_type) {
		int ret;
		if (checkRecvPacketDisorder(seq, voice)) {
			ret = IJitterBuffer.PJ_EIGNORED;
			owner.jbStat.discardPackets ++;
		} else {
			int index;
			int offset;
			if (resendPacketList.indexOfKey(voice.seq) >= 0) {
				// arrived packet is in resend packet list
				resendPacketList.remove(voice.seq);
			}
			offset = seq - origin;
			if (offset >= maxCount) {
				// A jump over 3000 ahead restarts the buffer at seq rather than flushing it.
				if (offset > 3000) {
					reset();
					origin = seq;
					offset = 0;
				} else {
					if (size != 0) {
						// no space for this packet, return fail
						return IJitterBuffer.PJ_ETOOMANY;
					} else {
						// With an empty list, origin simply moves to seq.
						assert (discardedNum == 0);
						origin = seq;
						offset = 0;
					}
				}
			}

			index = (head + offset) % maxCount;
			if (index > frameType.length) {
				ret = IJitterBuffer.PJ_EIGNORED;
				return ret;
			}
			if (frameType[index] != IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
				ret = IJitterBuffer.PJ_EEXISTS;
				AudioPlayer.StatVoiceDupNum.incrementAndGet();
			} else {
				// Replace the data into the slot
				frameType[index] = frame_type;
				contents[index] = voice;
				// Extends size only when seq is past the current tail, so filling a gap keeps it.
				if (origin + size <= seq) {
					++offset;
					size = offset;
				}

				if (frame_type == IJitterBuffer.PJMEDIA_JB_NORMAL_FRAME) {
					if (frameType[head] != IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
						int next_seq = contents[head].seq;

						// report every empty slot between head and index
						if (index > head) {
							// no loop cycle
							for (int i = head; i < index; i++) {
								if (frameType[i] == IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
									// Sequences step by 2 per slot, e.g. head seq 40, slot head+3
									// reports 46.
									int missing_seq = next_seq
											+ (i - head) * 2;
									// check the missing seq in resend map
									if (owner.missingPacketHandler != null
											&& putToResendList(missing_seq)) {
										owner.missingPacketHandler
										.missingPacket(missing_seq);
									}
								}
							}

						} else if (index < head) { // wrapped around

							// first from head
							for (int i = head; i < maxCount; i++) {
								if (frameType[i] == IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
									int missing_seq = next_seq
											+ (i - head) * 2;
									if (owner.missingPacketHandler != null
											&& putToResendList(missing_seq)) {
										owner.missingPacketHandler
										.missingPacket(missing_seq);

									}
								}
							}
							// second to index
							for (int i = 0; i < index; i++) {
								if (frameType[i] == IJitterBuffer.PJMEDIA_JB_MISSING_FRAME) {
									// slots after the wrap continue the sequence past maxCount
									int missing_seq = next_seq
											+ (maxCount - head) * 2 + i * 2;
									if (owner.missingPacketHandler != null
											&& putToResendList(missing_seq)) {
										owner.missingPacketHandler
										.missingPacket(missing_seq);
									}
								}
							}
						}
					}
					ret = IJitterBuffer.PJ_SUCCESS;
				} else {
					ret = IJitterBuffer.PJ_EIGNORED;
					return ret;
				}
			}
		}
		return ret;
	}

	public int removeHead(int removeNum) {
		int outLoop = 0;
		if (removeNum > size)
			removeNum = size;

		if (removeNum != 0) {
			int nIndex, outIndex = 0;
			int nEnd;
			nIndex = head;

			if (head + removeNum > maxCount) {
				nEnd = maxCount;
				outIndex = 0;
				outLoop = removeNum - (maxCount - head);
			} else
				nEnd = head + removeNum;

			for (; nIndex < nEnd; nIndex++) {
				if (frameType[nIndex] == DummyJitterBuffer.PJMEDIA_JB_DISCARDED_FRAME) {
					assert (discardedNum > 0);
					discardedNum--;
				}
				frameType[nIndex] = IJitterBuffer.PJMEDIA_JB_MISSING_FRAME;
			}
			if (outLoop != 0) {
				for (; outIndex < outLoop; outIndex++) {
					if (frameType[outIndex] == DummyJitterBuffer.PJMEDIA_JB_DISCARDED_FRAME) {
						assert (discardedNum > 0);
						discardedNum--;
					}
					frameType[outIndex] = IJitterBuffer.PJMEDIA_JB_MISSING_FRAME;
				}
			}

			origin += removeNum;
			head += removeNum;
			head = head % maxCount;
			size -= removeNum;
		}
		return removeNum;
	}

	public void reset() {
		head = 0;
		origin = IJitterBuffer.INVALID_OFFSET;
		size = 0;
		discardedNum = 0;

		for (int i = 0; i < maxCount; ++i)
			frameType[i] = IJitterBuffer.PJMEDIA_JB_MISSING_FRAME;
	}
}
