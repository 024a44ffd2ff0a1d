/*
 * Runs the encode loop for one VideoEncoder. It wakes on the encoder's waitLock or after 100 ms,
 * paces frames to the frame rate, and takes the latest pending input through swapBuffers. It then
 * encodes that input natively and hands the result to the encoder's callback. It reads and writes
 * the encoder's package-private fields directly, and it exits once running is cleared or open
 * installs another thread.
 */
package com.duowan.mobile.codec;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

class EncodeThread extends Thread {
	
	final VideoEncoder encoder;
	EncodeThread(VideoEncoder e) {
		super("Video Encoder thread");
		this.encoder = e;
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// Checking encodeThread == this makes a thread that startEncodeThread has replaced exit,
		// even when running is set again.
		while (encoder.running == true && encoder.encodeThread == this) {
            synchronized(encoder.waitLock) {
                try {
                	// An interrupt from stopEncodeThread ends up here or in the sleep below, and
                	// the loop just goes back to recheck its condition.
                	encoder.waitLock.wait(100);
                } catch (InterruptedException e) {
                    continue;
                }
            }

            if( ConnectionHub.getActiveConnection().getPendingCount() <=0 ) {
                YYLogger.verbose("yy-send", "encode queueEmptySize <= 0");
                continue;
            }

            long now = System.currentTimeMillis();
            if (encoder.lastEncodeTime > 0) {
                // Example: frameRate 15 gives an interval of 66. If 30 ms passed it sleeps 36 ms;
                // if 60 ms passed (not under 56) it encodes at once. A frameRate of 0 keeps 100
                // ms.
                int interval = 100;
                if (encoder.frameRate > 0) {
                    interval = 1000 / encoder.frameRate;
                }
                int need = (int)(now - encoder.lastEncodeTime);
                if (need > 0 && need < interval - 10) {
                    try {
                        Thread.sleep(interval - need);
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
            }
			
			encoder.swapBuffers();
			
			// Null means no frame arrived since the last swap, so lastEncodeTime keeps its old
			// value.
			if (encoder.encodingBuffer == null) {
                YYLogger.verbose("yy-send", "encode getEncoding return null");
				continue;
			}

            encoder.lastEncodeTime = now;
            ConnectionHub.getConnProberInfo().onFrameCaptured();
			// outputBuffer is reused, so the data the callback receives stays intact only until
			// the next frame is encoded.
			encoder.outputBuffer.clear();
			if (!encoder.skipNextFrame) {
				boolean ret = encoder.encodeFrame(encoder.encodingBuffer, encoder.encodingBuffer.limit(), encoder.outputBuffer);
				if (ret == true) {
					encoder.outputBuffer.limit(encoder.encodedBytesLen);
					// skip the frame that follows an I frame
					if (encoder.encodedframeType == 1) {
						encoder.skipNextFrame = true;
					}
					if (encoder.callback != null) encoder.callback.onVideoEncodeCallBack(ret, encoder.outputBuffer, encoder.encodedframeType,encoder.encodedpts,encoder.encodeddts,encoder.encodedseq);
					YYLogger.verbose("yy-videoencoder", "encodeFrame suc ===> size: " + encoder.encodedBytesLen + " frametype:" + encoder.encodedframeType);
				} else {
					YYLogger.error("yy-videoencoder", "encodeFrame fail ===> ret: " + ret);
                    YYLogger.verbose("yy-send", "encode fail");
				}
			} else {
				encoder.skipNextFrame = false;
				YYLogger.verbose("yy-videoencoder", "Skip One Frame after I Frame");
			}
			// Dropping encodingBuffer makes the next swapBuffers leave it null unless a new frame
			// was written, so a frame is never encoded twice.
			encoder.releaseEncodingBuffer();
		}
		// These are released only after the loop ends, so an encoder stopped this way needs open
		// to allocate them again; a thread that open has replaced leaves the new ones alone.
		if (encoder.encodeThread != this) return;
		encoder.outputBuffer = null;
		encoder.bufferA = null;
		encoder.bufferB = null;
		encoder.pendingBuffer = null;
		encoder.encodingBuffer = null;
	}
}
