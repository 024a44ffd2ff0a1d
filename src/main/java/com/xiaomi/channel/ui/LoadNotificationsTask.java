/*
 * Loads every stored notification off the UI thread and appends the results to the activity's
 * shared notification list. onPreExecute sets the loading flag and shows the loading area. The
 * background step queries the notification provider, newest first, and maps each row to an item.
 * onPostExecute clears the flag, appends the items, records the last item's id and switches
 * between the list and the empty-content view.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel.providers.NotificationMessageProvider;

import java.util.ArrayList;

/**
 * Task to load notifications.
 */
class LoadNotificationsTask extends AsyncTask<Void, Void, ArrayList<NotificationCenterActivity.NotificationMessageItemData>> {

    final NotificationCenterActivity activity;

    LoadNotificationsTask(NotificationCenterActivity notificationCenterActivity) {
        activity = notificationCenterActivity;
    }

    protected ArrayList<NotificationCenterActivity.NotificationMessageItemData> loadMessages(Void... arrays) {
        Cursor c = null;
        try {
            // Null projection and selection return all columns and rows; sorting by create_time
            // descending puts the newest notification first.
            c = activity.getContentResolver().query(NotificationMessageProvider.CONTENT_URI, null, null, null,
                    "create_time DESC ");
            // A null cursor yields null rather than an empty list. showMessages treats both the
            // same way and only hides the loading area.
            if (c == null) {
                return null;
            }
            ArrayList<NotificationCenterActivity.NotificationMessageItemData> result = new ArrayList<NotificationCenterActivity.NotificationMessageItemData>();
            if (c.moveToFirst()) {
                do {
                    // Columns are looked up by name on every row, and getColumnIndexOrThrow ends
                    // the load if any of the six is missing.
                    NotificationCenterActivity.NotificationMessageItemData data = new NotificationCenterActivity.NotificationMessageItemData(
                            c.getLong(c.getColumnIndexOrThrow("create_time")),
                            c.getInt(c.getColumnIndexOrThrow("msg_type")),
                            c.getLong(c.getColumnIndexOrThrow("id")),
                            c.getInt(c.getColumnIndexOrThrow("status")),
                            c.getString(c.getColumnIndexOrThrow("resource")),
                            c.getString(c.getColumnIndexOrThrow("msg_data")));
                    result.add(data);
                } while (c.moveToNext());
            }
            return result;
        } finally {
            // Closes the cursor whether the mapping loop finishes or throws.
            if (c != null) {
                c.close();
            }
        }
    }

    protected void showMessages(ArrayList<NotificationCenterActivity.NotificationMessageItemData> messages) {
        super.onPostExecute(messages);
        activity.loading = false;
        if (messages != null && !messages.isEmpty()) {
            // Items are appended to the static list, so any earlier contents stay ahead of them.
            NotificationCenterActivity.notificationItems.addAll(messages);
            // pendingTime takes the id of the last item, which is the oldest by create_time. For
            // rows created at 300, 200 and 100, it holds the id of the row created at 100.
            activity.pendingTime = NotificationCenterActivity.notificationItems.get(NotificationCenterActivity.notificationItems.size() - 1).id;
            activity.adapter.notifyDataSetChanged();
        }
        activity.loadingArea.setVisibility(View.GONE);
        // The empty view is decided from the whole shared list, so earlier items keep it hidden
        // even when this load returned nothing.
        if (NotificationCenterActivity.notificationItems.isEmpty()) {
            activity.noContentArea.setVisibility(View.VISIBLE);
        } else {
            activity.noContentArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected ArrayList<NotificationCenterActivity.NotificationMessageItemData> doInBackground(Void... params) {
        return loadMessages(params);
    }

    @Override
    protected void onPostExecute(ArrayList<NotificationCenterActivity.NotificationMessageItemData> result) {
        showMessages(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loading = true;
        activity.loadingArea.setVisibility(View.VISIBLE);
        activity.noContentArea.setVisibility(View.GONE);
    }
}
