/*
 * Builds XOR parity packets over a rowCount by colCount block of outgoing voice packets; FecMatrix
 * undoes this on the receiving side. Each data packet goes into a row-major grid slot chosen by
 * its sequence. When a row fills, a ROW parity over that row is produced, and when a column fills,
 * a COL parity over that column is produced. A parity payload starts with the XOR of the packets'
 * two-byte lengths, followed by the XOR of their bytes. setBaseSeq empties the grid so the same
 * object can serve a later block.
 */
package com.duowan.mobile.xiaomi.media.fec;

import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FecEncoder {
	
	/**
	 * Row-major grid where slot index = row*colCount + col; null means the packet has not arrived
	 * yet.
	 */
	private byte[][] packets;
	private int rowCount;
	private int colCount;
	private int baseSeq;
	
	public FecEncoder(int rowCount, int colCount, int baseSeq) {
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.baseSeq = baseSeq;
		packets = new byte[rowCount*colCount][];
	}
	
	private VoiceFecData newFecPacket() {
		VoiceFecData packet = new VoiceFecData();
		packet.rowCount = rowCount;
		packet.colCount = colCount;
		packet.resetFlag = false;
		return packet;
	}


	/**
	 * Returns the length as two big-endian bytes, which is ByteBuffer's default order, so a length
	 * of 300 gives 0x01 then 0x2C.
	 */
	private byte[] encodeLength(int length) {
		ByteBuffer buf = ByteBuffer.allocate(2);
		buf.putShort((short) length);
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.array();
	}

	public int getBaseSeq() {
		return baseSeq;
	}

	/**
	 * Stores the packet at index seq/2 - baseSeq, so wire sequences advance by two per voice
	 * packet; for example, baseSeq 4 and seq 10 give index 1. If the slot is already filled, an
	 * empty list is returned. Because of that, each row or column parity is emitted only once, by
	 * the packet that completes it.
	 */
	public List<VoiceFecData> addPacket(byte[] data, int uid, int seq) {
		List<VoiceFecData> fecList = new ArrayList<VoiceFecData>();
		int index = seq / 2 - baseSeq;
		if (packets[index] != null) {
			return fecList;
		} else {
			packets[index] = data;
		}
		if (colCount > 1) {
			int currentRow = index / colCount;
			byte[] parity = null;
			int maxLength = 0;
			int i = 0;
			for (; i < colCount; ++i) {
				if (packets[currentRow*colCount+i] == null) {
					break;
				}
				maxLength = Math.max(maxLength, packets[currentRow*colCount+i].length);
			}
			if (i == colCount) {
				// The two extra leading bytes hold the XORed lengths; shorter packets count as
				// zero-padded up to maxLength.
				parity = new byte[maxLength+2];
				for (int j = 0; j < colCount; ++j) {
					int k = currentRow*colCount+j;
					byte[] lenBs = encodeLength(packets[k].length);
					parity[0] = (byte) (parity[0] ^ lenBs[0]);
					parity[1] = (byte) (parity[1] ^ lenBs[1]);
					for (int m = 0; m < packets[k].length; ++m) {
						parity[m+2] = (byte) (parity[m+2] ^ packets[k][m]);
					}
				}
				VoiceFecData fec = newFecPacket();
				fec.payload = parity;
				// A row parity takes the sequence of the row's last cell: with a 2x2 grid, baseSeq
				// 4 and row 0, that is 2*(4+0+1) = 10.
				fec.seq = 2*(baseSeq + currentRow*colCount + colCount - 1);
				fec.fromUid = uid;
				fec.type = FecType.ROW;
				fecList.add(fec);
			}
		}
		
		if (rowCount > 1) {
			int currentCol = index % colCount;
			byte[] parity = null;
			int maxLength = 0;
			int i = 0;
			for (; i < rowCount; ++i) {
				if (packets[i*colCount+currentCol] == null) {
					break;
				}
				maxLength = Math.max(maxLength, packets[i*colCount+currentCol].length);
			}
			if (i == rowCount) {
				parity = new byte[maxLength+2];
				for (int j = 0; j < rowCount; ++j) {
					int k = j*colCount + currentCol;
					byte[] lenBs = encodeLength(packets[k].length);
					parity[0] = (byte) (parity[0] ^ lenBs[0]);
					parity[1] = (byte) (parity[1] ^ lenBs[1]);
					for (int m = 0; m < packets[k].length; ++m) {
						parity[m+2] = (byte) (parity[m+2] ^ packets[k][m]);
					}
				}
				VoiceFecData fec = newFecPacket();
				fec.payload = parity;
				// A column parity takes the sequence of the column's cell in the last row, for
				// example 2*(4+2+1) = 14 for column 1 of a 2x2 grid at baseSeq 4.
				fec.seq = 2*(baseSeq + (rowCount-1)*colCount + currentCol);
				fec.fromUid = uid;
				fec.type = FecType.COL;
				fecList.add(fec);
			}
		}
		
		return fecList;
	}

	/**
	 * Reuses the encoder for a new block. The grid is replaced so packets from the old block
	 * cannot feed into the new parity.
	 */
	public void setBaseSeq(int baseSeq) {
		this.baseSeq = baseSeq;
		packets = new byte[rowCount*colCount][];
	}
}
