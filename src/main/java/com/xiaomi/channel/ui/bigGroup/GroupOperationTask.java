/*
 * Runs one group change off the main thread behind a progress dialog, then passes the outcome to
 * the callback. The operation type picks a groupDataHelper call, and the map supplies its
 * argument: 201 reads "nickName", 202 reads "deleteId", 203 reads "reason", and 200 passes the
 * whole map.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel_mface.R;

import java.util.Map;

class GroupOperationTask extends AsyncTask<Void,Void,Boolean>{
	final GroupSettingActivity activity;

	public GroupOperationTask(GroupSettingActivity activity,Map<String,String> mp,final ICallBack callback,int operationType){
		this.activity = activity;
		this.params = mp;
		this.callback = callback;
		this.operationType = operationType;
	}
	
	private int operationType = 0;
	private Dialog progressDialog;
	private final Map<String,String> params;
	private final ICallBack callback;
	
	@Override
	protected Boolean doInBackground(Void... args) {
		boolean succeeded = false;
		// A type outside 200 to 203 matches no case, so the helper is not called and the result is
		// false.
		switch (operationType) {
		case 201:
			succeeded = activity.groupDataHelper.updateNickname(activity.groupId, activity.myJid,params.get("nickName"));
			break;
		case 202:
			succeeded = activity.groupDataHelper.removeMember(activity.groupId, params.get("deleteId"));
			break;
		case 200:
			// A null or empty map sends nothing and leaves the result false.
			if(null != params && params.size() > 0){
				succeeded = activity.groupDataHelper.updateGroupMember(activity.groupId, activity.myJid, params);
			}
			break;
		case 203:
			succeeded = activity.groupDataHelper.requestJoinGroup(activity.groupId,activity.myJid,params.get("reason"),XiaoMiJID.getInstance(activity).getUsername());
			break;
		}
		return succeeded;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The dialog is dismissed only while the activity is not finishing, but the callback still
		// runs.
		if (this.progressDialog != null && this.progressDialog.isShowing() && !activity.isFinishing()) {
			this.progressDialog.dismiss();
		}
		if(callback!=null){
			callback.onResult(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.group_list_updating));
	}
}
