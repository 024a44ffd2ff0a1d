/*
 * getBitmapOptions reads only the bounds through an InputStreamLoader, and computeSampleSize turns
 * them into a power-of-two sample size. decodeBitmap then decodes the file with that sample size,
 * so every file is opened twice. loadBitmap adds the EXIF rotation from ImageManager and turns
 * OutOfMemoryError into null. decodeResource does the same bounds-then-decode pass for a drawable
 * resource.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images within a pixel budget: the sample size is the smallest power of two that brings
 * width * height down to maxPixels, so a 4000x3000 file with a budget of 3,000,000 is read at half
 * size. The load methods also turn the bitmap upright by its EXIF orientation.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * Full-colour options at four bytes a pixel, for callers that bring none of their own.
     */
    public static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Reads the size and type of the image only.
     */
    public static BitmapFactory.Options getBitmapOptions(InputStreamLoader loader) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills only outWidth, outHeight and outMimeType
        // and allocates no pixels.
        options.inJustDecodeBounds = true;
        InputStream in = loader.openStream();
        // When the stream cannot be opened, the options come back with no size read, which
        // decodeBitmap's size check rejects.
        if (in != null) {
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }
        }
        return options;
    }

    /**
     * @return the smallest power of two s for which (width / s) * (height / s) <= maxPixels
     */
    static int computeSampleSize(int width, int height, int maxPixels) {
        int sampleSize = 1;
        // A non-positive width, height or budget gives 1, meaning no scaling.
        if (width <= 0 || height <= 0 || maxPixels <= 0) {
            return sampleSize;
        }
        // The cast to long keeps the product from overflowing int. Example: for 5000x4000 with a
        // budget of 1,000,000, the loop sees 20,000,000, 5,000,000 and 1,250,000, then stops at
        // s=8 with 625*500 = 312,500. The loop always ends, because the integer quotients
        // eventually reach 0.
        while ((long) (width / sampleSize) * (height / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the file at path within maxPixels, with options for everything but the sample size.
     * Returns null when the file is no image.
     */
    public static Bitmap decodeBitmap(String path, int maxPixels, BitmapFactory.Options options) {
        BitmapFactory.Options bounds = getBitmapOptions(new InputStreamLoader(path));
        // This rejects files that could not be opened as well as files that are not images.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The caller's options may still carry inJustDecodeBounds, so it is cleared, and any
        // sample size the caller set is overwritten.
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, maxPixels);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path, int maxPixels) {
        return decodeBitmap(path, maxPixels, getDefaultOptions());
    }

    /**
     * Decodes the drawable resource resId within maxPixels.
     */
    public static Bitmap decodeResource(int resId, int maxPixels, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inJustDecodeBounds = false;
        // A non-positive size from the bounds pass makes computeSampleSize return 1.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxPixels);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Decodes the file within maxPixels and turns it upright; null when it cannot be decoded, also
     * when memory runs out.
     */
    public static Bitmap loadBitmap(String path, int maxPixels) {
        try {
            Bitmap bitmap = decodeBitmap(path, maxPixels);
            if (bitmap == null) {
                return null;
            }
            // The rotation is read from the file's EXIF data, not from the decoded bitmap.
            int degree = ImageManager.getRotationDegree(path);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                // createBitmap may return the same bitmap when nothing changes. The original is
                // recycled only when a new one was made, otherwise the returned bitmap itself
                // would be recycled.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            MyLog.error("loadBitmap out of memory: " + path, e);
            return null;
        }
    }

    public static Bitmap loadBitmap(String path) {
        // Uses the default pixel budget BaseMeta.MAX_PIXEL_COUNT.
        return loadBitmap(path, BaseMeta.MAX_PIXEL_COUNT);
    }

    /**
     * A failed close is ignored because the read has already finished.
     */
    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
