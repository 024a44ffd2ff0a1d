/*
 * Holds preview bitmaps for PreviewBackgroundActivity under a budget measured in bytes.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.xiaomi.channel.common.image.BitmapSizer;

/**
 * The LRU cache is sized in bitmap bytes, so maxSize is a byte budget, not an item count.
 */
class PreviewBitmapLruCache extends LruCache<String, Bitmap> {

	final PreviewBackgroundActivity activity;

	PreviewBitmapLruCache(PreviewBackgroundActivity activity, int maxSize) {
		super(maxSize);
		this.activity = activity;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Each entry counts as the bytes BitmapSizer reports, which LruCache adds up against
		// maxSize when deciding what to evict.
		return BitmapSizer.getBitmapSize(value);
	}

}
