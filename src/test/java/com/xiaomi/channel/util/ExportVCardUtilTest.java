package com.xiaomi.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HostManager;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's contacts go to the API host on 127.0.0.1 as vCards, one batch a call, until none is
 * left; a refused batch counts as failure.
 */
@RunWith(RobolectricTestRunner.class)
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

    private HttpServer server;
    private volatile String answer = "{\"S\":\"ok\"}";
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private Context context;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().getPath() + "\n"
                        + URLDecoder.decode(IOUtils.toString(exchange.getRequestBody(), "UTF-8"), "UTF-8"));
                byte[] body = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        for (String name : new String[] {"api_hosts", "api_hosts_wap"}) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.putInt(host, 0);
            editor.commit();
        }
        HostManager.loadHostsFromPrefs(context);
        XMAccount account = new XMAccount("user", "hash", "10086", "me", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(context).saveAccount(account);
        XiaoMiJID.reset();

        SQLiteDatabase contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).db;
        contacts.execSQL("INSERT INTO contacts VALUES (1, 'Alice'), (2, 'Bob; Jr.')");
        contacts.execSQL("INSERT INTO data VALUES (1, ?, '+86 138 0013 8000'), (1, ?, 'alice@example.com'), (2, 'vnd.other', 'x')",
                new Object[] {Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void uploadsTheContactsAsVCardsUntilNoneIsLeft() {
        ExportVCardUtil exporter = new ExportVCardUtil(context);
        assertEquals(2, exporter.countContacts());

        assertEquals(2, exporter.exportContacts(0));
        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("/v3/user/10086/contact\n"));
        assertTrue(request, request.contains("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Alice;;;;\r\nFN:Alice\r\n"
                + "TEL:+86 138 0013 8000\r\nEMAIL:alice@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Bob\\; Jr.;;;;\r\nFN:Bob\\; Jr.\r\nEND:VCARD\r\n"));

        // nothing is left after the second contact, so nothing is sent
        assertEquals(0, exporter.exportContacts(2));
        assertEquals(1, requests.size());

        // a batch that the server refuses fails
        answer = "{\"S\":\"err\"}";
        assertEquals(-1, exporter.exportContacts(1));
    }
}
