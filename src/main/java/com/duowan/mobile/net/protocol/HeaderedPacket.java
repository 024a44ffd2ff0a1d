package com.duowan.mobile.net.protocol;

import com.duowan.mobile.net.Marshallable;

import java.nio.ByteBuffer;

/**
 * Wrapper class for Marshallable, represents packet with header info
 * @param <T> Marshallable class
 */
public class HeaderedPacket<T extends Marshallable> implements Marshallable {

	/**
	 * Size of header
	 */
	private static final int HEADER_SIZE = 4;
	
	public int code;
	public T payload;

	@Override
	public int bodySize() {
		// A 4-byte int code comes first, then the payload. payload must be set before any call or
		// it throws.
		return payload.bodySize() + HEADER_SIZE;
	}

	@Override
	public ByteBuffer writeBody(ByteBuffer buffer) {
		buffer.putInt(code);
		payload.writeBody(buffer);
		return buffer;
	}

	@Override
	public void readBody(ByteBuffer buffer) {
		// payload must already hold an instance, because it is filled in place.
		code = buffer.getInt();
		payload.readBody(buffer);
	}

}
