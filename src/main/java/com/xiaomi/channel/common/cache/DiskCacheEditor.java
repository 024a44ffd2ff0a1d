/*
 * DiskCache.edit returns this handle for one key. Reads see the committed value files, writes go
 * to per-index temp files, and commit or abort passes the editor to DiskCache.completeEdit, which
 * keeps all the books. Beyond the cache and the key, the editor holds no state.
 */
package com.xiaomi.channel.common.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One open edit of a DiskCache entry. Writes go to temporary files until commit; abort drops
 * them. Exactly one of commit or abort ends the edit.
 */
public class DiskCacheEditor {
    private final DiskCache cache;
    final String key;

    DiskCacheEditor(DiskCache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    /**
     * Reads the committed value at index, or returns null if there is none.
     */
    public InputStream newInputStream(int index) throws IOException {
        // Reads the committed file, not what this edit has written. There is no range check here.
        File file = cache.getValueFile(key, index);
        if (!file.exists()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns a stream that writes the new value at index; it takes effect on commit.
     */
    public OutputStream newOutputStream(int index) throws IOException {
        // completeEdit looks only at indexes below valueCount, so a temp file outside that range
        // would never be committed or deleted.
        if (index < 0 || index >= cache.getValueCount()) {
            throw new IllegalArgumentException("index " + index + " out of range");
        }
        // FileOutputStream truncates, so a second call for the same index starts that value over.
        // The caller owns the stream.
        return new FileOutputStream(cache.getTempFile(key, index));
    }

    public void commit() throws IOException {
        // Once completeEdit has run, a later commit or abort on this editor does nothing.
        cache.completeEdit(this, true);
    }

    public void abort() throws IOException {
        cache.completeEdit(this, false);
    }
}
