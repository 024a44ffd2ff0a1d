package com.xiaomi.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

/**
 * The phone's contacts go to the API host on 127.0.0.1 as vCards, one batch a call, until none is
 * left; a refused batch counts as failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class ExportVCardUtilTest {

    /**
     * The contacts and their data rows, as the contacts provider answers for them.
     */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE data (contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private LocalHttpServer server;
    private List<String> requests;
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer("{\"S\":\"ok\"}").pointApiHosts(context);
        requests = server.requests;
        Start.storeAccount(context);

        SQLiteDatabase contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).db;
        contacts.execSQL("INSERT INTO contacts VALUES (1, 'Alice'), (2, 'Bob; Jr.')");
        contacts.execSQL("INSERT INTO data VALUES (1, ?, '+86 138 0013 8000'), (1, ?, 'alice@example.com'), (2, 'vnd.other', 'x')",
                new Object[] {Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsTheContactsAsVCardsUntilNoneIsLeft() throws Exception {
        ExportVCardUtil exporter = new ExportVCardUtil(context);
        assertEquals(2, exporter.countContacts());

        assertEquals(2, exporter.exportContacts(0));
        assertEquals(1, requests.size());
        String request = URLDecoder.decode(requests.get(0), "UTF-8");
        assertTrue(request, request.startsWith("POST /v3/user/10086/contact "));
        assertTrue(request, request.contains("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Alice;;;;\r\nFN:Alice\r\n"
                + "TEL:+86 138 0013 8000\r\nEMAIL:alice@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Bob\\; Jr.;;;;\r\nFN:Bob\\; Jr.\r\nEND:VCARD\r\n"));

        // nothing is left after the second contact, so nothing is sent
        assertEquals(0, exporter.exportContacts(2));
        assertEquals(1, requests.size());

        // a batch that the server refuses fails
        server.answer = "{\"S\":\"err\"}";
        assertEquals(-1, exporter.exportContacts(1));
    }
}
