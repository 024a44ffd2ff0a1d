/*
 * Holds one cache's settings. Its name serves as both the disk folder and the key by which
 * ImageLoaderFactory shares caches. It also sets the byte limits of the two levels and the
 * compression used for disk writes.
 */
package com.xiaomi.channel.common.image;

import android.graphics.Bitmap;

/**
 * The settings of one ImageCache: its name, which is also the folder of its disk cache, the
 * bytes its memory and disk caches may hold, and how bitmaps are written to disk.
 */
public class ImageCacheConfig {
    /**
     * 2 MiB for memory and 10 MiB for disk.
     */
    public static final int DEFAULT_MEM_CACHE_SIZE = 2 * 1024 * 1024;
    public static final int DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Doubles as the folder under the application's cache dir, so two configs with one name share
     * files.
     */
    public final String uniqueName;
    public int memoryCacheSize = DEFAULT_MEM_CACHE_SIZE;
    public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Quality from 0 to 100 as passed to Bitmap.compress; PNG ignores it.
     */
    public int compressQuality = 70;

    public ImageCacheConfig(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public ImageCacheConfig(String uniqueName, int memoryCacheSize) {
        this.uniqueName = uniqueName;
        this.memoryCacheSize = memoryCacheSize;
    }

    public void setCompressFormat(Bitmap.CompressFormat format, int quality) {
        this.compressFormat = format;
        this.compressQuality = quality;
    }
}
