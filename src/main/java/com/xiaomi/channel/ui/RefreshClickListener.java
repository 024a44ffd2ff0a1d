/*
 * Reloads the recipient list. Type 2 queries contacts and other types build the buddy cursor, both
 * called with 0. The new cursor then replaces the adapter's cursor, and the show-more view is
 * removed.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener
{

    RefreshClickListener(RecipientsListActivity recipientsListActivity) {
        this.activity = recipientsListActivity;
    }

    @Override
    public void onClick(View v) {
        Cursor cursor = null;
        if(activity.recipientType == 2) {
            cursor = activity.queryContacts(0, null);
        } else {
            cursor = activity.createBuddyCursor(0);
        }

        activity.adapter.changeCursor(cursor);
        activity.removeShowMoreView();
    }
        final RecipientsListActivity activity;
}
