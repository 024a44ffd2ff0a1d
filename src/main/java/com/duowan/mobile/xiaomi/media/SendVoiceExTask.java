/*
 * Buffers split voice packets from the encoder and sends them from run(). Every array is copied on
 * entry, so the caller may reuse its buffers. Each entry is also stored by seq in voiceDataQueue
 * for resends. setData and run both lock the task, so entries added during a send wait for the
 * next run.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.MediaChannel;
import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The split voice form of SendVoiceTask: each entry holds up to two encoded frames, data2 being
 * null for a single frame. run() sends every buffered entry, then empties the buffer.
 */
public class SendVoiceExTask implements Runnable {
	public static class VoiceExData {
		public byte[] data1;
		public byte[] data2;
		public int codec;
		public int quality;
		public int seq;
		public int timestamp;
		public boolean silence;

		public VoiceExData(byte[] data1, byte[] data2, int codec, int quality, int seq, int timestamp, boolean silence) {
			this.data1 = data1;
			this.data2 = data2;
			this.codec = codec;
			this.quality = quality;
			this.seq = seq;
			this.timestamp = timestamp;
			this.silence = silence;
		}
	}

	private ArrayList<VoiceExData> dataList = new ArrayList<VoiceExData>();
	/**
	 * Holds entries by sequence number for resends, one per seq, and is reset once it holds more
	 * than 36 entries, like SendVoiceTask's.
	 */
	public Map<Integer, VoiceExData> voiceDataQueue = new HashMap<Integer, VoiceExData>();

	private int mUid;
	private int mSid;
	private MediaChannel mClient;

	public SendVoiceExTask(MediaChannel client, int uid, int sid) {
		mClient = client;
		mUid = uid;
		mSid = sid;
	}

	@Override
	public void run() {
		synchronized (this) {
			for (int i = 0; i < dataList.size(); i++) {
				VoiceExData data = dataList.get(i);
				switch (data.codec) {
				case 4:
					// SILK, sent as codec type 2 like SendVoiceTask does; the only codec that
					// splits voice.
					mClient.sendVoiceEx(2, data.data1, data.data2, mUid, mSid, data.seq, data.timestamp, false);
					break;
				default:
					MediaLog.logDebug(this, "Unsupported Codec for voiceEx " + data.codec);
					break;
				}
			}
			dataList.clear();
		}
	}

	/**
	 * Copies the first data1Length and data2Length bytes; a data2Length of 0 sends data1 alone.
	 */
	public void setData(final byte[] data1, final int data1Length, final byte[] data2, final int data2Length,
			final int codec, final int quality, final int seq, final int timestamp, boolean isSilence) {
		synchronized (this) {
			// Throws if data1 holds fewer than data1Length bytes.
			byte[] newData1 = new byte[data1Length];
			System.arraycopy(data1, 0, newData1, 0, data1Length);
			byte[] newData2 = null;
			// A null data2 or a zero length leaves data2 null, which marks a single-frame entry.
			if (data2 != null && data2Length > 0) {
				newData2 = new byte[data2Length];
				System.arraycopy(data2, 0, newData2, 0, data2Length);
			}
			VoiceExData voiceData = new VoiceExData(newData1, newData2, codec, quality, seq, timestamp, isSilence);
			dataList.add(voiceData);
			// The size is checked before adding, so the map grows to 37 entries and the 38th
			// clears it, leaving just that one.
			if (voiceDataQueue.size() > 36) {
				voiceDataQueue.clear();
			}
			// A repeated seq keeps the entry stored first.
			if (!voiceDataQueue.containsKey(seq)) {
				voiceDataQueue.put(seq, voiceData);
			}
		}
	}

	public void updateUidSid(int uid, int sid) {
		// Applies to every packet sent by later runs, including entries already buffered, because
		// run reads these fields at send time.
		this.mUid = uid;
		this.mSid = sid;
	}
}
