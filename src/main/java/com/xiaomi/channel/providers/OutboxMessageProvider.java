/*
 * Declares outbox.db at version 1 with one outbox table whose columns match the keys
 * OutboxMessage.insert writes. SimpleContentProvider supplies the queries and writes. The nested
 * helper opens the same database apart from a running provider so recreate can use it.
 */
package com.xiaomi.channel.providers;

import android.content.Context;
import android.net.Uri;

/**
 * Messages sent but not yet acknowledged by the server (see OutboxMessage), kept in their own
 * database so that they can be sent again.
 */
public class OutboxMessageProvider extends SimpleContentProvider {
    public static final String AUTHORITY = "com.xiaomi.channel_mface.providers.OutboxMessageProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/outbox");

    /**
     * Name/type pairs; created_time defaults to 0 when a row is written without it.
     */
    private static final String[] COLUMNS = {
        "body",                                 "TEXT",
        "ACCOUNT_NAME",                         "TEXT",
        "packet_id",                            "TEXT",
        "extension_element_name",               "TEXT",
        "extension_id_attribute",               "TEXT",
        "extension_namespace",                  "TEXT",
        "created_time",                         "INTEGER DEFAULT 0"
    };

    @Override
    public String getDatabaseName() {
        return "outbox.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    public String getTableName() {
        return "outbox";
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    /**
     * Built from a new OutboxMessageProvider, so it can be used without the running provider, as
     * recreate does.
     */
    public static class OutboxMessageDatabaseHelper extends SimpleDatabaseHelper {

        public OutboxMessageDatabaseHelper(Context context) {
            super(context, new OutboxMessageProvider());
        }

        /**
         * Drops the outbox table and creates it empty.
         */
        public static void recreate(Context context) {
            // The base recreate closes the helper when it is done, so each call builds a new one.
            SimpleContentProvider.recreate(new OutboxMessageDatabaseHelper(context));
        }
    }
}
