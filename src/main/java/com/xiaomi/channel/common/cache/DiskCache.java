/*
 * edit() hands out at most one DiskCacheEditor per key. The editor's commit or abort returns
 * through completeEdit, which renames the temp files, recounts the entry's bytes and trims the
 * cache. get() wraps the streams it opens in a DiskCacheSnapshot. The entries map and size are the
 * only index, and a cache.version file holding "appVersion,valueCount" decides on open whether
 * existing files are kept. Every public method except the factory is synchronized on the cache,
 * and get, edit, remove and clear throw IllegalStateException once the cache is closed.
 */
package com.xiaomi.channel.common.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files in one directory, bounded in bytes, that drops the least recently used
 * entries first. Each key holds valueCount values, stored as the files "key.0", "key.1", ...
 * An edit writes "key.N.tmp" files, and commit moves them into place. The order of use is kept in
 * memory and, on open, rebuilt from the files' last-modified times. Keys are used as file names.
 */
public class DiskCache implements Closeable {
    /**
     * readEntries skips this file, so its bytes never count toward size.
     */
    static final String VERSION_FILE = "cache.version";
    static final String TMP_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * Sum of the byte counts in entries; every change to entries adjusts it in the same step.
     */
    private long size = 0;
    private boolean closed = false;

    // key -> bytes of its values, in access order, eldest first
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    /**
     * An editor is registered here from edit() until completeEdit. While it is, new edits of its
     * key are refused and trimToSize will not evict the key.
     */
    private final Map<String, DiskCacheEditor> editors = new HashMap<String, DiskCacheEditor>();

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. A cache written by another appVersion
     * is emptied first.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        // For example, appVersion 3 with 2 values gives "3,2". A change to either number wipes the
        // cache.
        String version = String.valueOf(appVersion) + "," + valueCount;
        // readString returns null when the file is missing or unreadable, so a first open, or a
        // broken version file, also wipes the folder.
        if (!version.equals(readString(versionFile))) {
            deleteContents(directory);
            writeString(versionFile, version);
        }
        DiskCache cache = new DiskCache(directory, valueCount, maxSize);
        // Trimming right after reading makes a smaller maxSize take effect on open.
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    private void readEntries() {
        // listFiles returns null when the path is not a folder or cannot be read; the cache then
        // starts empty.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Map<String, Long> lastUsed = new HashMap<String, Long>();
        Map<String, Long> bytes = new HashMap<String, Long>();
        for (File file : files) {
            String name = file.getName();
            if (name.equals(VERSION_FILE)) {
                continue;
            }
            if (name.endsWith(TMP_SUFFIX)) {
                // left by an edit that never finished
                file.delete();
                continue;
            }
            // A name with no dot, or with only a leading dot, is ignored. The key is everything
            // before the last dot, so "a.b.0" belongs to key "a.b".
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                continue;
            }
            String key = name.substring(0, dot);
            Long used = lastUsed.get(key);
            // An entry counts as used as recently as its newest value file.
            if (used == null || used < file.lastModified()) {
                lastUsed.put(key, file.lastModified());
            }
            Long length = bytes.get(key);
            bytes.put(key, (length == null ? 0 : length) + file.length());
        }
        List<String> keys = new ArrayList<String>(lastUsed.keySet());
        final Map<String, Long> order = lastUsed;
        // Sorting oldest first and inserting in that order makes the map's eldest-first iteration
        // match the last-modified times.
        java.util.Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Maps the long difference to its sign instead of casting it to int, which could
                // overflow.
                long diff = order.get(a) - order.get(b);
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        for (String key : keys) {
            entries.put(key, bytes.get(key));
            size += bytes.get(key);
        }
    }

    /**
     * Returns the committed values of key, or null if there are none. Marks the entry as used.
     */
    public synchronized DiskCacheSnapshot get(String key) throws IOException {
        checkNotClosed();
        // In an access-order map this lookup itself marks the key as most recently used.
        if (entries.get(key) == null) {
            return null;
        }
        // Values that have no file keep a null slot, which the snapshot returns as null.
        InputStream[] ins = new InputStream[valueCount];
        long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < valueCount; i++) {
                File file = getValueFile(key, i);
                if (file.exists()) {
                    ins[i] = new FileInputStream(file);
                    // Touching the file carries the new recency over to the next open, through
                    // readEntries.
                    file.setLastModified(now);
                }
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        return new DiskCacheSnapshot(this, key, ins);
    }

    /**
     * Starts an edit of key, or returns null if another edit of it is open.
     */
    public synchronized DiskCacheEditor edit(String key) throws IOException {
        checkNotClosed();
        // No entry needs to exist yet; edit also creates new keys.
        if (editors.containsKey(key)) {
            return null;
        }
        DiskCacheEditor editor = new DiskCacheEditor(this, key);
        editors.put(key, editor);
        return editor;
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        // An open editor on this key is not touched, and its later commit can record the entry
        // again.
        Long bytes = entries.remove(key);
        if (bytes == null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            // Deletion failures are ignored, and temp files are left for completeEdit to handle.
            getValueFile(key, i).delete();
        }
        size -= bytes;
        return true;
    }

    /**
     * Removes every entry and leaves the cache open and empty.
     */
    public synchronized void clear() throws IOException {
        checkNotClosed();
        // Iterates over a copy, because abort reaches completeEdit, which removes from editors
        // while the loop runs.
        for (DiskCacheEditor editor : new ArrayList<DiskCacheEditor>(editors.values())) {
            editor.abort();
        }
        // A copy again, since remove changes entries.
        for (String key : new ArrayList<String>(entries.keySet())) {
            remove(key);
        }
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // Aborted editors are unregistered, so calling commit on them later does nothing.
        for (DiskCacheEditor editor : new ArrayList<DiskCacheEditor>(editors.values())) {
            editor.abort();
        }
        closed = true;
    }

    /**
     * Key "img" with index 1 gives "img.1"; getTempFile gives "img.1.tmp".
     */
    File getValueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    File getTempFile(String key, int index) {
        return new File(directory, key + "." + index + TMP_SUFFIX);
    }

    int getValueCount() {
        return valueCount;
    }

    /**
     * Ends an edit: on success the written values replace the old ones, otherwise they are
     * dropped. Values the edit did not write keep their committed content.
     */
    synchronized void completeEdit(DiskCacheEditor editor, boolean success) throws IOException {
        // An editor that is already finished, or was aborted by clear or close, is no longer
        // registered, so a repeated commit or abort does nothing.
        if (editors.get(editor.key) != editor) {
            return;
        }
        editors.remove(editor.key);
        String key = editor.key;
        if (!success) {
            // Abort deletes only the temp files; the committed files and the entry's size stay as
            // they were.
            for (int i = 0; i < valueCount; i++) {
                getTempFile(key, i).delete();
            }
            return;
        }
        long bytes = 0;
        for (int i = 0; i < valueCount; i++) {
            File tmp = getTempFile(key, i);
            File value = getValueFile(key, i);
            if (tmp.exists()) {
                // The old file is deleted first because File.renameTo is not guaranteed to replace
                // an existing file.
                value.delete();
                if (!tmp.renameTo(value)) {
                    throw new IOException("cannot commit " + value);
                }
            }
            // Indexes that the edit did not write still count, with their committed file, toward
            // the entry's bytes.
            if (value.exists()) {
                value.setLastModified(System.currentTimeMillis());
                bytes += value.length();
            }
        }
        // Removing and re-adding corrects size and places the key at the newest end of the access
        // order.
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        // An entry whose files are all empty is kept only when value 0 exists; a commit that
        // leaves no value files drops the entry.
        if (bytes > 0 || getValueFile(key, 0).exists()) {
            entries.put(key, bytes);
            size += bytes;
        }
        // The editor is already unregistered, so a single entry larger than maxSize can be evicted
        // right after its own commit.
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        // Stops once size fits or every entry has been visited. Keys with open editors are
        // skipped, so size can stay above maxSize.
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            if (editors.containsKey(eldest.getKey())) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                getValueFile(eldest.getKey(), i).delete();
            }
            // Subtracts the recorded byte count, not the current file lengths.
            size -= eldest.getValue();
            it.remove();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Accepts null, which covers the empty slots of a snapshot.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    private static String readString(File file) {
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads the whole file in a loop, because read may return fewer bytes than asked.
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                // If the file shrank while being read, only what was read is decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void writeString(File file, String value) throws IOException {
        // Replaces any earlier content of the file.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : Arrays.asList(files)) {
            // Children are deleted first, because File.delete fails on a folder that is not empty.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
