/*
 * Exposes one progress number as a cursor with one row and one column named progress. The number
 * comes from an AttachmentDownloadProvider and is fixed at construction.
 */
package com.xiaomi.channel.providers;

import android.database.AbstractCursor;

class AttachmentProgressCursor extends AbstractCursor {

    final long progress;

    final AttachmentDownloadProvider provider;

    AttachmentProgressCursor(AttachmentDownloadProvider provider, long progress) {
        this.provider = provider;
        this.progress = progress;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{
                "progress"
        };
    }

    @Override
    public int getCount() {
        // The count is always one, so moveToFirst succeeds and that single row holds the value.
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
     * Returns progress for any column index. The other typed getters return 0 or null, so readers
     * must use getLong.
     */
    @Override
    public long getLong(int column) {
        return progress;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column) {
        return null;
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
