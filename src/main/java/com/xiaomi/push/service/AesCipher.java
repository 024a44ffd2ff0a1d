/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key is given as
 * Base64 text and both directions use the same fixed IV, so one key and one plain text always give
 * the same cipher text. Plain text is handled as UTF-8 and cipher text as Base64.
 */
package com.xiaomi.push.service;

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

public class AesCipher
{
  /**
   * Shared by encrypt and decrypt, so changing it leaves earlier cipher text undecryptable.
   */
  private static final byte[] IV = { 100, 23, 84, 114, 72, 0, 4, 97, 73, 97, 2, 52, 84, 102, 18, 32 };

  /**
   * Any failure, such as bad Base64, a key of the wrong length or bad padding, is printed and
   * gives null instead of an exception.
   */
  public static String decrypt(String key, String cipherText)
  {
    String plainText;
    try
    {
      byte[] keyBytes = Base64Util.decode(key);
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(IV));
      byte[] encrypted = Base64Util.decode(cipherText);
      byte[] decrypted = cipher.doFinal(encrypted);
      plainText = new String(decrypted, "UTF-8");
    }
    catch (Exception e)
    {
      System.out.println(e.toString());
      plainText = null;
    }
    return plainText;
  }

  /**
   * Unlike decrypt, this lets every failure propagate as a checked exception.
   */
  public static String encrypt(String key, String plainText)
    throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    byte[] keyBytes = Base64Util.decode(key);
    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(IV));
    byte[] plainBytes = plainText.getBytes("UTF-8");
    byte[] encrypted = cipher.doFinal(plainBytes);
    return new String(Base64Util.encode(encrypted));
  }
}
