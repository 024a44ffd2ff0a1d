/*
 * Drives image loads for views. loadImage runs on the main thread and shows a memory hit at once.
 * Otherwise it records which key the view waits for and, at once or through a tracker, queues a
 * job on a shared pool. The job calls the subclass's loadBitmap and posts the result back to the
 * main thread. The posted result is shown only if the view still waits for that key, so rebinding
 * a recycled view drops stale results.
 */
package com.xiaomi.channel.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.xiaomi.channel.common.image.cache.CacheOptions;
import com.xiaomi.channel.common.image.source.ImageSource;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The common part of the image loaders: a memory hit shows at once; anything else shows the
 * loading bitmap and is loaded by loadBitmap on a worker thread. A view bound to another image
 * meanwhile does not get the old result.
 */
public abstract class ImageWorker implements ImageLoader {
    private static final int FADE_IN_TIME = 200;
    /**
     * Static, so at most two loads run at once across every loader instance.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    protected Context context;
    protected ImageCache imageCache;
    /**
     * Passed to every loadBitmap call; by default bitmaps decode as ARGB_8888.
     */
    protected CacheOptions cacheOptions = new CacheOptions();
    private Bitmap loadingBitmap;
    private boolean animated = false;
    /**
     * Results are posted here because views may only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // the key each view waits for
    private final Map<ImageView, String> viewKeys =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageWorker(Context context) {
        this.context = context;
    }

    /**
     * Loads the bitmap of source, on a worker thread; null if it cannot be had.
     */
    protected abstract Bitmap loadBitmap(ImageSource source, CacheOptions options);

    @Override
    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    @Override
    public void setLoadingBitmap(Bitmap bitmap) {
        this.loadingBitmap = bitmap;
    }

    public void setDefaultImage(int resId) {
        this.loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Whether loaded images fade in over the loading bitmap.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void loadImage(ImageSource source, ImageView view) {
        loadImage(source, view, null);
    }

    @Override
    public void loadImage(final ImageSource source, final ImageView view, ViewLoadTracker tracker) {
        if (source == null || view == null) {
            return;
        }
        final String key = source.getKey();
        // Only memory is checked on the calling thread; disk and network wait for the pool.
        Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemory(key);
        if (bitmap != null) {
            // Forgetting the view's key makes any load still running for its earlier image discard
            // its result.
            viewKeys.remove(view);
            view.setImageBitmap(bitmap);
            return;
        }
        // Recorded before the load is queued, so both checks in startLoad compare against this
        // latest binding.
        viewKeys.put(view, key);
        // With no loading bitmap the view keeps whatever it showed before, such as a recycled
        // row's image.
        if (loadingBitmap != null) {
            view.setImageBitmap(loadingBitmap);
        }
        Runnable load = new Runnable() {
            @Override
            public void run() {
                startLoad(source, key, view);
            }
        };
        // With a tracker, nothing is queued until the tracker runs the load, and a rebind before
        // then lets the tracker drop or replace it.
        if (tracker != null) {
            tracker.defer(view, load);
        } else {
            load.run();
        }
    }

    private void startLoad(final ImageSource source, final String key, final ImageView view) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the view was rebound while this job waited in the queue.
                if (!key.equals(viewKeys.get(view))) {
                    return;
                }
                // May block on disk or network, which is why it runs on the pool thread.
                final Bitmap bitmap = loadBitmap(source, cacheOptions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the view may have been rebound
                        // during the load; a null result leaves the key in place and the view as
                        // it was.
                        if (bitmap != null && key.equals(viewKeys.get(view))) {
                            viewKeys.remove(view);
                            showBitmap(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private void showBitmap(ImageView view, Bitmap bitmap) {
        if (animated) {
            // Cross-fades from a color layer to the bitmap over FADE_IN_TIME milliseconds.
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(context.getResources(), bitmap)
            });
            view.setImageDrawable(drawable);
            drawable.startTransition(FADE_IN_TIME);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
