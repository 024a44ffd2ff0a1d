/*
 * Presents a fixed array of strings as a one-row cursor whose column names the caller supplies.
 */
package com.xiaomi.channel.providers;

import android.database.AbstractCursor;

class BuddyStatusCursor extends AbstractCursor {

    final BuddyStatusForPhoneProvider provider;

    String values[];

    String columnNames[];

    /**
     * values and columnNames are parallel arrays: values[i] is the content of column i, so values
     * needs at least as many entries as columnNames.
     */
    public BuddyStatusCursor(BuddyStatusForPhoneProvider provider, String values[], String[] columnNames) {
        this.provider = provider;
        this.values = values;
        this.columnNames = columnNames;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public double getDouble(int column) {
        return 0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    @Override
    public int getInt(int column) {
        return 0;
    }

    /**
     * The numeric getters all return 0 and isNull is always false, so only getString yields real
     * data.
     */
    @Override
    public long getLong(int column) {
        return 0;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column) {
        return values[column];
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
