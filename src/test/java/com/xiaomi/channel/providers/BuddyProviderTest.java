/*
 * Runs the buddy content provider under Robolectric and checks that rows written through a
 * ContentResolver can be read back by account, by the row URI the insert returns, and through the
 * buddy cache. setUp registers a fresh provider before each test, buddy builds the minimal row
 * every test writes, and nameOf reads one account's display name back. The second test shows that
 * an insert or a sync bulk insert for an account already stored rewrites that row and keeps its
 * _id. It also shows that a delete by row URI drops the account from both the table and the cache
 * map.
 */
package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.util.MLBuddyEntryHelper;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class BuddyProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registering the provider under its authority must happen before any resolver call, or
        // the resolver has nothing to route CONTENT_URI to.
        Robolectric.setupContentProvider(BuddyProvider.class, BuddyProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds the three columns every test row carries; type is always 1 here, so nothing in these
     * tests depends on other buddy types.
     */
    private static ContentValues buddy(String account, String name) {
        ContentValues values = new ContentValues();
        values.put("ACCOUNT_NAME", account);
        values.put("display_name", name);
        values.put("type", 1);
        return values;
    }

    private String nameOf(String account) {
        Cursor c = resolver.query(BuddyProvider.CONTENT_URI, new String[] { "display_name" },
                "ACCOUNT_NAME= ?", new String[] { account }, null);
        try {
            // Returns null when no row matches, which lets callers tell a missing account from a
            // stored one; the finally closes the cursor on both paths.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void insertedBuddyIsReadBackByAccount() {
        Uri uri = resolver.insert(BuddyProvider.CONTENT_URI, buddy("100@xiaomi.com", "Alice"));
        assertNotNull(uri);
        assertEquals("Alice", nameOf("100@xiaomi.com"));

        // Querying the returned URI must give exactly one row, so that URI addresses the single
        // new row rather than the whole table.
        Cursor c = resolver.query(uri, new String[] { "ACCOUNT_NAME" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("100@xiaomi.com", c.getString(0));
        c.close();

        // The buddy cache reads the row back in its own column order.
        ContentValues more = new ContentValues();
        more.put("photo_url", "http://127.0.0.1/a.jpg");
        more.put("signature", "hello");
        resolver.update(uri, more, null, null);
        // BUDDIES_URI with BuddyCache.BUDDY_COLUMNS is the read path fromCursor expects; the photo
        // and signature come back only if the update through the row URI reached this same row.
        c = resolver.query(BuddyProvider.BUDDIES_URI, BuddyCache.BUDDY_COLUMNS, "ACCOUNT_NAME= ?",
                new String[] { "100@xiaomi.com" }, null);
        c.moveToFirst();
        BuddyEntry entry = MLBuddyEntryHelper.fromCursor(c);
        c.close();
        assertEquals("100@xiaomi.com", entry.accountId);
        assertEquals("Alice", entry.getDisplayName());
        assertEquals("http://127.0.0.1/a.jpg", entry.photoUrl);
        assertEquals("hello", entry.signature);
    }

    @Test
    public void writesUpdateKnownAccountsInPlaceAndAddNewOnes() {
        long id = ContentUris.parseId(resolver.insert(BuddyProvider.CONTENT_URI, buddy("100@xiaomi.com", "Alice")));
        // a detail saved for a stored buddy goes into its row
        assertEquals(id, ContentUris.parseId(resolver.insert(BuddyProvider.CONTENT_URI, buddy("100@xiaomi.com", "Alice A"))));
        assertEquals("Alice A", nameOf("100@xiaomi.com"));

        // The sync bulk insert reports 2 for the two values, although one of them updates the
        // stored account and only the other adds a row.
        int n = resolver.bulkInsert(BuddyProvider.SYNC_CONTENT_URI,
                new ContentValues[] { buddy("100@xiaomi.com", "Alice B"), buddy("200@xiaomi.com", "Bob") });

        assertEquals(2, n);
        assertEquals("Alice B", nameOf("100@xiaomi.com"));
        assertEquals("Bob", nameOf("200@xiaomi.com"));
        // A single row still holding the first id shows the bulk insert updated in place rather
        // than deleting and inserting again.
        Cursor c = resolver.query(BuddyProvider.CONTENT_URI, new String[] { "_id" },
                "ACCOUNT_NAME= ?", new String[] { "100@xiaomi.com" }, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(id, c.getLong(0));
        c.close();
        // The screens read the buddy cache: the provider hands it what it wrote.
        assertEquals("Alice B", BuddyCache.getAccountMap().get("100@xiaomi.com").getDisplayName());
        assertEquals(id, BuddyCache.getAccountMap().get("100@xiaomi.com").rowId);

        // Deleting by the appended id removes exactly one row and leaves the other account in both
        // the table and the cache map.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(BuddyProvider.CONTENT_URI, id), null, null));
        assertEquals(null, nameOf("100@xiaomi.com"));
        assertEquals("Bob", nameOf("200@xiaomi.com"));
        assertEquals(null, BuddyCache.getAccountMap().get("100@xiaomi.com"));
        assertEquals("Bob", BuddyCache.getAccountMap().get("200@xiaomi.com").getDisplayName());
    }
}
