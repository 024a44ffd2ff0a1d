/*
 * Sends the selected members as invitations to GroupManagerActivity's group on a background
 * thread, behind a progress dialog. The result is an error string id, where 0 means success.
 */
package com.xiaomi.channel.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel_mface.R;

import java.util.List;

public class InviteMembersTask extends AsyncTask<Void, Void, Integer> {
	
    ProgressDialog dialog;
    final GroupManagerActivity activity;
    
    final List memberList;
    
    InviteMembersTask(GroupManagerActivity ctx, List list) {
    	activity = ctx;
    	memberList = list;
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        // The list is passed as given. Its element type is unchecked, and GroupManager defines
        // what it expects.
        return GroupManager.getInstance(activity).inviteMembers(activity.groupEntry, memberList);
    }
    
    @Override
    protected void onPostExecute(Integer errStringId) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // On success the group is reloaded from storage before updateHeader, so the header
        // reflects the new member list.
        if (errStringId == 0) {
            Toast.makeText(activity, R.string.group_invite_succeeded,
                    Toast.LENGTH_SHORT).show();
            activity.loadGroup(activity.groupEntry.accountId);
            activity.updateHeader();
        } else {
            // A nonzero value is a string resource id for the failure message.
            CommonUtils.showMessage(activity.getString(errStringId), activity);
        }
        super.onPostExecute(errStringId);
    }
    
    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.group_inviting));
        super.onPreExecute();
    }

}
