/*
 * Keeps an RC4 state table and two indices. setKey rebuilds the table with the key schedule and
 * zeroes both indices. crypt XORs data in place with the next keystream bytes, so the same call
 * encrypts and decrypts.
 */
package com.duowan.mobile.xiaomi.utils;

public class Rc4Cipher {

    private static final int STATE_SIZE = 256; // Not configurable

    private byte[] sbox = null;
    private int counter = 0;
    private int keyIndex = 0;
    private byte[] key = null;

    public Rc4Cipher(final byte[] key) {
        setKey(key);
    }

    public void resetState() {
        setKey(key);
    }

    /**
     * The key must be non-empty, since key[0] is read on the first pass; resetState reuses the
     * stored key and the existing table.
     */
    public void setKey(final byte[] key) {
        this.key = key;
        counter = 0;
        keyIndex = 0;

        if (sbox == null) {
            sbox = new byte[STATE_SIZE];
        }
        // 初始化矩阵
        for (int i = 0; i < STATE_SIZE; i++) {
            sbox[i] = (byte) i;
        }
        // 重新排列矩阵
        int j = 0;
        int keyPos = 0;
        for (int i = 0; i < STATE_SIZE; i++) {
            // Table bytes are signed, but the & 0xFF keeps the index right mod 256: a stored 200
            // reads as -56, and -56 + 100 masks to 44, the same as 300 mod 256.
            j = ((j + (key[keyPos] & 0xFF) + sbox[i]) & 0xFF);
            final byte r = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = r;
            keyPos++;
            keyPos = keyPos % key.length;
        }
    }

    public void crypt(final byte[] data, int offset, int length) {
        for(int i = offset; i < offset + length; i++) {
            counter += 1;
            counter = counter & 0xFF;

            // State carries across calls, so consecutive crypt calls continue one keystream rather
            // than restarting it.
            keyIndex += sbox[counter];
            keyIndex = keyIndex & 0xFF;

            final byte r = sbox[counter];
            sbox[counter] = sbox[keyIndex];
            sbox[keyIndex] = r;
            data[i] = (byte) (data[i] ^ sbox[(sbox[counter] + sbox[keyIndex]) & 0xFF]);
        }
    }

    public void cryptAll(final byte[] data) {
        crypt(data, 0, data.length);
    }
}
