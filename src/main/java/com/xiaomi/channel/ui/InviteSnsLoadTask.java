/*
 * Fetches the user's friends for the activity's SNS type in the background, retrying once for one
 * response code. It then splits the friends by status into the three arrays the activity's adapter
 * shows. doInBackground may also post a binding refresh to the UI thread for another code.
 * onPostExecute passes the response to showSnsFriends, which fills the arrays, sets the load state
 * and redraws the list.
 */
package com.xiaomi.channel.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.sns.SnsBinding;
import com.xiaomi.channel.common.sns.SnsContactsResponse;
import com.xiaomi.channel.common.sns.SnsUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

class InviteSnsLoadTask extends AsyncTask<Void, Void, SnsContactsResponse> {
    final InviteSnsFriendListActivity activity;

    InviteSnsLoadTask(InviteSnsFriendListActivity inviteSnsFriendListActivity) {
        this.activity = inviteSnsFriendListActivity;
    }

    protected SnsContactsResponse doInBackground(Void... params) {
        String uid = XiaoMiAccount.getInstance(this.activity).getUuid();
        SnsContactsResponse response = SnsUtils.fetchSnsContacts(uid, this.activity.snsType);
        // on code 24010, retry once after a short pause
        if (response != null && 24010 == response.code) {
            try {
                // The pause runs on the worker thread. An interrupt only cuts it short, and the
                // retry still happens.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                MyLog.error("Error in InviteSnsFriendListActivity.refreshData ", e);
            }
            response = SnsUtils.fetchSnsContacts(uid, this.activity.snsType);
        }
        if (response != null && 24003 == response.code) {
            // The binding refresh is posted to the UI thread. The response is still returned and
            // displayed.
            this.activity.runOnUiThread(new InviteSnsRefreshRunnable(this));
        }
        return response;
    }

    protected void onPostExecute(SnsContactsResponse result) {
        showSnsFriends(result);
    }

    protected void showSnsFriends(SnsContactsResponse snsResponse) {
        String error_msg;
        // A null response or a null contact list only shows a toast, leaving the arrays from the
        // previous load. The server's description is preferred over the generic network message.
        if (snsResponse == null || snsResponse.contacts == null) {
            error_msg = this.activity.getString(R.string.sns_error_networking);
            if (snsResponse != null && !TextUtils.isEmpty(snsResponse.description)) {
                error_msg = snsResponse.description;
            }
            Toast.makeText(this.activity, error_msg, Toast.LENGTH_SHORT).show();
        } else {
            List<SnsBinding> enableList = new ArrayList();
            List<SnsBinding> disableList = new ArrayList();
            List<SnsBinding> sentList = new ArrayList();
            for (SnsBinding contact : snsResponse.contacts) {
                // Status 0 goes to allFriends, 1 to filteredFriends and 2 to loadedFriends. For
                // example, statuses [0, 2, 0] give array sizes 2, 0 and 1.
                switch (contact.getStatus()) {
                    case 0:
                        enableList.add(contact);
                        break;
                    case 1:
                        disableList.add(contact);
                        break;
                    case 2:
                        sentList.add(contact);
                        break;
                    default:
                        // An unexpected status fails the assertion. If the assertion returns, the
                        // contact is left out of all three arrays.
                        CommonUtils.assertTrue(false);
                        break;
                }
            }
            // Each array is sized exactly, so toArray fills it in place instead of allocating a
            // new one.
            this.activity.allFriends = new SnsBinding[enableList.size()];
            enableList.toArray(this.activity.allFriends);
            this.activity.filteredFriends = new SnsBinding[disableList.size()];
            disableList.toArray(this.activity.filteredFriends);
            this.activity.loadedFriends = new SnsBinding[sentList.size()];
            sentList.toArray(this.activity.loadedFriends);
        }
        // The state follows the adapter's count after the arrays are set. After a failed load it
        // therefore reflects the old data.
        if (this.activity.adapter.getCount() > 0) {
            this.activity.setLoadState(LoadState.E_LOADED);
        } else {
            this.activity.setLoadState(LoadState.E_EMPTY);
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
