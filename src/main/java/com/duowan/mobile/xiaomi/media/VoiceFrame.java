/*
 * Builds a jitter-buffer frame from either kind of voice response by copying its header fields. A
 * plain response keeps its payload array by reference. A split response has its two parts joined
 * into a new array.
 */
package com.duowan.mobile.xiaomi.media;

/**
 * One received voice packet as the jitter buffer holds it: the sequence (stepping by 2 per packet),
 * the sender's timestamp, the silence flag and the encoded payload that ReadTask decodes.
 */
public class VoiceFrame {
	public int seq;
	public int timestamp;
	public int from;
	public int codec;
	public boolean silence;
	public byte[] payload;

	public VoiceFrame(MediaProto.ChatQualityVoiceRes res) {
		seq = res.seq;
		timestamp = res.timestamp;
		from = res.from;
		codec = res.type;
		silence = res.isSilence();
		payload = res.payload;
	}

	/**
	 * The frames of a split packet are decoded as one payload, data1 followed by data2.
	 */
	public VoiceFrame(MediaProto.ChatQualityVoiceExRes res) {
		seq = res.seq;
		timestamp = res.timestamp;
		from = res.from;
		codec = res.type;
		silence = false;
		// A missing data2 counts as empty, so data1 alone becomes the payload. For example, 120
		// and 40 bytes give a 160-byte payload, with data2 starting at offset 120.
		int length2 = res.data2 == null ? 0 : res.data2.length;
		payload = new byte[res.data1.length + length2];
		System.arraycopy(res.data1, 0, payload, 0, res.data1.length);
		if (length2 > 0) {
			System.arraycopy(res.data2, 0, payload, res.data1.length, length2);
		}
	}
}
