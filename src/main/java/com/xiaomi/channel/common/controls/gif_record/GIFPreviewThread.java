/*
 * Queues preview frames for a GIFFrameDecodeThread that shares this object, and provides a static
 * YUV-to-ARGB conversion. offerFrame stores each frame with the model's mirroring flag as it is at
 * that moment. startThread clears paused and starts a new decode thread only when none is alive.
 * stop sets paused and empties the queue but keeps the thread object.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.os.Handler;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.concurrent.LinkedBlockingQueue;

public class GIFPreviewThread {
	private GIFFrameDecodeThread decodeThread;
	public Handler handler;

	public static class PreviewBufferItem {
		public byte[] data;
		public boolean mirrored;
		public int width;
		public int height;
	    final GIFPreviewThread owner;

		public PreviewBufferItem(GIFPreviewThread owner, byte[] data, boolean mirrored, int width, int height) {
			this.owner = owner;
			this.data = data;
			this.mirrored = mirrored;
			this.width = width;
			this.height = height;
		}
	}

	final LinkedBlockingQueue<PreviewBufferItem> pendingFrames = new LinkedBlockingQueue<PreviewBufferItem>();
	boolean paused = true;

	// Converts a YUV420 semi-planar frame to ARGB pixels.
	public static void yuvToArgb(int[] rgb, byte[] yuv420sp, int width, int height) {
		final int frameSize= width * height;
		int r, g, b, u, v, y1, y2, y3, y4;

		for (int j = 0, yp = 0; j < height; ++j) {
			// Chroma bytes follow the frameSize luma bytes as V,U pairs, one chroma row for every
			// two luma rows: with width 4, rows 2 and 3 both start at frameSize + 4.
			int uvp  = frameSize + (j >> 1) * width;
			u = v = 0;
			for (int i = 0; i < width; ++i, ++yp) {
				int y = (0xff & ((int) yuv420sp[yp])) - 16;
				if (y < 0) y = 0;

				// A V,U pair is read on each even column and reused for the odd column after it.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				y1 = 1192 * y;
				y2 = y1 + 1634 * v;
				y3 = y1 - 833 * v - 400 * u;
				y4 = y1 + 2066 * u;

				// Clamping to 0..262143 keeps each channel within 18 bits, and the shifts below
				// move the top 8 of those bits into the red, green and blue bytes.
				r = (y2 < 0) ? 0 : ((y2 > 262143) ? 262143 : y2);
				g = (y3 < 0) ? 0 : ((y3 > 262143) ? 262143 : y3);
				b = (y4 < 0) ? 0 : ((y4 > 262143) ? 262143 : y4);
				rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	public void startThread() {
		paused = false;
		if (decodeThread == null || decodeThread.isAlive() == false) {
			decodeThread = new GIFFrameDecodeThread(this);
			decodeThread.start();
		}
	}

	public boolean offerFrame(byte[] data, int width, int height) {
		boolean result = false;
		try {
			// Mirroring is captured when the frame is queued, so a later change affects only newer
			// frames.
			pendingFrames.put(new PreviewBufferItem(this, data, GIFDataModel.getInstance().mirrored, width, height));
			result = true;
		} catch (InterruptedException e) {
			MyLog.d(e.getMessage());
		}
		return result;
	}

	public void stop() {
		paused = true;
		pendingFrames.clear();
	}
}
