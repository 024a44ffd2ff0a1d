/*
 * One int field on the wire: always 4 bytes, written and read in the buffer's current byte order.
 */
package com.duowan.mobile.net.protocol;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

public class IntField implements Marshallable {
	public static final int SIZE = 4;

	public int value;

	@Override
	public int bodySize() {
		return SIZE;
	}

	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		buffer.putInt(value);
		return buffer;
	}

	@Override
	public void readBody(ByteBuffer buffer) {
		value = buffer.getInt();
	}
}
