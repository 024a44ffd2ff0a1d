/*
 * Lazily builds one shared RSA decryptor. The first getInstance call generates a fresh 2048-bit
 * key pair with public exponent 65537. It then prepares a PKCS#1-padded cipher in decrypt mode
 * with the private key. Callers hand out getPublicKey so peers can encrypt, then pass the
 * ciphertext to decrypt. The key pair lives only in memory, so data encrypted under an earlier
 * process's key cannot be decrypted.
 */
package com.duowan.mobile.xiaomi.crypto;

import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaDecryptor {

	private static RsaDecryptor instance = null;

	private RSAPublicKey publicKey = null;

	private RSAPrivateKey privateKey = null;

	private Cipher cipher = null;

	private RsaDecryptor() {
	}

	public static synchronized RsaDecryptor getInstance() {
		if (instance == null) {
			RsaDecryptor tempInstance = new RsaDecryptor();
			try {
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
				keyGen.initialize(new RSAKeyGenParameterSpec(2048,
						RSAKeyGenParameterSpec.F4));
				KeyPair keypair = keyGen.generateKeyPair();
				tempInstance.publicKey = (RSAPublicKey) keypair.getPublic();
				tempInstance.privateKey = (RSAPrivateKey) keypair.getPrivate();
				tempInstance.cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
				tempInstance.cipher.init(Cipher.DECRYPT_MODE, tempInstance.privateKey);
				// Published only after every step succeeds, so on any caught failure instance
				// stays null, this call returns null and the next call tries again.
				instance = tempInstance;
			} catch (NoSuchAlgorithmException e) {
				MediaLog.logError(RsaDecryptor.class, e);
			} catch (InvalidAlgorithmParameterException e) {
				MediaLog.logError(RsaDecryptor.class, e);
			} catch (NoSuchPaddingException e) {
				MediaLog.logError(RsaDecryptor.class, e);
			} catch (InvalidKeyException e) {
				MediaLog.logError(RsaDecryptor.class, e);
			}
		}
		return instance;
	}

	/**
	 * Synchronized because every caller shares one Cipher; after logging, it returns null when the
	 * input is not a valid single block for this key.
	 */
	public synchronized byte[] decrypt(byte[] crypto) {
		try {
			return cipher.doFinal(crypto);
		} catch (IllegalBlockSizeException e) {
			MediaLog.logError(this, e);
		} catch (BadPaddingException e) {
			MediaLog.logError(this, e);
		}
		return null;
	}

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

}
