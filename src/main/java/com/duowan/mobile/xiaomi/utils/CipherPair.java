/*
 * Pairs two RC4 streams built from the same key, one for outgoing and one for incoming data, so
 * each direction keeps its own keystream position; every method transforms the given array in
 * place.
 */
package com.duowan.mobile.xiaomi.utils;

public class CipherPair {
    private Rc4Cipher encryptor;
    private Rc4Cipher decryptor;

    public CipherPair(final byte[] rc4Key)
    {
        encryptor = new Rc4Cipher(rc4Key);
        decryptor = new Rc4Cipher(rc4Key);
    }

    public void encrypt(final byte[] data, int offset, int length)
    {
        encryptor.crypt(data, offset, length);
    }
    
    /**
     * Returns the same array it was given, now encrypted, so calls can be chained.
     */
    public byte[] encryptAll(final byte[] data)
    {
        encryptor.cryptAll(data);
        return data;
    }

    public void decrypt(final byte[] data, int offset, int length)
    {
        decryptor.crypt(data, offset, length);
    }
    
    public byte[] decryptAll(final byte[] data)
    {
        decryptor.cryptAll(data);
        return data;
    }
}
