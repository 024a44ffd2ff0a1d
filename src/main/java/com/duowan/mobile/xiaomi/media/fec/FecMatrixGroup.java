/*
 * Holds a few FecMatrix blocks for one sending uid on the receiver side. It routes each data or
 * parity packet to the block of its sequence and records when the group was last used. init must
 * run before any packet arrives. When all slots hold other blocks, the one with the smallest base
 * sequence is reset and reused.
 */
package com.duowan.mobile.xiaomi.media.fec;

import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;

import java.util.Date;
import java.util.List;

public class FecMatrixGroup {
	
	public static final int DEFAULT_CAPACITY = 3;
	
	private FecMatrix[] matrices;
	
	private int rowCount;
	private int colCount;
	private int capacity;
	
	/**
	 * Seconds since the epoch of the last packet; FecReceiver reads it to expire idle groups.
	 */
	private long lastActive;
	
	private FecMatrix findMatrix(int voiceSeq) {
		FecMatrix resultMatrix = null;
		int unusedMatrixIndex = -1;
		int oldestSeq = Integer.MAX_VALUE;
		int oldestMatrixIndex = -1;
		// Start of the block for this voice sequence; for example, 13 with a 2x2 grid gives 12. A
		// matching block ends the search at once.
		int baseSeq = voiceSeq - voiceSeq%(rowCount*colCount);
		for (int i = 0; i < matrices.length; ++i) {
			if (matrices[i] == null) {
				if (unusedMatrixIndex == -1) {
					unusedMatrixIndex = i;
				}
			} else if (matrices[i].getBaseSeq() == baseSeq) {
				resultMatrix = matrices[i];
				break;
			} else if (matrices[i].getBaseSeq() < oldestSeq) {
				oldestSeq = matrices[i].getBaseSeq();
				oldestMatrixIndex = i;
			}
		}
		if (resultMatrix == null) {
			if (unusedMatrixIndex != -1) {
				matrices[unusedMatrixIndex] = new FecMatrix(rowCount, colCount, baseSeq);
				resultMatrix = matrices[unusedMatrixIndex];
			} else {
				matrices[oldestMatrixIndex].reset(baseSeq);
				resultMatrix = matrices[oldestMatrixIndex];
			}
		}
		return resultMatrix;
	}

	public long getLastActive() {
		return lastActive;
	}
	
	public List<byte[]> addFecPacket(VoiceFecData fec) {
		lastActive = new Date().getTime() / 1000;
		FecMatrix matrix = findMatrix(fec.seq/2);
		return matrix.addFecPacket(fec);
	}
	
	public List<byte[]> addDataPacket(byte[] data, int seq) {
		lastActive = new Date().getTime() / 1000;
		// Both the lookup and the matrix use seq/2, keeping data and parity in the same voice
		// sequence units.
		FecMatrix matrix = findMatrix(seq / 2);
		return matrix.addDataPacket(data, seq / 2);
	}

	public void init(int rowCount, int colCount) {
		init(rowCount, colCount, DEFAULT_CAPACITY);
	}

	public void setLastActive(long lastActive2) {
		this.lastActive = lastActive2;
	}

	public void clear() {
		for (int i = 0; i < matrices.length; ++i) {
			matrices[i] = null;
		}
	}

	public void init(int rowCount, int colCount, int capacity) {
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.capacity = capacity;
		this.matrices = new FecMatrix[this.capacity];
	}
}
