package com.xiaomi.channel.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.providers.BuddyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The buddies' profile entries join the phone's contacts that have their numbers, once each, and
 * go again with a change of account or the user's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.xiaomi.channel_mface.LayoutTestApplication.class)
public class ContactLauncherUtilsTest {

    /**
     * The contacts provider's tables as far as the entries use them; the data view carries the
     * raw contact's account name.
     */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
            db.execSQL("CREATE TABLE aggregation_exceptions (type INTEGER, raw_contact_id1 INTEGER, raw_contact_id2 INTEGER)");
            db.execSQL("CREATE VIEW view_data AS SELECT data.*, account_name FROM data JOIN raw_contacts ON raw_contact_id = raw_contacts._id");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String table = uri.getLastPathSegment().equals("data") ? "view_data" : uri.getLastPathSegment();
            return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getLastPathSegment(), null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            db.insert(uri.getLastPathSegment(), null, values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")", selectionArgs);
            return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Context context;
    private ContentResolver resolver;
    private SQLiteDatabase contacts;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        Robolectric.setupContentProvider(BuddyProvider.class, BuddyProvider.AUTHORITY);
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).db;
        // Alice's number is in contact 1, under another account; contact 2 is nobody's buddy
        contacts.execSQL("INSERT INTO raw_contacts VALUES (1, 'com.google', 'me@gmail.com'), (2, 'com.google', 'me@gmail.com')");
        contacts.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1) VALUES (1, ?, '+86 138 0013 8000'), (2, ?, '+86 139 0013 9000')",
                new Object[] {Phone.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE});
        ContentValues buddy = new ContentValues();
        buddy.put("ACCOUNT_NAME", "100@xiaomi.com");
        buddy.put("display_name", "Alice");
        buddy.put("phone_num_md5", CommonUtils.md5("+8613800138000"));
        resolver.insert(BuddyProvider.CONTENT_URI, buddy);
    }

    private String profiles() {
        Cursor c = contacts.rawQuery("SELECT group_concat(account_name || ':' || data1 || ':' || data2 || ':' || "
                + "(SELECT raw_contact_id1 FROM aggregation_exceptions WHERE raw_contact_id2 = raw_contact_id), ',') "
                + "FROM view_data WHERE mimetype = ?", new String[] {ContactLauncherUtils.PROFILE_MIME_TYPE});
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void addsOneEntryForEachBuddyInTheContacts() {
        ContactLauncherUtils.addProfilesForContacts(context, "me@xiaomi.com");
        assertEquals("me@xiaomi.com:100@xiaomi.com:Alice:1", profiles());

        // a buddy who has an entry already gets no second one
        ContactLauncherUtils.addProfilesForContacts(context, "me@xiaomi.com");
        assertEquals("me@xiaomi.com:100@xiaomi.com:Alice:1", profiles());
    }

    @Test
    public void removesTheEntriesOfOtherAccountsThenAll() {
        contacts.execSQL("INSERT INTO raw_contacts VALUES (9, 'com.miui.auth', 'old@xiaomi.com')");
        contacts.execSQL("INSERT INTO data (raw_contact_id, mimetype, data1, data2) VALUES (9, ?, '200@xiaomi.com', 'Bob')",
                new Object[] {ContactLauncherUtils.PROFILE_MIME_TYPE});
        ContactLauncherUtils.addProfilesForContacts(context, "me@xiaomi.com");

        ContactLauncherUtils.deleteOtherProfiles(context, "me@xiaomi.com");
        assertEquals("me@xiaomi.com:100@xiaomi.com:Alice:1", profiles());

        ContactLauncherUtils.deleteProfileEntries(context);
        assertEquals(null, profiles());
        // the phone's own contacts stay
        assertEquals(2, contacts.rawQuery("SELECT * FROM raw_contacts", null).getCount());
    }
}
