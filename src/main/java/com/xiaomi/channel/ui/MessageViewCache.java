/*
 * All access goes through one static synchronized method, so a single cache is shared by every
 * caller and guarded by the class lock.
 */
package com.xiaomi.channel.ui;

import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Keeps the inflated bubble content of recent messages, keyed by message id and content kind, so
 * a row that is recycled back to the same message reuses its view instead of inflating again.
 */
public class MessageViewCache {
    private static final int CACHE_SIZE = 50;
    private static final LruCache<String, View> cache = new LruCache<String, View>(CACHE_SIZE);

    /**
     * Returns the cached view of this message and kind, or inflates layoutRes and caches it.
     */
    public static synchronized View getView(LayoutInflater inflater, long msgId, int kind, int layoutRes) {
        // For example, message 42 with kind 3 gives the key "42_3", so one message can cache a
        // separate view for each kind.
        String key = msgId + "_" + kind;
        View view = cache.get(key);
        // A hit from another Context clears the whole cache, not just that entry, so views tied to
        // an earlier context are not handed out again.
        if (view != null && view.getContext() != inflater.getContext()) {
            cache.evictAll();
            view = null;
        }
        if (view == null) {
            view = inflater.inflate(layoutRes, null);
            cache.put(key, view);
        }
        return view;
    }
}
