/*
 * Stores a server notification list through WifiMessage.NotificationMessage and checks the
 * resulting rows in the notification provider. It then changes one row's status and deletes the
 * other, each addressed by its server id. statusOf reads the status column for an id and returns
 * -100 when no row is left, a value the list never sets.
 */
package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageTest {

    private Context context;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NotificationMessageProvider.class, NotificationMessageProvider.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    private int statusOf(long id) {
        Cursor c = context.getContentResolver().query(NotificationMessageProvider.CONTENT_URI, new String[] { "status" },
                "id = ?", new String[] { String.valueOf(id) }, null);
        try {
            // -100 marks a missing row; the only statuses written in this test are 0 and 3.
            return c.moveToFirst() ? c.getInt(0) : -100;
        } finally {
            c.close();
        }
    }

    @Test
    public void serverListIsStoredAndHandledById() throws Exception {
        JSONArray list = new JSONArray("[{\"id\":7,\"create_time\":1000,\"msg_type\":2,\"status\":0,\"resource\":\"r\",\"msg_data\":{\"a\":1}},"
                + "{\"id\":8,\"create_time\":2000,\"msg_type\":1,\"status\":0,\"resource\":\"s\",\"msg_data\":{}}]");
        // insertMessages returns the number of stored entries, which is 2 for this two-item list.
        assertEquals(2, WifiMessage.NotificationMessage.insertMessages(list, context));

        // LoadNotificationsTask reads the rows newest first by these names.
        Cursor c = context.getContentResolver().query(NotificationMessageProvider.CONTENT_URI, null, null, null, "create_time DESC ");
        c.moveToFirst();
        // With create_time 2000 against 1000, id 8 comes first and id 7 second, and id 7's
        // msg_data object is stored as its JSON text.
        assertEquals(8, c.getLong(c.getColumnIndexOrThrow("id")));
        c.moveToNext();
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("msg_type")));
        assertEquals("{\"a\":1}", c.getString(c.getColumnIndexOrThrow("msg_data")));
        c.close();

        // updateStatus and deleteNotification take the id as a string and touch only the matching
        // row, so the other row's status stays unchanged.
        WifiMessage.NotificationMessage.updateStatus("7", 3, context);
        assertEquals(3, statusOf(7));
        assertEquals(0, statusOf(8));

        WifiMessage.NotificationMessage.deleteNotification("8", context);
        assertEquals(-100, statusOf(8));
        assertEquals(3, statusOf(7));
    }
}
