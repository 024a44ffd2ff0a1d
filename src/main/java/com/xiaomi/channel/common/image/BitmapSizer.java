/*
 * Gives the byte size of a bitmap's pixels, which ImageCache uses as each memory entry's weight.
 */
package com.xiaomi.channel.common.image;

import android.graphics.Bitmap;

/**
 * Measures bitmaps for the caches that are bounded in bytes.
 */
public class BitmapSizer {
    /**
     * The bytes the pixels of bitmap take.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
