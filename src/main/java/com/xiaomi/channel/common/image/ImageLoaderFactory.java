/*
 * Maps cache names to live ImageCache instances in a static map guarded by the class lock,
 * creating or replacing an entry on demand.
 */
package com.xiaomi.channel.common.image;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one ImageCache for each cache name, so screens that use the same name share its
 * memory and disk; a cache that was closed is opened anew.
 */
public class ImageLoaderFactory {
    private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

    /**
     * Looks up by uniqueName only: a later config with the same name but other sizes gets the
     * existing cache, and its own settings are ignored.
     */
    public static synchronized ImageCache createImageCache(Context context, ImageCacheConfig config) {
        ImageCache cache = caches.get(config.uniqueName);
        if (cache == null || cache.isClosed()) {
            // The application context keeps this static map from holding on to an activity.
            cache = new ImageCache(context.getApplicationContext(), config);
            caches.put(config.uniqueName, cache);
        }
        return cache;
    }
}
