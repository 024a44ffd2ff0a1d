/*
 * open wraps a DiskCache, and each method hashes the key with md5 and works through a snapshot or
 * editor. Snapshots are closed in finally blocks, and failed writes are aborted. IOExceptions are
 * logged or swallowed and become null, false or no effect, so callers never see them.
 */
package com.xiaomi.channel.caches;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xiaomi.channel.common.cache.DiskCache;
import com.xiaomi.channel.common.cache.DiskCacheEditor;
import com.xiaomi.channel.common.cache.DiskCacheSnapshot;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept as PNG files in a DiskCache, one file a key; the file is named by the md5 of the
 * key, since keys are URLs.
 */
public class DiskBitmapCache {

    private final DiskCache cache;

    private DiskBitmapCache(DiskCache cache) {
        this.cache = cache;
    }

    /** Null when the directory cannot be used. */
    public static DiskBitmapCache open(Context context, File directory, int maxBytes) {
        try {
            // Any IOException here makes the result null, so callers must check it before use. The
            // context parameter is not used.
            return new DiskBitmapCache(DiskCache.open(directory, 1, 1, maxBytes));
        } catch (IOException e) {
            MyLog.e("cannot open the bitmap cache in " + directory, e);
            return null;
        }
    }

    /** Empties the cache. */
    public void prepare() {
        try {
            // A failed clear is only logged, and the cache keeps whatever it held.
            cache.clear();
        } catch (IOException e) {
            MyLog.e(e);
        }
    }

    public boolean contains(String key) {
        DiskCacheSnapshot snapshot = null;
        try {
            // A snapshot is opened just to test for presence and is closed in the finally block. A
            // read error answers false, the same as absence.
            snapshot = cache.get(CommonUtils.md5(key));
            return snapshot != null;
        } catch (IOException e) {
            return false;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }

    public void put(String key, Bitmap bitmap) {
        DiskCacheEditor editor = null;
        try {
            editor = cache.edit(CommonUtils.md5(key));
            // When no editor is given, the bitmap is dropped without a log entry.
            if (editor == null) {
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            try {
                // PNG is lossless, and Android ignores the quality value for it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed before commit, so the entry is committed only after all
                // bytes are written.
                out.close();
            }
            editor.commit();
        } catch (IOException e) {
            MyLog.e(e);
            try {
                if (editor != null) {
                    // Aborting after a failure keeps a partly written file from becoming the
                    // entry.
                    editor.abort();
                }
            } catch (IOException ignored) {
                // the entry stays absent either way
            }
        }
    }

    public Bitmap get(String key) {
        DiskCacheSnapshot snapshot = null;
        try {
            snapshot = cache.get(CommonUtils.md5(key));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            // decodeStream returns null for data it cannot decode. The stream is fully read before
            // the finally closes the snapshot.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            MyLog.e(e);
            return null;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
    }
}
