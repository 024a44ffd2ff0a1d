package com.xiaomi.channel.ui;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.providers.MD5Cache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Read-only view that keeps the first row for each normalized number. It skips rows whose number
 * is empty or whose MD5 is in the excluded set.
 */
public class RecipientsListActivity$UniqueListCursor extends AbstractCursor {
    private final ArrayList<Integer> positions = new ArrayList<Integer>();

    private final Cursor cursor;

    private int maxCount = Integer.MAX_VALUE;

    public RecipientsListActivity$UniqueListCursor(Cursor cursor) {
        this(cursor, 0, null);
    }

    /**
     * A limit of 0 or less leaves the count uncapped. A null excludedNumbers excludes nothing.
     */
    public RecipientsListActivity$UniqueListCursor(Cursor cursor, int limit,
            Set<String> excludedNumbers) {
        CommonApplication application = AppGlobals.getApplication();
        this.cursor = cursor;
        Set<String> numbers = new HashSet<String>();
        // All source rows are scanned once, at construction, so the source must be non-null and is
        // read in full here.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String number = PhoneNumUtils.normalizePhoneNumber(cursor.getString(1));
            if (!TextUtils.isEmpty(number)
                    && (excludedNumbers == null || !excludedNumbers.contains(MD5Cache.getMd5(number, application)))
                    && !numbers.contains(number)) {
                numbers.add(number);
                // Source positions are stored rather than values, so every later read repositions
                // the source cursor.
                positions.add(cursor.getPosition());
            }
        }
        // The source cursor is rewound after the scan.
        cursor.moveToFirst();
        if (limit > 0) {
            this.maxCount = limit;
        }
    }

    private Cursor currentCursor() {
        int pos = getPosition();
        cursor.moveToPosition(positions.get(pos));
        return cursor;
    }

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
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public String[] getColumnNames() {
        return RecipientsListActivity.CONTACT_PROJECTION;
    }

    @Override
    public int getCount() {
        // The cap applies after deduplication. For example, 25 unique numbers with a limit of 10
        // gives 10.
        return Math.min(positions.size(), maxCount);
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

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
