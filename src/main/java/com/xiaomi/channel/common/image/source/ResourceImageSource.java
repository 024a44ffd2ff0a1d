/*
 * Names an application resource and a sample size. Both go into the key, so each resource-and-size
 * pair is its own cache entry.
 */
package com.xiaomi.channel.common.image.source;

/**
 * An image decoded from a resource of the application; size is the sample size to decode it
 * with (1 for full size).
 */
public class ResourceImageSource extends ImageSource {
    private final int resId;
    private final int size;

    public ResourceImageSource(int resId, int size) {
        this.resId = resId;
        this.size = size;
    }

    public int getResId() {
        return resId;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String getKey() {
        // E.g. resource id r at size 1 gives res_r_1; the id is written in decimal.
        return "res_" + resId + "_" + size;
    }
}
