/*
 * Fetches the group's entry in the background behind a loading dialog and stores it in the
 * activity's groupBuddy, with groupInfo passed along to be filled. A toast is shown if the load
 * fails.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class LoadGroupInfoTask extends AsyncTask<Void, Void, Boolean>{
	final GroupSettingActivity activity;

LoadGroupInfoTask(GroupSettingActivity activity)
	{
		this.activity = activity;
	}

	private Dialog progressDialog;
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.group_member_list_loading));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean succeeded = false;
		// A fresh BigGroupInfo is created when none exists, because fetchGroupEntry is handed this
		// object and later lines read its privileges.
		if(activity.groupInfo==null){
			activity.groupInfo = new BigGroupInfo();
		}
		activity.groupBuddy = activity.groupDataHelper.fetchGroupEntry(activity.groupId,activity.myJid, activity.groupInfo);
		activity.refreshGroupBuddy(activity,activity.groupBuddy);
		// Success needs a non-null entry with non-empty external ids. On failure,
		// groupInfoRequested and the update message are left untouched.
		if(null==activity.groupBuddy || TextUtils.isEmpty(activity.groupBuddy.getExternalIds())){
			succeeded = false;
		}else{
			activity.groupInfoRequested = true;
			activity.updateHandler.sendEmptyMessage(100);
			// The last-update time is saved only when the privilege list does not contain 1.
			if (!activity.groupInfo.getPrivileges().contains(1)) {
				MLPreferenceUtils.putLong2(activity, GroupSettingActivity.lastUpdateKey, System.currentTimeMillis());
			}
			succeeded = true;
		}
		return succeeded;
	}

	@Override
	protected void onPostExecute(Boolean succeeded) {
		if (this.progressDialog != null && this.progressDialog.isShowing() && !activity.isFinishing()) {
			this.progressDialog.cancel();
		}
		// A null result counts as a failure and also shows the toast.
		if(null==succeeded || !succeeded){
			ToastUtil.showToast(activity, R.string.group_setting_get_info_failed);
		}
	}
}
