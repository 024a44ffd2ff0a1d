/*
 * A two-tier bitmap cache: an in-memory LRU sized from the device's memory class, backed by a disk
 * cache in the app's cache directory capped at DISK_CACHE_BYTES. Reads check memory, then disk,
 * and copy disk hits into memory; writes go to both tiers. The disk tier is optional: when open
 * returns null, every disk step is skipped.
 */
package com.xiaomi.channel.caches;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class SimpleImageCache {
    private static final String TAG = SimpleImageCache.class.getSimpleName();
    private static final int THUMB_WIDTH = 320;
    private static final int THUMB_HEIGHT = 320;
    private static final int DISK_CACHE_BYTES =  20 * 1024 * 1024;
    private static final int MIN_MEMORY_CACHE_BYTES = 5 * 1024 * 1024;

    private DiskBitmapCache diskCache;
    private android.support.v4.util.LruCache<String, Bitmap> memoryCache;

    public SimpleImageCache(Context context) {
        File diskCacheDir = new File(context.getCacheDir().getPath() + File.separator + "simple_image_cache");
        memoryCache = new BitmapLruCache(this, getMemoryCacheSize(context));
        diskCache = DiskBitmapCache.open(context, diskCacheDir, DISK_CACHE_BYTES);
        if (diskCache != null) {
            diskCache.prepare();
        }
    }

    /**
     * Deletes the files directly under a separate wall_image_cache directory. When that directory
     * is missing, listFiles returns null and nothing happens. Non-empty subdirectories stay,
     * because File.delete fails on them.
     */
    public static void clearWallImageCache(Context context) {
        File file = new File(context.getCacheDir().getPath() + File.separator + "wall_image_cache");
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File cacheFile : files) {
            cacheFile.delete();
        }
    }

    private int getMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // Example: memory class 32 gives 32*1048576/10 = 3355443 bytes, below the 5 MiB floor, so
        // 5242880 is used; class 64 gives 6710886.
        int maxMemory = memClass * 1024 * 1024 / 10; // Use 1/10th of the memory class
        if (maxMemory > MIN_MEMORY_CACHE_BYTES) {
            return maxMemory;
        } else {
            return MIN_MEMORY_CACHE_BYTES;
        }
    }

    public Bitmap getFromMemory(String url) {
        if (memoryCache != null && url != null) {
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public void clear() {
        if (diskCache != null) {
            diskCache.prepare();
        }
        memoryCache.evictAll();
    }

    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        // Each tier is written only when it lacks the key, so putting a new bitmap under an
        // existing key leaves the old one in place.
        if (memoryCache != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
        if (diskCache != null && !diskCache.contains(key)) {
            diskCache.put(key, bitmap);
        }
    }

    /**
     * Memory first, then disk; null when neither tier holds the url.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = getFromMemory(url);
        if (bitmap != null) {
            return bitmap;
        }
        return getFromDisk(url);
    }

    public Bitmap getFromDisk(String url) {
        Bitmap bitmap = null;
        if (diskCache != null && url != null) {
            bitmap = diskCache.get(url);
            if (bitmap != null) {
                // Disk hits are promoted into memory, so the next lookup for the same url skips
                // the disk.
                if (memoryCache != null && memoryCache.get(url) == null) {
                    memoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }
}
