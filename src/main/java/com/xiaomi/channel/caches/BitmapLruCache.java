/*
 * An LRU map from string keys to bitmaps whose capacity is spent by bitmap size rather than by
 * entry count.
 */
package com.xiaomi.channel.caches;

import android.graphics.Bitmap;

import com.xiaomi.channel.common.image.BitmapSizer;

class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> {

    final SimpleImageCache cache;

    BitmapLruCache(SimpleImageCache cache, int size) {
        super(size);
        this.cache = cache;
    }

    // size of an entry, measured by the bitmap
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // LruCache adds up these sizes and compares the total against the limit given to the
        // constructor.
        return BitmapSizer.getBitmapSize(value);
    }

}
