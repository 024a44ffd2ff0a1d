/*
 * Checks DiskCache, a size-bounded file cache holding one value per entry here, through small put
 * and read helpers. The tests cover eviction of the least recently read entry when the size limit
 * is passed and refusal of a second editor for one key. They also check that abort leaves the
 * committed value, and that entries survive a reopen only when the same version number is given.
 */
package com.xiaomi.channel.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The value is written to index 0 and the stream is closed before commit, so the committed
     * file holds the full value.
     */
    private static void put(DiskCache cache, String key, String value) throws IOException {
        DiskCacheEditor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes("UTF-8"));
        out.close();
        editor.commit();
    }

    /**
     * Returns null when the key is absent. A single read of up to 64 bytes is enough for these
     * short values, and the snapshot is closed either way.
     */
    private static String read(DiskCache cache, String key) throws IOException {
        DiskCacheSnapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        try {
            InputStream in = snapshot.getInputStream(0);
            byte[] buffer = new byte[64];
            int n = in.read(buffer);
            return new String(buffer, 0, n, "UTF-8");
        } finally {
            snapshot.close();
        }
    }

    @Test
    public void evictsLeastRecentlyUsedEntryWhenFull() throws IOException {
        File dir = folder.newFolder("lru");
        // The limit of 10 counts value bytes. a and b take 4 each, 8 in all; adding c's 4 makes
        // 12, so the eldest entry is evicted and the size returns to 8.
        DiskCache cache = DiskCache.open(dir, 1, 1, 10);
        put(cache, "a", "aaaa");
        put(cache, "b", "bbbb");
        // reading a makes b the eldest
        assertEquals("aaaa", read(cache, "a"));
        put(cache, "c", "cccc");

        assertNull(read(cache, "b"));
        assertEquals("aaaa", read(cache, "a"));
        assertEquals("cccc", read(cache, "c"));
        assertEquals(8, cache.size());
        // The evicted entry's value file is gone from the directory, not only from the cache's
        // index.
        assertEquals(false, new File(dir, "b.0").exists());
    }

    @Test
    public void editsCommitOrAbortAndSurviveReopenOfSameVersionOnly() throws IOException {
        File dir = folder.newFolder("edits");
        DiskCache cache = DiskCache.open(dir, 1, 1, 100);
        put(cache, "city_list_key", "v1");

        // a second edit of the same key is refused while the first is open
        DiskCacheEditor editor = cache.edit("city_list_key");
        assertNull(cache.edit("city_list_key"));
        // the editor still reads the committed value
        InputStream in = editor.newInputStream(0);
        assertNotNull(in);
        in.close();
        OutputStream out = editor.newOutputStream(0);
        out.write("v2".getBytes("UTF-8"));
        out.close();
        // abort drops the written v2, so readers still get v1.
        editor.abort();
        assertEquals("v1", read(cache, "city_list_key"));
        cache.close();

        DiskCache reopened = DiskCache.open(dir, 1, 1, 100);
        assertEquals("v1", read(reopened, "city_list_key"));
        reopened.close();

        // A different version number makes the cache discard what it finds, leaving no entries and
        // a size of 0.
        DiskCache upgraded = DiskCache.open(dir, 2, 1, 100);
        assertNull(read(upgraded, "city_list_key"));
        assertEquals(0, upgraded.size());
    }
}
