/*
 * Decodes bitmaps from file paths, optionally scaled to a target size, rotated by the image's
 * recorded rotation and blurred. Results are cached as reference-counted RefBitmap wrappers in two
 * five-entry LRU caches, one for plain and one for blurred images. The key is the path, or the
 * path plus the size when both dimensions are positive. Each cache entry holds one reference, and
 * a wrapper that put hands back is released.
 */
package com.xiaomi.channel.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.xiaomi.channel.common.controls.ImageViewer.ImageManager;

/**
 * XMBitmapFactory loads bitmaps from files, optionally down scaled or blurred,
 * and keeps them in small caches.
 * 
 */
public class XMBitmapFactory {

    private static final int BLUR_RADIUS = 12;

    private static XMBitmapFactory instance;

    private LRUCache<String, RefBitmap> smallCache;
    private LRUCache<String, RefBitmap> blurCache;

    private XMBitmapFactory() {
        smallCache = new LRUCache<String, RefBitmap>(5);
        blurCache = new LRUCache<String, RefBitmap>(5);
    }

    public static XMBitmapFactory getInstance() {
        if (instance == null) {
            instance = new XMBitmapFactory();
        }
        return instance;
    }

    public RefBitmap loadBitmap(String path) {
        return loadBitmapSized(path, -1, -1);
    }

    public RefBitmap loadBitmapSized(String path, int width, int height) {
        return loadBitmapSizedBlurred(path, false, width, height);
    }

    public RefBitmap loadBlurredBitmap(String path, boolean blurred) {
        return loadBitmapSizedBlurred(path, blurred, -1, -1);
    }

    public RefBitmap loadBitmapSizedBlurred(String path, boolean blurred, int width, int height) {
        String key = path;
        // Only positive width and height scale the image; for example /a.jpg at 100 by 80 is keyed
        // as /a.jpg_100_80, while 100 by -1 is keyed as /a.jpg and decoded at full size.
        if (width > 0 && height > 0) {
            key = String.format("%s_%d_%d", path, width, height);
        }
        LRUCache<String, RefBitmap> cache = (blurred ? blurCache : smallCache);
        RefBitmap refBitmap= cache.get(key);
        if (refBitmap == null) {
            // cache missed, load from the file and put into the cache
            Bitmap bitmap = null;
            if (width > 0 && height > 0) {
                bitmap = CommonUtils.decodeScaledBitmap(path, width, height);
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }

            // A failed decode returns null and is not cached, so the next call tries the file
            // again.
            if (bitmap == null) {
                return null;
            }

            // Only a positive degree rotates, producing a new bitmap that replaces the decoded
            // one; blurring runs after rotation, on the rotated result.
            int degree = ImageManager.getRotationDegree(path);
            if (degree > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
            if (blurred) {
                bitmap = CommonUtils.blurBitmap(bitmap, BLUR_RADIUS);
            }
            refBitmap = new RefBitmap();
            refBitmap.bitmap = bitmap;
            // The count starts at one here, and that reference stands for the cache's hold on the
            // wrapper.
            refBitmap.acquire();
            RefBitmap cached = cache.put(key, refBitmap);
            if (cached != null) {
                cached.release();
            }
        }
        return refBitmap;
    }

    /**
     * RefBitmap is a wrapper for the Bitmap object. It is reference-counted, so
     * you can call the acquire() method to increase the reference count and call
     * release() to decrease the reference count. When the reference count reach 0,
     * it will recycle the bitmap object.
     * 
     */
    public static class RefBitmap {

        public Bitmap bitmap;

        private int refCount = 0;

        public void acquire() {
            refCount++;
        }

        /**
         * Recycles the bitmap once the count reaches zero or below; for example, after an acquire
         * by the cache and one by a caller, the first release leaves 1 and the second recycles.
         */
        public void release() {
            refCount--;
            if (refCount <= 0) {
                bitmap.recycle();
            }
        }
    }
}
