package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Replaces SmartImageView of the android-smart-image-view library (com.loopj.android.image) in the
 * extended form that the program was written for; not served by any registry. Written from the
 * callers: only the members that they call. An ImageView that loads its picture off the main
 * thread from a URL, a local file, a cached name or a SmartImage, shows a fallback picture when
 * there is none, and puts what it loaded through a BitmapProcessor. A PendingImageLoader handed to
 * a call holds the load until the loader is told to load; the loader set on the view keeps the
 * loaded pictures in memory.
 */
public class SmartImageView extends ImageView {
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    private static final Set<Future<?>> running = Collections.synchronizedSet(new HashSet<Future<?>>());
    private static Handler mainHandler;

    private PendingImageLoader imageLoader;
    private Object currentKey;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void cancelAllTasks() {
        synchronized (running) {
            for (Future<?> task : running) {
                task.cancel(true);
            }
            running.clear();
        }
    }

    public void setImageLoader(PendingImageLoader loader) {
        this.imageLoader = loader;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, (Integer) null, null, null);
    }

    public void setImageUrl(String url, Integer fallbackResource) {
        setImageUrl(url, fallbackResource, null, null);
    }

    public void setImageUrl(String url, BitmapProcessor processor) {
        setImageUrl(url, (Integer) null, null, processor);
    }

    public void setImageUrl(String url, Integer fallbackResource, BitmapProcessor processor) {
        setImageUrl(url, fallbackResource, null, processor);
    }

    public void setImageUrl(String url, Integer fallbackResource, PendingImageLoader loader, BitmapProcessor processor) {
        load(new UrlImage(url, null), url, null, fallbackResource, null, null, loader, processor);
    }

    public void setImageUrl(String url, BitmapImage fallback, PendingImageLoader loader, BitmapProcessor processor) {
        load(new UrlImage(url, null), url, null, null, fallback, null, loader, processor);
    }

    public void setImageUrl(String url, HostGroup hostGroup, int fallbackResource) {
        setImageUrl(url, hostGroup, fallbackResource, fallbackResource, null, null);
    }

    public void setImageUrl(String url, HostGroup hostGroup, int fallbackResource, int loadingResource,
            PendingImageLoader loader, BitmapProcessor processor) {
        Map<String, Integer> hosts = hostGroup == null ? null : HostManager.getHostMap(getContext(), hostGroup);
        setImageResource(loadingResource);
        load(new UrlImage(url, hosts), url, null, fallbackResource, null, null, loader, processor);
    }

    public void setImage(SmartImage image) {
        load(image, image, null, null, null, null, null, null);
    }

    public void setImage(SmartImage image, Integer fallbackResource, PendingImageLoader loader, BitmapCache cache,
            String key) {
        load(image, key, cache, fallbackResource, null, null, loader, null);
    }

    public void setImage(SmartImage image, BitmapImage fallback, BitmapImage loading, PendingImageLoader loader,
            BitmapCache cache, String key, boolean roundCorners) {
        load(image, key, cache, null, fallback, loading, loader, roundCorners ? new RoundedCornerProcessor() : null);
    }

    public void setImage(SmartImage image, BitmapImage fallback, BitmapImage loading, PendingImageLoader loader,
            int cornerRadius, String key, boolean roundCorners) {
        load(image, key, null, null, fallback, loading, loader,
                roundCorners ? new RoundedCornerProcessor(cornerRadius) : null);
    }

    private void load(final SmartImage image, final Object key, BitmapCache cache, final Integer fallbackResource,
            final BitmapImage fallback, BitmapImage loading, PendingImageLoader loader, final BitmapProcessor processor) {
        currentKey = key;
        final BitmapCache memory = cache != null ? cache : (imageLoader != null ? imageLoader.memoryCache : null);
        final String memoryKey = key instanceof String ? (String) key : null;
        if (memory != null && memoryKey != null) {
            Bitmap cached = memory.get(memoryKey);
            if (cached != null) {
                setImageBitmap(cached);
                return;
            }
        }
        if (loading != null) {
            setImageBitmap(loading.getBitmap(getContext()));
        }
        final Context context = getContext();
        Runnable start = new Runnable() {
            @Override
            public void run() {
                final Future<?>[] task = new Future<?>[1];
                task[0] = threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = image == null ? null : image.getBitmap(context);
                        if (bitmap != null && processor != null) {
                            bitmap = processor.process(bitmap);
                        }
                        final Bitmap result = bitmap;
                        if (result != null && memory != null && memoryKey != null) {
                            memory.put(memoryKey, result);
                        }
                        handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (task[0] != null) {
                                    running.remove(task[0]);
                                }
                                // a view reused for another picture meanwhile keeps the newer one
                                if (currentKey != key) {
                                    return;
                                }
                                if (result != null) {
                                    setImageBitmap(result);
                                } else if (fallback != null) {
                                    setImageBitmap(fallback.getBitmap(context));
                                } else if (fallbackResource != null) {
                                    setImageResource(fallbackResource);
                                }
                            }
                        });
                    }
                });
                running.add(task[0]);
            }
        };
        if (loader != null) {
            loader.add(start);
        } else {
            start.run();
        }
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // a picture at a URL, a local path or a cached name
    private static class UrlImage extends SmartImage {
        private final String url;
        private final Map<String, Integer> hosts;

        UrlImage(String url, Map<String, Integer> hosts) {
            this.url = url;
            this.hosts = hosts;
        }

        @Override
        public Bitmap getBitmap(Context context) {
            return WebImageCache.getBitmap(context, url, hosts, null);
        }
    }
}
