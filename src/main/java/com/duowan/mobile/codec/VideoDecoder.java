/*
 * Wraps a native video decoder. The constructor allocates one direct output buffer and opens the
 * native side for a decoder type. decode passes each compressed region to decodeFrame, which
 * returns a positive value on success and otherwise a code listed below. On success the
 * decodedWidth and decodedHeight fields give the frame size, and the buffer is trimmed to w*h*3/2
 * bytes and handed to the callback. The native decoder is closed only in finalize.
 */
package com.duowan.mobile.codec;

import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;

public class VideoDecoder implements Decoder {
	/**
	 * These are the codes decodeFrame returns on failure, and logDecodeError maps each one to a
	 * message; 0 is reported as a size of 0.
	 */
	public static final int ERROR_UNKNOWN = 0;
	public static final int ENCODER_TYPE_1 = 1;
	public static final int ENCODER_TYPE_2 = 2;

	public static final int DECODER_TYPE_0 = 0;
	public static final int DECODER_TYPE_X264 = 1;
	public static final int DECODER_TYPE_VP8 = 2;
	public static final int ERROR_UNKNOWN_NATIVE = -1;
	public static final int ERROR_DECODE_TYPE = -2;
	public static final int ERROR_X264_NOT_SET = -3;
	public static final int ERROR_VP8_NOT_SET = -4;
	public static final int ERROR_X264_DECODE = -5;
	public static final int ERROR_VP8_DECODE = -6;
	public static final int ERROR_BUF_TOO_BIG = -7;

	private int nativePointer = 0;
	private ByteBuffer outputBuffer;
	// written by the native decoder
	private int decodedWidth = -1;
	private int decodedHeight = -1;
	DecodedFrameCallback callback = null;
	//output size
	public static final int  MAX_BUFFER_SIZE = 461824;

	/**
	 * A failed openDecoder is only logged; the object is still built, and decode keeps calling the
	 * native side.
	 */
	public VideoDecoder(DecodedFrameCallback callback,int para) {
		int type 	= para;
		outputBuffer = ByteBuffer.allocateDirect(MAX_BUFFER_SIZE);
		this.callback = callback;
		if (openDecoder(type) == false) {
			YYLogger.error("yy-videodecoder", "openDecoder fail ===> encoderType: " + type);
		}
	}

	private native boolean openDecoder(int type);
	private native int decodeFrame(int type, ByteBuffer src_len, int src_pos, int len, ByteBuffer dst);

	/**
	 * When render is false the frame is still decoded, but it is not delivered.
	 */
	@Override
	public void decode(int type, ByteBuffer src_len, int src_pos, int len, boolean render) {
		int ret = decodeFrame(type, src_len, src_pos, len, outputBuffer);
		if (ret > 0) {
			YYLogger.verbose("yy-videodecoder", "decodeFrame suc ===> ret: " + ret);
			// Example: 640x480 gives 460800 bytes, which fits within MAX_BUFFER_SIZE. Negative
			// dimensions, overflowing products and sizes above the capacity are logged and
			// dropped.
			int size = decodedWidth * decodedHeight * 3 / 2;
                        if (decodedWidth < 0 || decodedHeight < 0 || size < 0 || size > outputBuffer.capacity()){
                                YYLogger.error("yy-videodecoder", "decodedWidth=" + decodedWidth + ", decodedHeight=" + decodedHeight);
                                return;
                        }
			outputBuffer.limit(size);
			// The same buffer is reused for every frame, so what the callback receives holds only
			// until the next decode call.
			outputBuffer.rewind();
			if ((callback != null) && render) {
				YYLogger.verbose("yy-videodecoder", "decodeFrame suc ===> size: " + size);
				callback.onFrameDecoded(outputBuffer, decodedWidth, decodedHeight);

			}
		} else {
			logDecodeError(ret);
		}
	}

	private void logDecodeError(int ret) {

		if (ret == ERROR_UNKNOWN_NATIVE) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: unknown but in native");
		} else if (ret == ERROR_DECODE_TYPE) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode type error");
		} else if (ret == ERROR_X264_NOT_SET) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: has not set x264 codec ,maybe not rec i frame");
		} else if (ret == ERROR_VP8_NOT_SET) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: has not set vp8 codec ,maybe not rec i frame");
		} else if (ret == ERROR_X264_DECODE) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode in x264 error");
		} else if (ret == ERROR_VP8_DECODE) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode in vp8 error");
		} else if (ret == ERROR_BUF_TOO_BIG){
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: decode buf is too big");
		} else if (ret == ERROR_UNKNOWN) {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: size is 0");
		} else {
			YYLogger.error("yy-videodecoder", "decodeFrame fail ===> reason: sorry unknow err type");
		}
	}

	private native boolean closeDecoder();

	@Override
	protected void finalize() throws Throwable {
		try {
			closeDecoder();
		} finally {
			super.finalize();
		}
	}

	@Override
	public void setCallback(DecodedFrameCallback cb) {
		this.callback = cb;
	}
}
