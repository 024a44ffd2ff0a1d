/*
 * decodeResource and decodePath check their argument and hand an InputStreamLoader to decode.
 * decode reads the whole GIF with a GifDecoder, estimates the memory of all frames, and, if that
 * exceeds cacheSize, recycles the frames and reads again at twice the sample size. The frames that
 * fit are added in order with their own delays, and the animation loops.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF as an AnimationDrawable. The frames are decoded at the smallest sample size
 * whose frames together fit in the cache size.
 */
public class MiuiGifAnimationDrawable extends AnimationDrawable {
    /**
     * Sample sizes 1, 2, 4, 8 and 16 are tried; at 16 the frames are kept whatever their size.
     */
    private static final int MAX_SAMPLE_SIZE = 16;

    /** Bytes the decoded frames may take; 4 bytes a pixel */
    private long cacheSize = Long.MAX_VALUE;

    public MiuiGifAnimationDrawable() {
        // The animation loops instead of stopping after the last frame.
        setOneShot(false);
    }

    /**
     * Call this before decoding; otherwise cacheSize stays Long.MAX_VALUE and frames are always
     * decoded at full size.
     */
    public void setCacheSize(long bytes) {
        cacheSize = bytes;
    }

    /**
     * Decodes the GIF resource of the application resId; res gives the frames' density.
     * 
     * @return false when resId is 0 or not a GIF
     */
    public boolean decodeResource(Resources res, int resId) {
        // Any non-positive id is refused before a stream is opened.
        if (resId <= 0) {
            return false;
        }
        return decode(res, new InputStreamLoader(resId));
    }

    /**
     * Decodes the GIF file at path.
     * 
     * @return false when path is empty or not a GIF
     */
    public boolean decodePath(Resources res, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return decode(res, new InputStreamLoader(path));
    }

    private boolean decode(Resources res, InputStreamLoader loader) {
        int sampleSize = 1;
        while (sampleSize <= MAX_SAMPLE_SIZE) {
            // A fresh decoder and a fresh stream are used each round, because the GIF is read
            // again from the start at the new sample size.
            GifDecoder decoder = new GifDecoder();
            decoder.setSampleSize(sampleSize);
            InputStream in = loader.openStream();
            // Frames of earlier rounds have already been recycled, so nothing is left behind.
            if (in == null) {
                return false;
            }
            try {
                decoder.read(in);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
            int count = decoder.getFrameCount();
            // No frames means the stream held no readable GIF.
            if (count == 0) {
                return false;
            }
            Bitmap first = decoder.getFrame(0);
            // The estimate uses the first frame's size for every frame, and 4L keeps the product
            // in long. Example: 10 frames of 400x300 take 4,800,000 bytes. Against a cache of
            // 2,000,000 they are recycled, and a second round runs at sample size 2.
            long bytes = 4L * first.getWidth() * first.getHeight() * count;
            // At the largest sample size the frames are kept even when they exceed the cache.
            if (bytes <= cacheSize || sampleSize == MAX_SAMPLE_SIZE) {
                for (int i = 0; i < count; i++) {
                    addFrame(new BitmapDrawable(res, decoder.getFrame(i)), decoder.getDelay(i));
                }
                return true;
            }
            // Frames that did not fit are recycled before the next round, so two sets are not held
            // at once.
            for (int i = 0; i < count; i++) {
                decoder.getFrame(i).recycle();
            }
            sampleSize *= 2;
        }
        return false;
    }
}
