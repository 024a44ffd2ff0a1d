/*
 * Callback receiving two sized byte buffers plus type, timing values and a silence flag.
 */
package com.duowan.mobile.xiaomi.media;

public interface EncodedDataExListener {
    public void onDataEx(byte[] data, int size, byte[] data1, int size1, int type, 
            int ts, int diff, boolean silence);
}
