/*
 * Encrypts or decrypts a single RSA block. Each call builds its own Cipher, because a Cipher holds
 * state between init and doFinal.
 */
package com.xiaomi.channel.util;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding for the short secrets exchanged with the server; one block a call.
 */
public class SecurityUtil {
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With this padding the input may be at most the key size in bytes minus 11, which is 245
        // bytes for a 2048-bit key.
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }
}
