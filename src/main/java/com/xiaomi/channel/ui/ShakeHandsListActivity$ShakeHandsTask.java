package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.channel.common.network.friend.AddFriendTask;
import com.xiaomi.channel_mface.R;

public class ShakeHandsListActivity$ShakeHandsTask extends com.xiaomi.channel.common.network.friend.AddFriendTask {

    final ShakeHandsListActivity listActivity;
    private ProgressDialog progressDialog = null;
    
    public ShakeHandsListActivity$ShakeHandsTask(ShakeHandsListActivity listActivity, Context ctx, String jid,
            String contactName, String source, int mode) {
        super(ctx, jid, contactName, source, mode);
        this.listActivity = listActivity;
    }
    
    protected void showResult(Integer result) {
        // The result is delivered first. The dialog is dismissed only while the list activity is
        // not finishing.
        ShakeHandsListActivity.deliverHandshakeResult(this.listActivity, result, friendId);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            if (!listActivity.isFinishing()) {
                this.progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer o) {
        showResult(o);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is owned by the list activity and is created before the task runs.
        progressDialog = ProgressDialog.show(listActivity, null,
                listActivity.getString(R.string.updating_to_server));
    }
}
