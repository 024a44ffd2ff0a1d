/*
 * Checks the outbox provider through the static helpers of OutboxMessage. A sent packet is stored
 * under its packet id with its body, account and optional extension fields, and it stays until it
 * is deleted by that id. cleanup, or a recreate of the database, removes whatever is left. Each
 * test registers a fresh provider first.
 */
package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OutboxMessageTest {

    private Context context;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(OutboxMessageProvider.class, OutboxMessageProvider.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sentPacketStaysUntilAcknowledged() {
        OutboxMessage.insert("hi", "100@xiaomi.com", "p1", "received", "r9", "xm:chat", context);
        // Null extension fields are accepted, so a packet without an extension is stored as well.
        OutboxMessage.insert("yo", "200@xiaomi.com", "p2", null, null, null, context);
        assertTrue(OutboxMessage.exists("p1", context));

        // ResendMessageService reads the rows back by these column names.
        Cursor c = context.getContentResolver().query(OutboxMessage.CONTENT_URI, null, "packet_id = ?", new String[] { "p1" }, null);
        c.moveToFirst();
        assertEquals("hi", c.getString(c.getColumnIndex("body")));
        assertEquals("100@xiaomi.com", c.getString(c.getColumnIndex("ACCOUNT_NAME")));
        assertEquals("received", c.getString(c.getColumnIndex("extension_element_name")));
        assertEquals("r9", c.getString(c.getColumnIndex("extension_id_attribute")));
        assertEquals("xm:chat", c.getString(c.getColumnIndex("extension_namespace")));
        c.close();

        // delete returns the number of rows removed, 1 for one packet id, and leaves other packets
        // in place.
        assertEquals(1, OutboxMessage.delete("p1", context));
        assertFalse(OutboxMessage.exists("p1", context));
        assertTrue(OutboxMessage.exists("p2", context));

        // cleanup empties the outbox, including a packet that was never deleted by its id.
        OutboxMessage.cleanup(context);
        assertFalse(OutboxMessage.exists("p2", context));
    }

    @Test
    public void recreateEmptiesTheOutbox() {
        OutboxMessage.insert("hi", "100@xiaomi.com", "p1", null, null, null, context);
        // recreate goes through the database helper rather than the resolver, yet the row written
        // before it is gone afterwards.
        OutboxMessageProvider.OutboxMessageDatabaseHelper.recreate(context);
        assertFalse(OutboxMessage.exists("p1", context));
    }
}
