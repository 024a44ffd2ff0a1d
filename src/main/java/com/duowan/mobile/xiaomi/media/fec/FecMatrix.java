/*
 * Receiver-side grid for one block of rowCount*colCount voice packets; it rebuilds one lost packet
 * per row or column from XOR parity. Data packets and ROW/COL parity payloads are stored as they
 * arrive, and each arrival tries recovery on the row or column it touches. A rebuilt packet then
 * triggers recovery on the crossing line, so one recovery can spread across the grid. Rebuilt
 * packets are returned to the caller in the order they were made. reset reuses the object for
 * another block.
 */
package com.duowan.mobile.xiaomi.media.fec;

import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;
import com.duowan.mobile.xiaomi.media.channel.PacketReader;
import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FecMatrix {
	/**
	 * Row-major received packets, with index = row*colCount + col and null for a missing packet.
	 */
	private byte[][] packets = null;
	/**
	 * Parity payloads per row and per column; recovery XORs known packets into these arrays in
	 * place.
	 */
	private byte[][] rowParity = null;
	private byte[][] colParity = null;
	
	/**
	 * Type read from the most recent data packet; unpack writes it into rebuilt packets.
	 */
	private int packetType;
	private int rowCount;
	private int colCount;
	private int baseSeq;
	/**
	 * Byte count left out of the parity length: xorInto XORs only a packet's first length-4 bytes,
	 * and unpack allocates 4 bytes beyond the recovered length.
	 */
	private int headerSize = 4;
	
	public FecMatrix(int rowCount, int colCount, int baseSeq) {
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.baseSeq = baseSeq;
		this.packets = new byte[rowCount*colCount][];
		this.rowParity = new byte[rowCount][];
		this.colParity = new byte[colCount][];
	}
	
	/**
	 * XORs the packet length minus headerSize into the first two parity bytes in big-endian order,
	 * and XORs the packet's first payloadLength bytes starting at offset 2; for example, a 20-byte
	 * packet contributes length 16 and bytes 0..15.
	 */
	private void xorInto(byte[] target, byte[] data) {
		int payloadLength = data.length - headerSize;
		ByteBuffer buf = ByteBuffer.allocate(2);
		buf.putShort((short) payloadLength);
		buf.order(ByteOrder.BIG_ENDIAN);
		byte[] lengthBytes = buf.array();
		for (int i = 0; i < 2; ++i) {
			target[i] = (byte) (target[i] ^ lengthBytes[i]);
		}
		for (int i = 0; i < payloadLength; ++i) {
			target[i+2] = (byte) (target[i+2] ^ data[i]);
		}
	}
	
	/**
	 * Precondition for xorInto: the parity needs its two length bytes plus room for every counted
	 * byte of the packet, or the XOR would index past its end.
	 */
	private boolean fitsInto(byte[] target, byte[] data) {
		return target.length >= 2 && data.length - headerSize <= target.length - 2;
	}
	
	/**
	 * Reads the signed big-endian length from the first two bytes and rejects lengths under 4 or
	 * longer than the remaining buffer. The result is length+4 bytes: the recovered bytes followed
	 * by four zero bytes. Bytes 4..7 are then overwritten with packetType in little-endian order;
	 * a length of at least 4 guarantees those bytes exist.
	 */
	private byte[] unpack(byte[] originPacket) {
		if (originPacket.length < 2) {
			return null;
		}
		ByteBuffer lengthBuf = ByteBuffer.allocate(2);
		lengthBuf.order(ByteOrder.BIG_ENDIAN);
		lengthBuf.put(originPacket, 0, 2);
		lengthBuf.position(0);
		int length = lengthBuf.getShort();
		if (length < 4 || length + 2 > originPacket.length) {
			return null;
		}
		byte[] newData = new byte[length+headerSize];
		System.arraycopy(originPacket, 2, newData, 0, length+headerSize-4);
		
		ByteBuffer typeBuf = ByteBuffer.allocate(4);
		typeBuf.order(ByteOrder.LITTLE_ENDIAN);
		typeBuf.putInt(packetType);
		byte[] packetTypeArray = typeBuf.array();
		for (int i = 4; i < 8; ++i) {
			newData[i] = packetTypeArray[i - 4];
		}
		return newData;
	}
	
	/**
	 * Rebuilds the single missing packet of a row when that row's parity is present. It returns an
	 * empty list when there is one column, when no parity is stored, or when zero or several
	 * packets are missing. On success it stores the packet and calls recoverCol on its column, so
	 * the list holds this packet followed by any cascaded ones. The mutual recursion ends because
	 * each step fills a slot, and a full line returns at once.
	 */
	private List<byte[]> recoverRow(int rowNum) {
		List<byte[]> packets = new ArrayList<byte[]>();
		if (colCount < 2) return packets;
		if (rowParity[rowNum] == null) return packets;
		int destColNum = -1;
		for (int i = 0; i < colCount; ++i) {
			if (this.packets[rowNum*colCount+i] != null) {
				continue;
			}
			if (destColNum == -1) {
				destColNum = i;
			} else return packets;
		}
		if (destColNum == -1) {
			return packets;
		}
		MediaLog.logVerbose(this, String.format(
				"[Fec Receiver] ready to recover packet with sequence %d in row", 
				2*(baseSeq + rowNum*colCount + destColNum)));
		byte[] targetColData = rowParity[rowNum];
		// Every size is checked before any XOR, so a packet that does not fit leaves the stored
		// parity untouched.
		for (int i = 0; i < colCount; ++i) {
			if (i == destColNum) continue;
			if (!fitsInto(targetColData, this.packets[rowNum*colCount+i])) return packets;
		}
		for (int i = 0; i < colCount; ++i) {
			if (i == destColNum) continue;
			// XOR is its own inverse, so taking every known packet out of the parity leaves the
			// missing packet's length and bytes.
			xorInto(targetColData, this.packets[rowNum*colCount+i]);
		}
		byte[] originData = unpack(targetColData);
		if (originData == null) return packets;
		this.packets[rowNum*colCount+destColNum] = originData;
		packets.add(originData);
		packets.addAll(recoverCol(destColNum));
		return packets;
	}
	
	/**
	 * Works like recoverRow but along a column, and cascades into recoverRow for the rebuilt
	 * packet's row.
	 */
	private List<byte[]> recoverCol(int colNum) {
		List<byte[]> packets = new ArrayList<byte[]>();
		if (rowCount < 2) return packets;
		if (colParity[colNum] == null) return packets;
		int destRowNum = -1;
		for (int i = 0; i < rowCount; ++i) {
			if (this.packets[i*colCount+colNum] != null) {
				continue;
			}
			if (destRowNum == -1) {
				destRowNum = i;
			} else return packets;
		}
		if (destRowNum == -1) return packets;
		MediaLog.logVerbose(this, String.format(
				"[Fec Receiver] ready to recover packet with sequence %d in col", 
				2*(baseSeq + colCount*destRowNum + colNum)));
		byte[] targetRowData = colParity[colNum];
		for (int i = 0; i < rowCount; ++i) {
			if (i == destRowNum) continue;
			if (!fitsInto(targetRowData, this.packets[i*colCount+colNum])) return packets;
		}
		for (int i = 0; i < rowCount; ++i) {
			if (i == destRowNum) continue;
			xorInto(targetRowData, this.packets[i*colCount+colNum]);
		}
		byte[] originData = unpack(targetRowData);
		if (originData == null) return packets;
		this.packets[destRowNum*colCount+colNum] = originData;
		packets.add(originData);
		packets.addAll(recoverRow(destRowNum));
		return packets;
	}

	public int getBaseSeq() {
		return baseSeq;
	}
	
	/**
	 * Maps fec.seq/2 to a cell of this block and ignores parity that falls outside it. A ROW
	 * parity belongs to row index/colCount and a COL parity to column index%colCount. Only the
	 * first parity per line is kept; later ones are logged, but recovery is still tried. Parity
	 * that cannot apply, such as ROW with a single column, is ignored.
	 */
	public List<byte[]> addFecPacket(VoiceFecData fec) {
		List<byte[]> recoveredList = new ArrayList<byte[]>();
		int index = fec.seq / 2 - baseSeq;
		if (index < 0 || index >= packets.length) {
			return recoveredList;
		}
		if (fec.type == FecType.ROW && colCount > 1) {
			int rowNumber = index / colCount;
			if (rowParity[rowNumber] == null) {
				rowParity[rowNumber] = fec.payload;
			} else {
				MediaLog.logDebugWithSource(this, String.format(
						"[Fec Receiver] received another fec packet with sequence: %d", fec.seq));
			}
			recoveredList.addAll(recoverRow(rowNumber));
		} else if (fec.type == FecType.COL && rowCount > 1) {
			int colNumber = index % colCount;
			if (colParity[colNumber] == null) {
				colParity[colNumber] = fec.payload;
			} else {
				MediaLog.logDebugWithSource(this, String.format(
						"[Fec Receiver] received another fec packet with sequence: %d", fec.seq));
			}
			recoveredList.addAll(recoverCol(colNumber));
		}
		return recoveredList;
	}

	
	/**
	 * Here seq is already a voice sequence, because the group passes seq/2. packetType is read
	 * before the bounds check, so it is updated even by out-of-range packets. A duplicate packet
	 * returns an empty list; a new one tries recovery on both its row and its column.
	 */
	public List<byte[]> addDataPacket(byte[] data, int seq) {
		packetType = PacketReader.readType(data);
		List<byte[]> recoveredList = new ArrayList<byte[]>();
		int index = seq - baseSeq;
		if (index < 0 || index >= packets.length) {
			return recoveredList;
		}
		if (packets[index] == null) {
			packets[index] = data;
			recoveredList.addAll(recoverRow(index / colCount));
			recoveredList.addAll(recoverCol(index % colCount));
		}
		return recoveredList;
	}
	
	/**
	 * Drops all packets and parity so a recycled matrix starts empty for its new block.
	 */
	public void reset(int baseSeq) {
		this.packets = new byte[rowCount*colCount][];
		this.rowParity = new byte[rowCount][];
		this.colParity = new byte[colCount][];
		this.baseSeq = baseSeq;
	}
}
