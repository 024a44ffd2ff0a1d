/*
 * Deletes one nearby-people conversation in the background and updates the shared list afterwards.
 * onPreExecute shows a blocking progress dialog. doInBackground asks the server to drop the buddy
 * as a friend when the buddy is cached, then always deletes the local thread. onPostExecute runs
 * on the UI thread, removes entries for this buddy from PplManager.pplList and dismisses the
 * dialog.
 */
package com.xiaomi.channel.ppl;

import com.xiaomi.channel.providers.WifiMessage;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class PplDeleteTask extends AsyncTask<Void, Integer, String> {

    final PplManager manager;
    final Context context;
    final String buddyId;
    ProgressDialog progressDialog;

    /**
     * buddyId must be the numeric row id as a string, because both the cache lookup and the thread
     * delete parse it as a long.
     */
    PplDeleteTask(PplManager manager, Context context, String buddyId) {
        this.manager = manager;
        this.context = context;
        this.buddyId = buddyId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A non-numeric buddyId throws NumberFormatException here, before the server or the local
        // thread is touched.
        BuddyEntry entry = BuddyCache.getById(Long.parseLong(buddyId), context);
        if (entry != null) {
            // The server call takes the node part of the buddy's account id rather than the local
            // row id.
            String user = JIDUtils.getNode(entry.accountId);
            manager.deleteFriend(context, user);
        } else {
            MyLog.warn("deleteConversationRecord 发现 " + buddyId + " 不在数据库");
        }
        //deleteRecord local
        WifiMessage.ThreadBump.deleteThread(Long.parseLong(buddyId), context);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Matches on the string buddyId, which is the same key PplListLoadTask stores from the
        // thread's buddy_id column.
        for (int i = 0; i < PplManager.pplList.size(); i++) {
            if (buddyId.equals(PplManager.pplList.get(i).buddyId)) {
                PplManager.pplList.remove(i);
            }
        }
        // progressDialog is assigned in onPreExecute, which AsyncTask runs before doInBackground
        // and onPostExecute.
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, null,
                context.getString(R.string.ppl_deleting));
    }
}
