/*
 * Decode settings for every load: config is the preferred pixel format.
 */
package com.xiaomi.channel.common.image.cache;

import android.graphics.Bitmap;

/**
 * How bitmaps read back from the disk cache are decoded.
 */
public class CacheOptions {
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
}
