/*
 * Holds the streams that DiskCache.get opened, one slot per value index, with null for a value
 * that had no file at read time. close releases all of them.
 */
package com.xiaomi.channel.common.cache;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * The values of one DiskCache entry as they were when it was read. Close it when done.
 */
public class DiskCacheSnapshot implements Closeable {
    private final DiskCache cache;
    private final String key;
    private final InputStream[] ins;

    DiskCacheSnapshot(DiskCache cache, String key, InputStream[] ins) {
        this.cache = cache;
        this.key = key;
        this.ins = ins;
    }

    /**
     * Returns the stream of the value at index, or null if the entry has no such value.
     */
    public InputStream getInputStream(int index) {
        // An index outside 0..valueCount-1 throws ArrayIndexOutOfBoundsException.
        return ins[index];
    }

    /**
     * Starts an edit of this entry, or returns null if another edit of it is open.
     */
    public DiskCacheEditor edit() throws IOException {
        // Editing does not close this snapshot or change its open streams.
        return cache.edit(key);
    }

    @Override
    public void close() {
        // closeQuietly skips the null slots and ignores close errors.
        for (InputStream in : ins) {
            DiskCache.closeQuietly(in);
        }
    }
}
