/*
 * A plain holder that callers fill field by field. Its key joins the url and the size but not
 * options.
 */
package com.xiaomi.channel.common.image.request;

import com.xiaomi.channel.common.image.source.ImageSource;

/**
 * An image to fetch from a url. A width and height above 0 make the loader decode it no
 * larger than needed for that size; 0 keeps the full size.
 */
public class ImageLoadRequest extends ImageSource {
    public String url;
    public int width;
    public int height;
    // the display options the callers hand in with the request
    public Object options;

    @Override
    public String getKey() {
        // Size is part of the key, so one url at two sizes is cached twice; e.g. url u at 100x100
        // gives u_100x100.
        return url + "_" + width + "x" + height;
    }
}
