/*
 * Receives outgoing voice packets as a VoiceDataListener and keeps a FecEncoderPool per uid with a
 * 2x2 grid. Each parity packet the pool produces is sent through the connector. Without a
 * connector, parity is still computed and pool state still advances, but the parity is discarded.
 */
package com.duowan.mobile.xiaomi.media.fec;

import android.util.SparseArray;

import com.duowan.mobile.xiaomi.media.MediaConnector;
import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;
import com.duowan.mobile.xiaomi.media.channel.VoiceDataListener;

import java.util.List;

public class FecSender implements VoiceDataListener {
	
	public static final int DEFAULT_ROWS = 2;
	public static final int DEFAULT_COLS = 2;
	
	private int rowCount = DEFAULT_ROWS;
	private int colCount = DEFAULT_COLS;
	private MediaConnector connector;
	
	private SparseArray<FecEncoderPool> groups = new SparseArray<FecEncoderPool>();
	
	public void setConnector(MediaConnector connector) {
		this.connector = connector;
	}

	@Override
	public void onVoiceData(byte[] data, int uid, int seq) {
		int index;
		index = groups.indexOfKey(uid);
		// A pool is created the first time a uid sends a packet and is kept afterwards.
		if (index < 0) {
			FecEncoderPool pool = new FecEncoderPool();
			pool.init(rowCount, colCount);
			groups.put(uid, pool);
			index = groups.indexOfKey(uid);
		}
		FecEncoderPool pool = groups.valueAt(index);
		List<VoiceFecData> fecList = pool.addPacket(data, uid, seq);
		if (connector != null) {
			for (VoiceFecData fec : fecList) {
				connector.sendVoiceFec(fec);
			}
		}
	}
}
