package com.loopj.android.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Replaces the bitmap cache (shortened to "d" in the code): the last bitmaps made, by key of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int maxEntries) {
        super(maxEntries);
    }
}
