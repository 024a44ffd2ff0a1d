package com.duowan.mobile.codec;

import java.nio.ByteBuffer;

public interface Decoder {

	/***
	 * length : data length to decode
	 */
    void decode(int type, ByteBuffer data, int data_pos, int length, boolean isVGA);

    /***
     * call back when got decoded frame
     */
    void setCallback(DecodedFrameCallback callback);
}
