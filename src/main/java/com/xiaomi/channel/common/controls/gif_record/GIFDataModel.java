/*
 * Holds the shared state of one GIF recording session in a single lazily created instance. This
 * state covers the captured frames and their selection flags, the playback delay, the play order,
 * mirroring and the preview frame queue. Every screen reads and edits this same object, so a
 * change made on one screen is seen by the next. reset restores the defaults and stops the preview
 * queue.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.graphics.Bitmap;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;

public class GIFDataModel {
	public static final int WIDTH = 240;
	public static final int HEIGHT = 320;
	public static final int FRAME_RATE = 24;
	public static final int FRAME_STEP = 2;
	public static final int MAX_FPS = 30;
	private static GIFDataModel sInstance = null;
	/**
	 * One captured frame, which encoding includes only while selected is true.
	 */
	public static class GIFBitmapItem {
		public Bitmap bitmap;
		public boolean selected = true;
	}

	public String outputPath; // output file path
	public int frameDelay = 500;
	public int frameCount; // number of frames
	public int thumbWidth = 220;
	public int thumbHeight = 220;
	public int currentIndex;
	/**
	 * Number of frames accepted so far; removeUnchecked expects frameCount to end equal to this
	 * value.
	 */
	public int committedCount = 0;
	public boolean forwardOrder = true;
	public boolean mirrored = true;
	public ArrayList<GIFBitmapItem> bitmapItems = new ArrayList<GIFBitmapItem>();
	public GIFPreviewThread previewThread = new GIFPreviewThread();

	private GIFDataModel() {
	}

	public static GIFDataModel getInstance() {
		if (sInstance == null) {
			sInstance = new GIFDataModel();
		}
		return sInstance;
	}

	public void reset() {
		if (sInstance == null) {
			return;
		}
		this.bitmapItems.clear();
		frameDelay = 500;
		thumbWidth = 220;
		thumbHeight = 220;
		committedCount = 0;
		forwardOrder = true;
		frameCount = 0;
		currentIndex = 0;
		this.mirrored = true;
		previewThread.stop();
	}

	public void removeUnchecked() {
		// i advances only when an item is kept, because remove shifts every later item down one
		// slot.
		for (int i = 0; i < bitmapItems.size();) {
			if (bitmapItems.get(i).selected == false) {
				bitmapItems.remove(i);
				frameCount--;
			} else {
				i++;
			}
		}
		CommonUtils.assertTrue(frameCount == committedCount);
	}

	public void commitAll() {
		committedCount = bitmapItems.size();
		for (int i = 0; i < committedCount; i++) {
			bitmapItems.get(i).selected = true;
		}
	}
}
