/*
 * Subscribes to the account held by a SubscribeClickListener in the background, then reports the
 * outcome on the main thread. The owner supplies the context, jid and buddy, which this task only
 * reads. It also dismisses the progress dialog that the listener showed.
 */
package com.xiaomi.channel.sync;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.SubscriptionHelper;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

class RobotSubscribeTask extends AsyncTask<Void, Void, Boolean> {
    final ProgressDialog dialog;
    final SubscribeClickListener owner;
    
    RobotSubscribeTask(SubscribeClickListener owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        return SubscriptionHelper.subscribe(owner.context, owner.jid);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is cancelable, so the user may already have closed it; it is dismissed only
        // while still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        
        if (result) {
            Toast.makeText(owner.context, owner.context.getString(R.string.subscribe_succ),
                    Toast.LENGTH_SHORT).show();
            
            // On success the buddy is inserted locally at once, and a SubscriptionLoadTask is
            // queued to fetch the server's list.
            List<BuddyEntry> entries = new ArrayList<BuddyEntry>(1);
            entries.add(owner.buddy);
            WifiMessage$Buddy.bulkInsertEntries(owner.context, entries, true);
            SubscriptionUtils.refreshSubscriptions(owner.context);
        } else {
            Toast.makeText(owner.context, owner.context.getString(R.string.subscribe_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
