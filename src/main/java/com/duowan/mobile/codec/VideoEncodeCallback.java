/*
 * Receives the output of each successful encodeFrame call, with its type, pts, dts and seq values.
 */
package com.duowan.mobile.codec;

import java.nio.ByteBuffer;

public interface VideoEncodeCallback {
    void onVideoEncodeCallBack(boolean isSuc, ByteBuffer data, int type,int pts,int dts,int framseq);
}
