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
  private static final byte[] IV = { 100, 23, 84, 114, 72, 0, 4, 97, 73, 97, 2, 52, 84, 102, 18, 32 };

  public static String decrypt(String paramString1, String paramString2)
  {
    String str1;
    try
    {
      byte[] arrayOfByte1 = Base64Util.decode(paramString1);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte1, "AES");
      Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      localCipher.init(2, localSecretKeySpec, new IvParameterSpec(IV));
      byte[] arrayOfByte2 = Base64Util.decode(paramString2);
      byte[] arrayOfByte3 = localCipher.doFinal(arrayOfByte2);
      str1 = new String(arrayOfByte3, "UTF-8");
    }
    catch (Exception localException)
    {
      System.out.println(localException.toString());
      str1 = null;
    }
    return str1;
  }

  public static String encrypt(String paramString1, String paramString2)
    throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    byte[] arrayOfByte1 = Base64Util.decode(paramString1);
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte1, "AES");
    Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    localCipher.init(1, localSecretKeySpec, new IvParameterSpec(IV));
    byte[] arrayOfByte2 = paramString2.getBytes("UTF-8");
    byte[] arrayOfByte3 = localCipher.doFinal(arrayOfByte2);
    return new String(Base64Util.encode(arrayOfByte3));
  }
}
