/*
 * Reads a remind record from the given content uri in the background and shows its remind_text,
 * with smileys rendered, in the row's body text.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Remind;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.providers.WifiMessage;

class ConversationItemRemindTask extends AsyncTask<String, Void, String> {

    final ConversationListItem item;

    final Uri uri;

    ConversationItemRemindTask(ConversationListItem li, Uri u) {
        item = li;
        uri = u;
    }

    @Override
    protected String doInBackground(String... none) {
        ContentValues values = null;
        Cursor cursor = item.getContext().getContentResolver()
                .query(uri, WifiMessage$Remind.PROJECTION, null, null, null);
        values = WifiMessage$Remind.valuesFromCursor(cursor);
        // The cursor is closed once its values are copied out. A null values result yields an
        // empty string.
        if (cursor != null) {
            cursor.close();
        }
        String result = values != null ? values
                .getAsString("remind_text") : "";
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread. The body's current text size is passed so that smileys are sized
        // to match the text.
        item.commonBody.setText(SmileyParser.getInstance().toSmileySpannable(item.activity,
                result, item.commonBody.getTextSize(), true, false, true));
    }
}
