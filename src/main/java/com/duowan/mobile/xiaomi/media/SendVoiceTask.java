/*
 * Collects encoded voice frames and sends them in batches over a MediaChannel. setData copies each
 * frame into a VoiceData and appends it to a pending list. Running the task sends every pending
 * frame, choosing send arguments by codec, and then empties the list. Both methods lock the task,
 * so frames added during a send wait for the next run. The uid and sid attached to each send come
 * from the constructor or from updateUidSid.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.MediaChannel;
import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendVoiceTask implements Runnable {
	public static class VoiceData {
		public byte[] data;
		public int encodeFrameSize;
		public int codec;
		public int seq;
		public int timestamp;
		public int quality;
		public boolean silence;

		public VoiceData(byte[] data, int codec, int quality, int size, int seq, int timestamp, boolean silence) {
			this.data = data;
			this.encodeFrameSize = size;
			this.codec = codec;
			this.seq = seq;
			this.timestamp = timestamp;
			this.quality = quality;
			this.silence = silence;
		}
	}

	/**
	 * Frames waiting to be sent; setData fills it and run drains it.
	 */
	private ArrayList<SendVoiceTask.VoiceData> dataList = new ArrayList<SendVoiceTask.VoiceData>();
	/**
	 * Frames keyed by sequence number; the first frame seen for a seq is kept, and the map is
	 * emptied once it exceeds 36 entries.
	 */
	public Map<Integer, VoiceData> voiceDataQueue = new HashMap<Integer, VoiceData>();

	private int mUid;
	private int mSid;
	private MediaChannel mClient;

	public SendVoiceTask(MediaChannel client, int uid, int sid) {
		mClient = client;
		mUid = uid;
		mSid = sid;
	}

	@Override
	public void run() {
		synchronized (this) {
			for (int i = 0; i < dataList.size(); i++) {
				VoiceData data = dataList.get(i);
				int codec = data.codec;
				int tmpSeq = data.seq;
				int tmpTs = data.timestamp;
				int quality = data.quality;
				int len = data.encodeFrameSize;
				// Codec selects the second send argument: 0 maps to 23 or 0 by quality, 4 to 2, 6
				// to 5 and 7 to 7; any other codec is logged and dropped when the list is cleared.
				switch (codec) {
				case 0:
					// Speex: only qualities 2 and 8 are sent.
					if (quality == 2) {
						mClient.sendChatQualityVoice(0xffff, 23,
								data.data, 0, len, mUid, mSid, tmpSeq,
								tmpTs);
					} else if (quality == 8) {
						mClient.sendChatQualityVoice(0xffff, 0, data.data, 0,
								len, mUid, mSid, tmpSeq, tmpTs);
					} else {
						MediaLog.logDebug(this, "Unsupported speex codec"); 
					}
					break;

				case 4:
					int share = 0xffff;
					if (data.silence) {
						// Silent frames are sent with a different flag.
						share = 0xfffe;
					}
					mClient.sendChatQualityVoice(share, 2, data.data, 0,
							len, mUid, mSid, tmpSeq,
							tmpTs);
					break;
				case 6:
					mClient.sendChatQualityVoice(0xffff, 5, data.data, 0,
							len, mUid, mSid, tmpSeq, tmpTs);
					break;
				case 7:
					mClient.sendChatQualityVoice(0xffff, 7, data.data,
							0, len, mUid, mSid,
							tmpSeq, tmpTs);
					break;
				default:
					MediaLog.logDebug(this, "Unsupported Codec " + codec);
					break;
				}
			}
			// Clear dataList.
			dataList.clear();
		}
	}

	public void setData(final byte[] data, final int codec, final int quality, final int size, final int seq, final int timestamp, boolean isSilence) {
		synchronized (this) {
			// Copying lets the caller reuse its buffer; size must not exceed data.length or
			// arraycopy throws.
			byte[] newData = new byte[size];
			System.arraycopy(data, 0, newData, 0, size);
			VoiceData voiceData = new VoiceData(newData, codec, quality, size, seq, timestamp, isSilence);
			dataList.add(voiceData);
			// The size is checked before inserting, so the map peaks at 37 entries: at 37 the next
			// call clears it and inserts one.
			if (voiceDataQueue.size() > 36) {
				voiceDataQueue.clear();
			}
			// A repeated seq still goes into dataList and is sent again; only the map keeps the
			// earlier frame.
			if (!voiceDataQueue.containsKey(seq)) {
				voiceDataQueue.put(seq, voiceData);
			}
		}
	}

	public void updateUidSid(int uid, int sid) {
		this.mUid = uid;
		this.mSid = sid;
	}
}
