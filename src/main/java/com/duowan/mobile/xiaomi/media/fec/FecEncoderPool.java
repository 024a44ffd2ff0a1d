/*
 * Keeps a small fixed set of FecEncoder blocks for one sender, so packets from a few consecutive
 * sequence blocks can be encoded at once. init must be called before addPacket. Each packet is
 * routed to the encoder whose base sequence matches its block. If none matches, a new encoder is
 * created in a free slot, or else the encoder with the smallest base is recycled.
 */
package com.duowan.mobile.xiaomi.media.fec;

import com.duowan.mobile.xiaomi.media.MediaProto.VoiceFecData;

import java.util.List;

public class FecEncoderPool {
	
	public static final int DEFAULT_CAPACITY = 3;
	
	private FecEncoder[] encoders;
	private int rowCount;
	private int colCount;
	private int capacity;
	
	public void init(int rowCount, int colCount) {
		init(rowCount, colCount, DEFAULT_CAPACITY);
	}
	
	public void init(int rowCount, int colCount, int capacity) {
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.capacity = capacity;
		encoders = new FecEncoder[capacity];
	}

	public void clear() {
		for (int i = 0; i < encoders.length; ++i) {
			encoders[i] = null;
		}
	}

	public List<VoiceFecData> addPacket(byte[] data, int fromUid, int seq) {
		// seq/2 turns the wire sequence into the voice sequence that the encoders index by.
		FecEncoder encoder = findEncoder(seq/2);
		return encoder.addPacket(data, fromUid, seq);
	}

	private FecEncoder findEncoder(int voiceSeq) {
		FecEncoder resultEncoder = null;
		int oldestEncoderSeq = Integer.MAX_VALUE;
		int oldestEncoderIndex = -1;
		// Rounds down to the start of the block; for example, voiceSeq 13 with a 2x2 grid gives
		// 12.
		int baseSeq = voiceSeq - voiceSeq%(rowCount*colCount);
		int unusedEncoderIndex = -1;
		for (int i = 0; i < encoders.length; ++i) {
			if (encoders[i] == null) {
				if (unusedEncoderIndex == -1) {
					unusedEncoderIndex = i;
				}
				continue;
			}
			if (encoders[i].getBaseSeq() == baseSeq) {
				resultEncoder = encoders[i];
				break;
			} else if (encoders[i].getBaseSeq() < oldestEncoderSeq) {
				oldestEncoderSeq = encoders[i].getBaseSeq();
				oldestEncoderIndex = i;
			}
		}
		if (resultEncoder == null) {
			if (unusedEncoderIndex != -1) {
				encoders[unusedEncoderIndex] = new FecEncoder(rowCount, colCount, baseSeq);
				resultEncoder = encoders[unusedEncoderIndex];
			} else {
				// With every slot taken by another block, the encoder with the lowest base
				// sequence is cleared and moved to this block.
				encoders[oldestEncoderIndex].setBaseSeq(baseSeq);
				resultEncoder = encoders[oldestEncoderIndex];
			}
		}
		return resultEncoder;
	}
}
