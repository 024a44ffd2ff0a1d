/*
 * Batches FEC packets produced on one thread and sends them when run is posted. The lock keeps
 * addData from changing the list while run() iterates over it.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.media.channel.MediaChannel;

import java.util.ArrayList;

/**
 * Runnable that sends every queued FEC packet through the channel, in the order addData queued
 * them, then empties the queue; both hold the task's own lock.
 */
public class SendFecTask implements Runnable {
	private ArrayList<MediaProto.VoiceFecData> dataList = new ArrayList<MediaProto.VoiceFecData>();
	private MediaChannel mClient;

	public SendFecTask(MediaChannel client) {
		mClient = client;
	}

	@Override
	public void run() {
		synchronized (this) {
			for (int i = 0; i < dataList.size(); i++) {
				mClient.sendVoiceFec(dataList.get(i));
			}
			// The list is cleared only after sending, so a packet added after this run waits for
			// the next one.
			dataList.clear();
		}
	}

	public void addData(MediaProto.VoiceFecData data) {
		synchronized (this) {
			dataList.add(data);
		}
	}
}
