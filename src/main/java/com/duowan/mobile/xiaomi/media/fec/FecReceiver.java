/*
 * Process-wide receiver that keeps one FecMatrixGroup per sending uid and forwards packets rebuilt
 * from parity to a VoiceListener. Only a parity packet creates a group, and its row and column
 * counts fix that group's grid; data packets for uids without a group are not stored. The public
 * entry points are synchronized on the instance, so only one thread at a time touches the group
 * map. Groups idle for longer than timeout seconds are dropped when a new group is added.
 */
package com.duowan.mobile.xiaomi.media.fec;

import android.util.SparseArray;

import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.media.MediaProto.ChatQualityVoiceExRes;
import com.duowan.mobile.xiaomi.media.MediaProto.ChatQualityVoiceRes;
import com.duowan.mobile.xiaomi.media.MediaProto.ChatVoice;
import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;
import com.duowan.mobile.xiaomi.media.VoiceListener;
import com.duowan.mobile.xiaomi.media.channel.PacketReader;

import java.util.Date;
import java.util.List;

public class FecReceiver {
	private static FecReceiver instance;
	/**
	 * Measured in seconds and compared with FecMatrixGroup.getLastActive, which also counts
	 * seconds.
	 */
	public final int timeout = 300;
	
	private SparseArray<FecMatrixGroup> groups = new SparseArray<FecMatrixGroup>();
	private VoiceListener listener;
	
	private FecReceiver() {
	}
	
	public static synchronized FecReceiver getInstance() {
		if (instance == null) {
			instance = new FecReceiver();
		}
		return instance;
	}
	
	private void removeExpired(long current) {
		// Walks from the end so that removing an entry does not shift the entries still to be
		// checked.
		for (int i = groups.size() - 1; i >= 0; --i) {
			if (groups.valueAt(i).getLastActive() + timeout < current) {
				groups.remove(groups.keyAt(i));
			}
		}
	}
	
	/**
	 * Parses a rebuilt packet by its type into one of three message kinds and passes it, with the
	 * raw bytes attached, to the listener. Packets that fail to parse and other types are dropped.
	 * This expects setListener to have been called.
	 */
	private void dispatchPacket(byte[] packetData, IPInfo ipInfo) {
		int type = PacketReader.readType(packetData);
		switch (type) {
		case 46082:
			ChatQualityVoiceRes voiceRes = new ChatQualityVoiceRes();
			if (voiceRes.parse(packetData)) {
				voiceRes.rawPacket = packetData;
				listener.onVoiceData(voiceRes, ipInfo);
			}
			break;
		case 71682:
			ChatQualityVoiceExRes voiceExRes = new ChatQualityVoiceExRes();
			if (voiceExRes.parse(packetData)) {
				voiceExRes.rawPacket = packetData;
				listener.onVoiceExData(voiceExRes, ipInfo);
			}
			break;
		case 9730:
			ChatVoice voice = new ChatVoice();
			if (voice.parse(packetData)) {
				voice.rawPacket = packetData;
				listener.onVoiceData(voice, ipInfo);
			}
			break;
		}
	}
	
	public synchronized void receiveFec(VoiceFecData fec, IPInfo ipInfo) {
		int index;
		index = groups.indexOfKey(fec.fromUid);
		if (index < 0) {
			// Rejects dimensions that are non-positive or whose product overflows int, since the
			// product sizes every matrix array.
			if (fec.rowCount <= 0 || fec.colCount <= 0
					|| (long) fec.rowCount * fec.colCount > Integer.MAX_VALUE) {
				return;
			}
			long current = new Date().getTime() / 1000;
			removeExpired(current);
			FecMatrixGroup group = new FecMatrixGroup();
			group.init(fec.rowCount, fec.colCount);
			group.setLastActive(current);
			groups.put(fec.fromUid, group);
			index = groups.indexOfKey(fec.fromUid);
		} else if (fec.resetFlag) {
			groups.valueAt(index).clear();
		}
		FecMatrixGroup group = groups.valueAt(index);
		List<byte[]> packets = group.addFecPacket(fec);
		for (byte[] packetData : packets) {
			dispatchPacket(packetData, ipInfo);
		}
	}

	public void setListener(VoiceListener listener) {
		this.listener = listener;
	}
	
	public synchronized void receiveData(byte[] packetData, int seq, int fromUid, IPInfo ipInfo) {
		int index;
		index = groups.indexOfKey(fromUid);
		// With no group, no grid size is known, so the packet is ignored.
		if (index < 0) {
			return;
		}
		FecMatrixGroup group = groups.valueAt(index);
		List<byte[]> packets = group.addDataPacket(packetData, seq);
		for (byte[] packet : packets) {
			dispatchPacket(packet, ipInfo);
		}
	}
}
