/*
 * Loads a saved draft for the current chat in the background and puts it into the message editor.
 * loadDraft reads the body of a provider row with outbound_status 100 that belongs to this buddy.
 * onPostExecute then passes that body to applyDraft on the UI thread.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.providers.WifiMessage;

class DraftLoadTask extends AsyncTask {

    final ComposeMessageActivity activity;

    DraftLoadTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    protected String loadDraft(Void... params) {
        Cursor cursor;
        cursor = null;

        try {
            // Chat type 8 matches the buddy's row id against multi_sender_id. Other chats match it
            // against sender_id and require multi_sender_id 0.
            cursor = activity.getContentResolver()
                    .query(WifiMessage$Sms.CONTENT_URI,
                            new String[]{"body"},

                            (activity.chatType == 8) ?
                                    "(multi_sender_id = ? AND outbound_status=100)"
                                    :
                                    "(sender_id = ? AND multi_sender_id = 0 AND outbound_status=100)",
                            new String[]{
                                    String.valueOf(activity.buddyEntry.rowId)
                            }, null);

            if (cursor == null) {
                return null;
            }
            // No sort order is given, so if several rows match, the body comes from whichever row
            // the provider lists first.
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    protected void applyDraft(String draft) {
        // The draft is applied only while the activity is not finishing and the editor is still
        // empty, so text typed during the query is not replaced. The cursor is then moved to the
        // draft's end.
        if (!activity.isFinishing() && !TextUtils.isEmpty(draft))
            if (TextUtils.isEmpty(activity.messageEditor.getText().toString())) {
                activity.messageEditor.setText(draft);
                activity.messageEditor.setSelection(draft.length());
            }
    }

    @Override
    protected Object doInBackground(Object[] p) {
        return loadDraft((Void[]) p);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyDraft((String) result);
    }
}
