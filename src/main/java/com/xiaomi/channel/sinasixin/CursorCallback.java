/*
 * Callback that receives a loaded Cursor once a query finishes.
 */
package com.xiaomi.channel.sinasixin;

import android.database.Cursor;

public interface CursorCallback {
    public void onCursorLoaded(Cursor cursor);
}
