/*
 * Converts Serializable objects to text and back. serialize runs Java object serialization and
 * writes each byte as two letters, and deserialize decodes those letters and reads the object
 * back. A null object serializes to an empty string, and a null or empty string deserializes to
 * null.
 */
package com.xiaomi.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {

	public static Object deserialize(String xml) throws IOException, ClassNotFoundException {
		if (xml != null && xml.length() != 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(fromHex(xml));
			ObjectInputStream ois = new ObjectInputStream(bais);
			return ois.readObject();
		}
		return null;
	}
	
	public static String serialize(Serializable obj) throws IOException {
		if (obj == null) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.close();
		return toHex(baos.toByteArray());
	}
	
	// each nibble is written as a letter from 'a' to 'p'
	private static String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Example: byte 0x3C becomes 'd' then 'm', since 3+'a' is 'd' and 12+'a' is 'm'. The &
			// 0xF removes the sign bits that >> carries into a negative byte.
			sb.append((char) (((data[i] >> 4) & 0xF) + 'a'));
			sb.append((char) (((data[i]) & 0xF) + 'a'));
		}
		return sb.toString();
	}

	/**
	 * Expects an even-length string made only of the letters a to p, as toHex produces.
	 */
	private static byte[] fromHex(String encoded) {
		byte[] data = new byte[encoded.length() / 2];
		for (int i = 0; i < encoded.length(); i += 2) {
			// Each pair rebuilds one byte as the high nibble shifted left four plus the low
			// nibble. For example, 'p','p' gives (byte)240 + 15, which is -16 + 15 = -1, or 0xFF.
			data[i / 2] =  (byte) ((byte)(encoded.charAt(i) - 'a') << 4);
			data[i / 2] += (byte) ((byte)(encoded.charAt(i + 1) - 'a'));
		}
		return data;
	}
}
