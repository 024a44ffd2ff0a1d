/*
 * Builds RSA keys from two raw resources of the app. loadPrivateKey and loadPublicKey each read a
 * whole resource through readRawResource and hand the bytes to the reader's one KeyFactory.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel_mface.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyReader {
	/**
	 * Set in the constructor; if getInstance throws, the stack trace is printed and this field
	 * stays null.
	 */
	private KeyFactory keyFactory = null;

	public KeyReader() {
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies the resource one byte at a time until read returns -1, and the finally block closes
	 * the input stream even if a read throws.
	 */
	private byte[] readRawResource(int rid, Context context) throws IOException {
		InputStream in = context.getResources().openRawResource(rid);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
		} finally {
			in.close();
			out.flush();
			out.close();
		}

		return out.toByteArray();
	}

	public PrivateKey loadPrivateKey(Context context) throws IOException, InvalidKeySpecException {
		byte[] data = readRawResource(R.raw.private_key, context);

		// The resource must hold a PKCS#8-encoded key; any other bytes make generatePrivate throw
		// InvalidKeySpecException.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);
		PrivateKey key = keyFactory.generatePrivate(keySpec);
		return key;
	}

	public PublicKey loadPublicKey(Context context) throws IOException, InvalidKeySpecException {
		byte[] data = readRawResource(R.raw.public_key, context);

		// Expects the X.509 SubjectPublicKeyInfo encoding, the standard form for encoded public
		// keys.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
		PublicKey key = keyFactory.generatePublic(keySpec);
		return key;
	}
}
