/*
 * Deletes the given conversations in the background while a progress dialog is shown. Each id
 * string is parsed as a long and looked up in BuddyCache. For each entry found, the friend is
 * removed through the owner and the id is collected, and all collected thread bumps are then
 * removed in one call. Afterwards the static PplManager.pplList is cleared and the dialog
 * dismissed.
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

import java.util.HashSet;
import java.util.List;

/**
 * Deletes the given PPL conversations in the background.
 */
class DeleteConversationTask extends AsyncTask<Void, Void, String> {

    final Context context;
    /**
     * This is a raw list read as List<String>; a non-String element throws ClassCastException, and
     * a non-numeric id throws NumberFormatException.
     */
    final List conversationIds;
    ProgressDialog progressDialog;
    final PplManager owner;

    DeleteConversationTask(PplManager mgr, Context context, List conversationIds) {
        this.owner = mgr;
        this.context = context;
        this.conversationIds = conversationIds;
    }

    @Override
    protected String doInBackground(Void... params) {
        HashSet<Long> bumpIdsToDelete = new HashSet<Long>();
        // A duplicate id calls deleteFriend once per occurrence, but the HashSet keeps its bump id
        // only once.
        for (String id : (List<String>) conversationIds) {
            BuddyEntry entry = BuddyCache.getById(Long.parseLong(id), context);
            if (entry != null) {
                String jid = JIDUtils.getNode(entry.accountId);
                // 删除对方联系人
                this.owner.deleteFriend(context, jid);
                // 需要删除的bump
                bumpIdsToDelete.add(Long.parseLong(id));
            } else {
                // Ids missing from the cache are only logged, so their thread bumps are not
                // deleted.
                MyLog.debug("deleteConversationRecords 发现 " + id + " 不在数据库");
            }
        }

        // This is called even when no id matched and the set is empty.
        WifiMessage.ThreadBump.deleteThreadBumps(bumpIdsToDelete, context);

        return null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null,
                context.getString(R.string.ppl_deleting));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String ret) {
        onDeleteDone(ret);
    }

    protected void onDeleteDone(String ret) {
        super.onPostExecute(ret);
        // The cached list is cleared whatever the background step did, so it must be rebuilt
        // before its next use.
        PplManager.pplList.clear();
        progressDialog.dismiss();
    }
}
