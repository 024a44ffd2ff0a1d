/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the fixed key and
 * IV below. encrypt turns a string's UTF-8 bytes into Base64 ciphertext, and decrypt reverses
 * that. Each call builds a fresh Cipher, so no cipher state is shared between threads.
 */
package com.xiaomi.channel.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.xiaomi.common.Base64Util;

public abstract class XMEncryptUtils {
    // placeholder key bytes
    private static final byte AES_KEY[] = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    // placeholder IV bytes
    private static final byte AES_IV[] = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * Base64-decodes the input, decrypts it and reads the plaintext as UTF-8. Any exception,
     * including a null input, bad padding or a mismatched key, is printed and gives null.
     */
    public static String decrypt(String decStr) {
        try {

            // SecretKey
            SecretKeySpec key = new SecretKeySpec(AES_KEY, "AES");

            // 指定加密算法,创建Cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // 初始化向量
            IvParameterSpec spec = new IvParameterSpec(AES_IV);

            cipher.init(Cipher.DECRYPT_MODE, key, spec);

            decStr.getBytes("UTF-8");
            byte[] decValue = Base64Util.decode(decStr);

            // update may return null or only part of the plaintext, and doFinal returns the rest
            // after stripping padding, so both pieces are joined. For example, a 32-byte
            // ciphertext may give 16 bytes from update and 11 from doFinal, joined into 27.
            byte[] result1 = cipher.update(decValue, 0, decValue.length);
            byte[] result2 = cipher.doFinal();

            int len1 = result1 == null ? 0 : result1.length;
            int len2 = result2 == null ? 0 : result2.length;
            int totalLen = len1 + len2;
            // An empty plaintext gives null rather than an empty string.
            if (totalLen > 0) {
                byte[] result = new byte[totalLen];
                int offset = 0;
                if (result1 != null) {
                    System.arraycopy(result1, 0, result, offset, result1.length);
                    offset += result1.length;
                }
                if (result2 != null) {
                    System.arraycopy(result2, 0, result, offset, result2.length);
                }
                return new String(result, "UTF-8");
            }
            return null;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    /**
     * Unlike decrypt, failures propagate as the declared checked exceptions. doFinal pads the
     * UTF-8 bytes up to the next whole 16-byte block before Base64 encoding, so 5 bytes become 16
     * and 16 bytes become 32.
     */
    public static String encrypt(String encStr) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // SecretKey
        SecretKeySpec key = new SecretKeySpec(AES_KEY, "AES");

        // 指定加密算法,创建Cipher
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // 初始化向量
        IvParameterSpec spec = new IvParameterSpec(AES_IV);

        cipher.init(Cipher.ENCRYPT_MODE, key, spec);

        byte[] decValue = cipher.doFinal(encStr.getBytes("UTF-8"));
        return String.valueOf(Base64Util.encode(decValue));

    }

}
