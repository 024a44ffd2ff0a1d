/*
 * Runs off the UI thread to save a thread for the buddy whose account is built from "501". It
 * looks the buddy up in BuddyCache, queries the bump thread table newest first, and, if any row
 * exists, calls PPLConversationActivity.saveThread with that row's time. A static lock makes runs
 * of this task take turns, so two runs never query and save at the same time.
 */
package com.xiaomi.channel.ppl;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

public class PPLBumpTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Shared by all instances, so tasks started from different places run their body one after
	 * another.
	 */
	private static final Object LOCK = new Object();
	Context context;

	public PPLBumpTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		synchronized (LOCK) {
		    Cursor cursor = null;
		    try {
                long buddyId;
                BuddyEntry entry = BuddyCache.getByAccount(JIDUtils.toXiaomiJid("501"), context);
                if (entry != null) {
                    buddyId = entry.rowId;
                } else {
                    buddyId = 0;
                }
                // A missing entry gives 0, so both a missing buddy and a non-positive row id end
                // the task before any query.
                if (buddyId <= 0) {
                    MyLog.d("碰碰聊小助手不在buddy表中？buddyId=" + buddyId + "..task end....");
                    return null;
                }
                cursor = context.getContentResolver().query(WifiMessage.ThreadBump.CONTENT_URI, 
                        WifiMessage.ThreadBump.COLUMN_NAMES, 
                        null,
                        null, 
                        "sms_time DESC ");
                
                String subject = context.getString(R.string.ppl_conversation_subject_1);
                
                // Only the first row, the newest by sms_time, is read; with no rows nothing is
                // saved.
                if (cursor != null && cursor.moveToFirst()) {
                    subject = context.getString(R.string.ppl);
                    // column 5 holds the sms time
                    PPLConversationActivity.saveThread(context, 
                            buddyId, 
                            subject, 
                            cursor.getLong(5),
                            0);
                }
                
            } finally {
                // Closing in finally releases the cursor even when the save throws.
                if(cursor != null) {
                    cursor.close();
                }
            }
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void arg) {
		super.onPostExecute(arg);
	}
}
