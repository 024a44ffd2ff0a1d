/*
 * Invites contacts into the big group of a GroupSettingActivity as an AsyncTask. onPreExecute
 * shows a progress dialog. doInBackground builds the list of accounts to invite, calls
 * BigGroupApi.inviteMembers, and on success adds the new members to the activity's groupInfo and
 * groupBuddy. onPostExecute closes the dialog, toasts the result and may finish the activity. The
 * background step reads and writes the activity's groupInfo, groupBuddy, groupId, myJid and
 * updateHandler directly, so these must be set before execute is called.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the given contacts to the group on a background thread, then patches the local member list
 * so the settings screen updates without a reload.
 */
class GroupSettingAddMembersTask extends AsyncTask<String[], Void, Boolean> {
	/**
	 * Owning screen. Its group fields are read in the background and updated after a successful
	 * invite.
	 */
	final GroupSettingActivity activity;

	GroupSettingAddMembersTask(GroupSettingActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Created in onPreExecute on the UI thread and cancelled in onPostExecute if it is still
	 * showing.
	 */
	private Dialog progressDialog;

	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.group_member_processing));
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		boolean succeeded = false;
		// Only params[0] is used. A null varargs array or a null first element skips all work and
		// returns false.
		if (params != null && params[0] != null) {
			String[] members = params[0];
			List<String> needAddedMembers = new ArrayList<String>();
			List<GroupMember> originMembers = activity.groupInfo.getMembers();
			// Numeric ids of the current members, used to leave out users already in the group.
			List<Long> originMemberIds = new ArrayList<Long>();
			// Null is treated as an empty list so the success branch can append new members to it.
			if(null==originMembers){
				originMembers = new ArrayList<GroupMember>();
			}
			// Each account is added once, so duplicate member rows leave a single id in the list.
			if(originMembers.size()>0){
				for(GroupMember gm:originMembers){
					if(!originMemberIds.contains(Long.parseLong(gm.getAccount()))){
						originMemberIds.add(Long.parseLong(gm.getAccount()));
					} 
				}
			}
			if (members != null) {
				for (String member : members) {
					// Entries with "@" are single users and are added only when new to the group.
					// Other entries are expanded into their members' accounts with no check
					// against current members.
					if (member.contains("@")) {// user JID
						// The node part of the JID is the account that is compared against the
						// existing member ids and sent in the invite.
						String account = JIDUtils.getNode(member);
						try {
							// A user node that is not a number is logged and skipped, not sent to
							// the server.
							if (!needAddedMembers.contains(account) && !originMemberIds.contains(Long.parseLong(account))) {
								needAddedMembers.add(account);
							}
						} catch (NumberFormatException e) {
							MyLog.error(e);
						}
					} else {// group JID
						BuddyEntry group = BuddyCache.getByAccount(member,activity);
						// A group unknown to the cache, or one with no external ids, adds nothing.
						// Otherwise its comma-separated ids are split, so "a,b" gives two entries,
						// each added once.
						String[] groupMembers = group == null || TextUtils.isEmpty(group.getExternalIds()) ? new String[0] : group.getExternalIds().split(",");
						for (String m : groupMembers) {
							if (!needAddedMembers.contains(m)) {
								needAddedMembers.add(m);
							}
						}
					}
				}
				// The invite is sent even when needAddedMembers ends up empty, for example when
				// every user was already a member. Its return value alone decides succeeded.
				BigGroupApi api = new BigGroupApi(activity);
				succeeded = api.inviteMembers(activity.groupId, activity.myJid, needAddedMembers, "");
			}
			
			// The local cache is patched only when the server accepted the invite and group data
			// is already cached. Otherwise the list stays as it was until the next load.
			if(succeeded){
				if (activity.groupBuddy != null && !TextUtils.isEmpty(activity.groupBuddy.getExternalIds())) {
					for (String m : needAddedMembers) {
						// Entries taken from a group also pass through getNode, so both kinds of
						// entry are compared by their account part.
						m = JIDUtils.getNode(m);
						// This check also covers group-expanded entries, which were never compared
						// with originMemberIds while the list was built.
						if(!originMemberIds.contains(Long.parseLong(m))){
							GroupMember gm = new GroupMember();
							gm.setGroupId(activity.groupId);
							gm.setAccount(m);
							// New members are stored locally with type 2.
							gm.setMemberType(2);
							originMembers.add(gm);
						}
					}
					// The grown list goes back into groupInfo and is serialized into the buddy's
					// group data. The buddy is then handed to refreshGroupBuddy, and message 100
					// is sent to the activity's handler.
					activity.groupInfo.setMembers(originMembers);
					activity.groupBuddy.setGroupData(activity.groupInfo.toJson());
					activity.refreshGroupBuddy(activity,activity.groupBuddy);
					activity.updateHandler.sendEmptyMessage(100);
				}
			}
		}
		return succeeded;
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		super.onPostExecute(succeeded);
		// The dialog is cancelled only while it still shows.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.cancel();
		}
		// succeeded is never null here, because doInBackground returns an autoboxed primitive
		// boolean.
		if (true == succeeded) {
			ToastUtil.showToast(activity, R.string.create_group_add_member_success);
		} else {
			ToastUtil.showToast(activity, R.string.create_group_add_member_failed);
		}
		// When the screen was opened only to add members, it closes once the result toast is
		// shown.
		if(activity.gotoAddMember){
			activity.finish();
		}
	}
}
