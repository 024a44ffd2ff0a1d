package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Replaces SmartImage (shortened to "l" in the code): a source of one bitmap of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call.
 */
public abstract class SmartImage {
    public abstract Bitmap getBitmap(Context context);
}
