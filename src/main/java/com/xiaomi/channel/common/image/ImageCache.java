/*
 * Caches bitmaps in two levels: a memory LRU weighed in bytes, and a disk LRU opened lazily by
 * getDiskCache. Reads try memory, then disk, and a disk hit is decoded and promoted into memory.
 * Writes go to memory first, then are compressed to disk under the MD5 of the key. After close the
 * disk level is gone for good, while memory keeps working. Disk failures are logged and reported
 * as misses, never thrown.
 */
package com.xiaomi.channel.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.xiaomi.channel.common.cache.DiskCache;
import com.xiaomi.channel.common.cache.DiskCacheEditor;
import com.xiaomi.channel.common.cache.DiskCacheSnapshot;
import com.xiaomi.channel.common.image.cache.CacheOptions;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept in two levels: a memory LRU bounded in bytes, and below it a disk LRU in the
 * application's cache folder. A bitmap read from disk goes back into memory. The disk cache is
 * opened on first use, which is off the main thread.
 */
public class ImageCache {
    private static final int APP_VERSION = 1;
    /**
     * Each disk entry has a single stream, used at this index for both reading and writing.
     */
    private static final int DISK_CACHE_INDEX = 0;

    private final ImageCacheConfig cacheParams;
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    /**
     * Opened by getDiskCache and set to null by close; both are synchronized on this object.
     */
    private DiskCache diskCache;
    /**
     * Once true, getDiskCache never reopens the disk level, and ImageLoaderFactory replaces this
     * cache with a new one.
     */
    private boolean closed = false;

    public ImageCache(Context context, ImageCacheConfig config) {
        this(new File(context.getCacheDir(), config.uniqueName), config);
    }

    ImageCache(File diskCacheDir, ImageCacheConfig config) {
        this.cacheParams = config;
        this.diskCacheDir = diskCacheDir;
        // Bounded by bytes, not by count: a 100x100 ARGB_8888 bitmap weighs 400 x 100 = 40000
        // bytes, so the default 2 MiB holds about 52 of them.
        this.memoryCache = new LruCache<String, Bitmap>(config.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return BitmapSizer.getBitmapSize(value);
            }
        };
    }

    public ImageCacheConfig getCacheParams() {
        return cacheParams;
    }

    /**
     * The bitmap of key from memory only, or null.
     */
    public Bitmap getBitmapFromMemory(String key) {
        return memoryCache.get(key);
    }

    /**
     * The bitmap of key from memory, else from disk, decoded with options and no larger than
     * needed for width x height (0 keeps the full size); null if neither has it.
     */
    public Bitmap getBitmap(String key, CacheOptions options, int width, int height) {
        // A memory hit is returned as stored, whatever width, height or options this call asks
        // for.
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // Null when opening failed or the cache is closed; the lookup then reports a miss.
        DiskCache disk = getDiskCache();
        if (disk == null) {
            return null;
        }
        DiskCacheSnapshot snapshot = null;
        try {
            snapshot = disk.get(hashKey(key));
            // A missing entry or a missing stream is a miss.
            if (snapshot == null || snapshot.getInputStream(DISK_CACHE_INDEX) == null) {
                return null;
            }
            byte[] data = readBytes(snapshot.getInputStream(DISK_CACHE_INDEX));
            bitmap = decodeBitmap(data, width, height, options);
        } catch (IOException e) {
            // A read error leaves bitmap null, so the method returns null.
            MyLog.error("ImageCache read " + key, e);
        } finally {
            if (snapshot != null) {
                // Closed on every path, including the early return above.
                snapshot.close();
            }
        }
        if (bitmap != null) {
            // Promoting the disk hit lets the next request skip the disk read and the decode.
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Keeps bitmap under key in memory and on disk.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        // A null key or bitmap is ignored without error.
        if (key == null || bitmap == null) {
            return;
        }
        // Memory is filled first, so the bitmap can be served from memory even if the disk write
        // fails.
        memoryCache.put(key, bitmap);
        DiskCache disk = getDiskCache();
        if (disk == null) {
            return;
        }
        DiskCacheEditor editor = null;
        try {
            editor = disk.edit(hashKey(key));
            if (editor == null) {
                // another thread is writing the same image
                return;
            }
            OutputStream out = editor.newOutputStream(DISK_CACHE_INDEX);
            try {
                // Stored recompressed with the config's format and quality, so a later disk read
                // returns this copy, not the downloaded bytes.
                bitmap.compress(cacheParams.compressFormat, cacheParams.compressQuality, out);
            } finally {
                out.close();
            }
            editor.commit();
            // Clearing editor after commit keeps the finally block from aborting an entry that was
            // committed.
            editor = null;
        } catch (IOException e) {
            MyLog.error("ImageCache write " + key, e);
        } finally {
            // Any failure before commit aborts the edit, so no partial entry is left behind.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e) {
                    MyLog.error("ImageCache abort " + key, e);
                }
            }
        }
    }

    /**
     * Empties both levels.
     */
    public void clearCaches() {
        memoryCache.evictAll();
        DiskCache disk = getDiskCache();
        if (disk != null) {
            try {
                disk.clear();
            } catch (IOException e) {
                MyLog.error("ImageCache clear", e);
            }
        }
    }

    /**
     * Closes the disk level; the cache is not used after this.
     */
    public synchronized void close() {
        // Set before the disk cache is closed, so no later getDiskCache call can reopen it.
        closed = true;
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                MyLog.error("ImageCache close", e);
            }
            diskCache = null;
        }
    }

    synchronized boolean isClosed() {
        return closed;
    }

    private synchronized DiskCache getDiskCache() {
        // Opening is retried on each call after a failed open, but never after close.
        if (diskCache == null && !closed) {
            try {
                diskCache = DiskCache.open(diskCacheDir, APP_VERSION, 1, cacheParams.diskCacheSize);
            } catch (IOException e) {
                MyLog.error("ImageCache open " + diskCacheDir, e);
            }
        }
        return diskCache;
    }

    /**
     * Keys become file names, so they are stored as the hex MD5 of the key.
     */
    static String hashKey(String key) {
        try {
            // MD5 gives 16 bytes, written as 32 lowercase hex digits; b & 0xff turns each byte
            // into 0 to 255 so it always prints as two digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback name: the decimal hashCode of the key, which may carry a minus sign.
            return String.valueOf(key.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Reads to the end of the stream; the caller still owns the stream and closes it.
     */
    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Decodes data, halving the size while it stays at least width x height; 0 for both keeps
     * the full size.
     */
    static Bitmap decodeBitmap(byte[] data, int width, int height, CacheOptions options) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (options != null) {
            opts.inPreferredConfig = options.config;
        }
        // Scales only when both sizes are above 0; a 0 in either one decodes at full size.
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            // This first pass fills only outWidth and outHeight and decodes no pixels.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sampleSize = 1;
            // Doubles the sample size while half of it still covers the target; e.g. 1000x800 for
            // 200x200 gives 500x400 and 250x200, then stops at 125x100, so sampleSize is 4 and the
            // result is 250x200, never smaller than asked.
            while (opts.outWidth / (sampleSize * 2) >= width
                    && opts.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
        }
        // Null when the data cannot be decoded.
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
