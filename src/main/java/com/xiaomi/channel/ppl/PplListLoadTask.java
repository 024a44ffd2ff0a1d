/*
 * Reads the newest conversation threads from the local content provider and turns each row into a
 * ConversationItemData for the nearby-people list. PplManager.refresh starts this task and sets
 * its loading flag. doInBackground queries up to manager.pageSize threads, newest first, and joins
 * each row with the cached buddy's status text and the message attachment. onPostExecute replaces
 * PplManager.pplList, notifies listeners and clears loading. It then starts another refresh if one
 * was requested while this load was running.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import android.database.Cursor;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class PplListLoadTask extends AsyncTask<Void, Integer, ArrayList<ConversationItemData>> {

    final PplManager manager;

    PplListLoadTask(PplManager manager) {
        this.manager = manager;
    }

    @Override
    protected ArrayList<ConversationItemData> doInBackground(Void... permIds) {
        Cursor cursor = AppGlobals.getApplication().getContentResolver().query(WifiMessage.ThreadBump.CONTENT_URI,
                null, null, null, "sms_time DESC limit " + manager.pageSize);
        if (cursor != null) {
            int count = cursor.getCount();
            // hasMore is true only when the page came back full. With pageSize 20, 20 rows let
            // loadMore raise the limit to 40, while 13 rows leave it false.
            manager.hasMore = manager.pageSize == count;
            ArrayList<ConversationItemData> code = new ArrayList<ConversationItemData>();
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                long buddyId = cursor.getLong(cursor.getColumnIndex("buddy_id"));
                BuddyEntry buddy = BuddyCache.getById(buddyId, AppGlobals.getApplication());
                // The status falls back to the localized unknown-location string when the buddy is
                // not cached or its extraJson is null or empty. processRelations stores a city in
                // extraJson, so a known city is shown here.
                String status = buddy != null && buddy.extraJson != null && !buddy.extraJson.equals("") ? buddy.extraJson : AppGlobals.getApplication().getString(R.string.ppl_unknown_location);

                map.put(ConversationItemData.KEY_STATUS, status);
                // The buddy id is stored as a string even though it was just read as a long for
                // the cache lookup. PplDeleteTask compares against this string form.
                map.put(ConversationItemData.KEY_BUDDY_ID, cursor.getString(cursor.getColumnIndex("buddy_id")));
                map.put(ConversationItemData.KEY_AUDIO, cursor.getString(cursor.getColumnIndex("sms_body")));
                map.put(ConversationItemData.KEY_LAST_SEND_TIME, cursor.getString(cursor.getColumnIndex("sms_time")));
                map.put(ConversationItemData.KEY_UNREAD_COUNT, cursor.getString(cursor.getColumnIndex("unread_count")));
                String msgId = cursor.getString(cursor.getColumnIndex("sms_id"));
                map.put(ConversationItemData.KEY_MSG_ID, msgId);
                // sms_id is parsed as a long to look up the message's attachment, so the column
                // must hold a numeric id.
                Attachment audioInfo = WifiMessage$Sms.getAttachmentByExtId(Long.parseLong(msgId), AppGlobals.getApplication());
                map.put(ConversationItemData.KEY_ATTACHMENT, audioInfo);
                ConversationItemData p = ConversationItemData.fromMap(map);
                code.add(p);
            }
            if (cursor != null) {
                cursor.close();
            }
            return code;
        }
        // A null cursor yields null, and onPostExecute then keeps the previous list and skips
        // notifying listeners.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ConversationItemData> code) {
        super.onPostExecute(code);
        // loading is cleared before the reloadPending check, so the refresh() call below starts a
        // new task instead of only setting reloadPending again.
        manager.loading = false;

        if (code != null) {
            // The static list is replaced, not merged. Any reference obtained earlier through
            // getPplList still points at the old list.
            PplManager.pplList = code;
            manager.notifyListeners();
        }

        if (manager.reloadPending) {
            manager.refresh();
        }
    }
}
