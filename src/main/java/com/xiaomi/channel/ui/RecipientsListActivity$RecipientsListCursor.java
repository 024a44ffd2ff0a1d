package com.xiaomi.channel.ui;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * Presents the first cursor's rows followed by the second cursor's rows as one list. Columns
 * follow CONTACT_PROJECTION, and only columns 0 to 2 are readable.
 */
public class RecipientsListActivity$RecipientsListCursor extends AbstractCursor {
    private final Cursor contactsCursor;

    private final Cursor callLogCursor;

    public RecipientsListActivity$RecipientsListCursor(Cursor contactsCursor, Cursor callLogCursor) {
        this.contactsCursor = contactsCursor;
        this.callLogCursor = callLogCursor;
    }

    /**
     * Positions past the first cursor map into the second. For example, with 3 rows in the first
     * cursor, position 4 reads row 1 of the second.
     */
    private Cursor currentCursor() {
        int position = getPosition();
        int contactsCount = contactsCursor.getCount();
        if (position >= contactsCount) {
            callLogCursor.moveToPosition(position - contactsCount);
            return callLogCursor;
        } else {
            contactsCursor.moveToPosition(position);
            return contactsCursor;
        }
    }

    /**
     * Only column 0 can be read as a number; any other column throws.
     */
    private int getIdColumn(int column) {
        switch (column) {
        case 0:
            return currentCursor().getInt(0);
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void close() {
        if (contactsCursor != null) {
            contactsCursor.close();
        }
        if (callLogCursor != null) {
            callLogCursor.close();
        }
    }

    @Override
    public String[] getColumnNames() {
        return RecipientsListActivity.CONTACT_PROJECTION;
    }

    @Override
    public int getCount() {
        // Both cursors must be non-null here, even though close tolerates null.
        return contactsCursor.getCount() + callLogCursor.getCount();
    }

    @Override
    public double getDouble(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float getFloat(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(int column) {
        return getIdColumn(column);
    }

    @Override
    public long getLong(int column) {
        return getIdColumn(column);
    }

    @Override
    public short getShort(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getString(int column) {
        switch (column) {
        case 1:
            return currentCursor().getString(1);
        case 2:
            return currentCursor().getString(2);
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * This always reports non-null, so a null value from an underlying cursor is passed through by
     * the getters.
     */
    @Override
    public boolean isNull(int column) {
        return false;
    }
}
