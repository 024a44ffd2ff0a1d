/*
 * Groups a new pending image loader, a FlingState and a flinging flag starting false into one
 * object with public fields callers share.
 */
package com.xiaomi.channel.common.utils;

import com.xiaomi.channel.common.image.FlingState;

public class MlFlingUtils {
    public com.loopj.android.image.PendingImageLoader imageCache;
    public FlingState flingState;
    public boolean flinging;

    public MlFlingUtils() {
        imageCache = new com.loopj.android.image.PendingImageLoader();
        flingState = new FlingState();
        flinging = false;
    }
}
