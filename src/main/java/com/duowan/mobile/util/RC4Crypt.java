/*
 * A thin wrapper on Rc4Cipher that keeps one cipher per direction and applies it to the unread
 * part of a ByteBuffer.
 */
package com.duowan.mobile.util;

import com.duowan.mobile.xiaomi.utils.Rc4Cipher;

import java.nio.ByteBuffer;

/**
 * RC4 for a TCP media connection, on ByteBuffers: the bytes between position and limit are
 * turned in place and the position is left where it was. Sending and receiving keep their own
 * cipher state, both started from the key that the key exchange yields; until setKey is called
 * the data passes unchanged.
 */
public class RC4Crypt {
	private Rc4Cipher encryptor;
	private Rc4Cipher decryptor;

	/**
	 * Both directions restart from the start of the key stream on every call.
	 */
	public void setKey(byte[] key) {
		encryptor = new Rc4Cipher(key);
		decryptor = new Rc4Cipher(key);
	}

	public void encrypt(ByteBuffer data) {
		crypt(encryptor, data);
	}

	public void decrypt(ByteBuffer data) {
		crypt(decryptor, data);
	}

	private static void crypt(Rc4Cipher cipher, ByteBuffer data) {
		if (cipher == null || !data.hasRemaining()) {
			return;
		}
		int pos = data.position();
		if (data.hasArray()) {
			// Array-backed buffers are changed in place; arrayOffset keeps the index right for
			// slices.
			cipher.crypt(data.array(), data.arrayOffset() + pos, data.remaining());
		} else {
			// Other buffers are copied out, turned, written back, and the position is restored.
			byte[] bytes = new byte[data.remaining()];
			data.get(bytes);
			cipher.cryptAll(bytes);
			data.position(pos);
			data.put(bytes);
			data.position(pos);
		}
	}
}
