/*
 * Drives a native encoder from an EncodeThread, using two direct input buffers in turn. open
 * validates its arguments, stops any running thread (which closes the native encoder), allocates
 * the buffers, opens the native encoder and starts a new thread; stop tears this down. inputFrame
 * copies a frame into pendingBuffer under bufferLock and wakes the thread. The thread calls
 * swapBuffers to take that buffer as encodingBuffer and switch pendingBuffer to the other one, so
 * new input never lands in the frame being encoded.
 */
package com.duowan.mobile.codec;

import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class VideoEncoder implements Encoder {
    public static final int OUTPUT_BUF_SIZE = 615424;
    public static final int INPUT_BUF_SIZE = 614400;
    /**
     * setEncodeMode accepts DEFAULT through MAX, that is 1 or 2. The mode is passed to openEncoder
     * as its last argument, so it only takes effect on the next open.
     */
    public static final int ENCODE_MODE_DEFAULT = 1;
    public static final int ENCODE_MODE_1 = 1;
    public static final int ENCODE_MODE_2 = 2;
    public static final int ENCODE_MODE_MAX = 2;
    public static final int ENCODE_BUF_SIZE = 0;
    volatile ByteBuffer encodingBuffer;
    /**
     * Time in milliseconds of the last frame EncodeThread took for encoding; it stays 0 until
     * then, which skips pacing for the first frame.
     */
    long lastEncodeTime;

    private native void resetNativeParams(int frameRate,int codeRate,int iframeInval);

    private native void resetNativeSizes(int w, int h, int picW, int picH);

    private native boolean closeEncoder();

    private native void forceIFrame();

    private native boolean openEncoder(int type, int width, int height, int picWidth, int picHeight, int codeRate, int frameRate, int para);

    ByteBuffer outputBuffer;
    ByteBuffer bufferA;
    ByteBuffer bufferB;
    volatile ByteBuffer pendingBuffer;
    /**
     * Counts writeInput calls since the last swap; only the latest frame survives, so a count
     * above 1 means earlier frames were overwritten.
     */
    volatile int pendingCount;
    volatile EncodeThread encodeThread = null;
    volatile boolean running = false;
    VideoEncodeCallback callback = null;
    SizeListener sizeListener = null;
    int encoderType = 0;

    int width = 0;
    int height = 0;
    int picWidth = 0;
    int picHeight = 0;
    int codeRate = 0;
    int frameRate = 0;
    /**
     * Reaches the native side only through setParams; open does not pass it.
     */
    int iframeInterval = 25;
    int encodeMode = ENCODE_MODE_2;
    boolean skipNextFrame = false;
    int nativePointer = 0;
    /**
     * encodedBytesLen and the fields after it are read by EncodeThread right after encodeFrame
     * returns true, to set the output limit and fill the callback arguments.
     */
    int encodedBytesLen = -1;
    int encodedpts = -1;
    int encodeddts = -1;
    int encodedframeType = -1;
    int encodedseq = -1;

    /**
     * Guards pendingBuffer and pendingCount between writeInput on the caller's thread and
     * swapBuffers on the encode thread.
     */
    ReentrantLock bufferLock = new ReentrantLock();
    Object waitLock = new Object();

    private void notifyEncodeThread() {
        synchronized(waitLock) {
            // Without a notify the encode thread still wakes every 100 ms, so this only cuts
            // latency.
            waitLock.notify();
        }
    }

    /***
     * start encode thread
     */
    private void startEncodeThread() {
        YYLogger.info("yy-videoencoder", "startEncodeThread");
        if (running) stopEncodeThread();
        // encodeThread is assigned and running is set before start, because the loop exits at once
        // unless both match.
        encodeThread = new EncodeThread(this);
        running = true;
        encodeThread.start();
    }

    /***
     * stop encode thread
     */
    private void stopEncodeThread() {
        YYLogger.info("yy-videoencoder", "stopEncodeThread");
        if (running) {
            running = false;
            if (encodeThread != null) {
                encodeThread.interrupt();
                try {
                    // Waits at most 3 s; interrupt breaks the thread out of its wait or sleep.
                    encodeThread.join(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                encodeThread = null;
            }
            closeEncoder();
            encodedBytesLen = -1;
            nativePointer = 0;
        }
    }

    @Override
    public void stop() {
        stopEncodeThread();
    }

    @Override
    public void setEncodeMode(int mode) {
        if(mode <= ENCODE_MODE_MAX && mode >= ENCODE_MODE_DEFAULT) {
            this.encodeMode = mode;
        }
    }

    public @Override
    void setParams(int frame, int code, int iframeIval) {
        // Zero is accepted, and a frameRate of 0 makes EncodeThread fall back to a 100 ms
        // interval.
        if( frame<0 || code<0 || iframeIval<0 ) {
            YYLogger.error("yy-videoencoder", "resetparams input params error ===> frameRate:"+frame
            +" codeRate:"+code +" iframeIval:"+iframeIval );
            return;
        }
        this.frameRate = frame;
        this.codeRate = code;
        this.iframeInterval = iframeIval;
        resetNativeParams(frameRate,codeRate,iframeInterval);
    }
    
    @Override 
    public void setSize(int w, int h, int picW, int picH) {
    	// Only an actual change reaches the native encoder and the listener; nothing is validated
    	// or restarted here.
    	if ((w != width) || (h != height) || (picWidth != picW) || (picHeight != picH)) {
	    	this.width = w;
	    	this.height = h;
	    	this.picWidth = picW;
	    	this.picHeight = picH;
	    	
	        resetNativeSizes(width, height, picWidth, picHeight);
	        if (sizeListener != null) sizeListener.onSizeChanged(width, height);
    	}
    }

    @Override
    public void open(int type, int w, int h, int picW, int picH, int code, int frame) {
        encoderType = type;
        width = w;
        height = h;
        picWidth = picW;
        picHeight = picH;
        codeRate = code;
        frameRate = frame;

        // The listener hears these sizes before validation, so it is told even when open returns
        // early.
        if (sizeListener != null) sizeListener.onSizeChanged(width, height);
        
        // validate the parameters before opening the native encoder
        if (encoderType < 0 || encoderType > 2 || width <= 0 || height <= 0 || picWidth <= 0 || picHeight <= 0 ||
                codeRate <= 0 || frameRate <= 0) {
            YYLogger.error("yy-videoencoder", "VideoEncoder para error ===> mEncoderType:" + encoderType + " mWidth:"+ width +
                    " mHeight:" + height + " mPicWidth:" + picWidth + " mPicHeight:" + picHeight + " mCodeRate" + codeRate +
                    " mFrameRate:" + frameRate);
            return;
        }

        // Stopping first closes any native encoder from an earlier open before the buffers are
        // replaced; EncodeThread only nulls them while it is still the current thread.
        stopEncodeThread();
        outputBuffer = ByteBuffer.allocateDirect(OUTPUT_BUF_SIZE);
        bufferA = ByteBuffer.allocateDirect(INPUT_BUF_SIZE);
        bufferB = ByteBuffer.allocateDirect(INPUT_BUF_SIZE);
        if (!openEncoder(encoderType,width,height,picWidth,picHeight,codeRate,frameRate, encodeMode)) {
            YYLogger.error("yy-videoencoder", "openEncoder fail ===> mEncoderType:" + encoderType + " mWidth:"+ width +
                    " mHeight:" + height + " mPicWidth:" + picWidth + " mPicHeight:" + picHeight + " mCodeRate" + codeRate +
                    " mFrameRate:" + frameRate);
            // On this path running stays false, so inputFrame returns false until a later open
            // succeeds.
            return;
        }
        startEncodeThread();
    }

    @Override 
    public void setEncodeCallback(VideoEncodeCallback cb) {
        callback = cb;
    }

    @Override 
    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    @Override
    public boolean inputFrame(byte[] yuv)
    {
        boolean ret = false;
        // running is set when open starts the encode thread and cleared by stop.
        if (!running) {
            YYLogger.error("yy-videoencoder", "EncodeFrame fail ===> VideoEncoderThread do not running!");
        } else {
            writeInput(yuv);
            notifyEncodeThread();
            // true means the frame was queued, not that it was encoded.
            ret = true;
        }
        return ret;
    }

    @Override 
    public void requestIFrame() {
        forceIFrame();
    }

    // copies the frame into the current pending input buffer
    void writeInput(byte[] yuv) {
        // Starts with bufferA on the first frame; swapBuffers alternates it after that.
        if (pendingBuffer == null) {
        	pendingBuffer = bufferA;
        }
    	
    	bufferLock.lock();
        pendingBuffer.clear();
        // put throws BufferOverflowException when yuv is longer than INPUT_BUF_SIZE. flip sets the
        // limit to yuv.length, which EncodeThread passes as the input size.
        pendingBuffer.put(yuv);
        pendingBuffer.flip();
        pendingCount++;
        bufferLock.unlock();
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public int getCodeRate() {
        return codeRate;
    }
    
    @Override
    public int getIframeInterval() {
        return iframeInterval;
    }

    native boolean encodeFrame(ByteBuffer inputBuffer, int inputSize, ByteBuffer outputBuffer);
    
    /***
     * notify encode thread to encode. Should be called after new frame has been provided to encoder.
     */
    public void wakeEncodeThread() {
    	notifyEncodeThread();
    }

    void swapBuffers() {
        // Example: pendingBuffer A with pendingCount 1 yields encodingBuffer A, pendingBuffer B
        // and a count of 0. With a count of 0, encodingBuffer is left unchanged.
        if (pendingBuffer == null) return;
        bufferLock.lock();
        if (pendingCount > 0) {
            encodingBuffer = pendingBuffer;
        	if (pendingBuffer == bufferA) {
        		pendingBuffer = bufferB;
        	} else {
        		pendingBuffer = bufferA;
        	}
        	pendingCount = 0;
        }
        bufferLock.unlock();
    }

	void releaseEncodingBuffer() {
		encodingBuffer = null;
	}
}
