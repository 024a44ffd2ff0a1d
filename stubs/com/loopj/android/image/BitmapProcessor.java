package com.loopj.android.image;

import android.graphics.Bitmap;

/**
 * Replaces the bitmap processor type of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public interface BitmapProcessor {
    /** The bitmap to show in place of the given one. */
    Bitmap process(Bitmap bitmap);
}
