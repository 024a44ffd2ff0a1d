/*
 * Queries the newest page of messages for the current buddy off the UI thread. It then hands the
 * cursor to the compose screen and refreshes its list.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.xiaomi.channel.providers.WifiMessage$Sms;

class LoadMessagesTask extends AsyncTask<Void, Void, Cursor> {
  final ComposeMessageActivity activity;
  
  LoadMessagesTask(ComposeMessageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  protected Cursor doInBackground(Void... params) {
    // The row limit is carried in the sort clause. A page size of 20 gives "sent_time DESC limit
    // 20", which returns the 20 most recent rows.
    String sortOrder = "sent_time DESC limit " + this.activity.pageSize;
    String selection = ComposeMessageActivity.DEFAULT_SELECTION;
    // Chat type 8 switches to the group selection. Either way, the buddy row id is the only
    // argument supplied.
    if (this.activity.chatType == 8)
      selection = ComposeMessageActivity.GROUP_SELECTION; 
    return this.activity.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, WifiMessage$Sms.PROJECTION_FULL, selection, new String[] { String.valueOf(this.activity.buddyEntry.rowId) }, sortOrder);
  }
  
  @Override
  protected void onPostExecute(Cursor cursor) {
    super.onPostExecute(cursor);
    this.activity.messageCursor = cursor;
    this.activity.refreshMessageList();
  }
}
