/*
 * Receives each decoded frame buffer together with its width and height.
 */
package com.duowan.mobile.codec;

import java.nio.ByteBuffer;

public interface DecodedFrameCallback {

    void onFrameDecoded(ByteBuffer frame, int width, int height);
}
