/*
 * Creates a group in the background from the name passed as the first parameter, using the parent
 * listener's activity and member list. It shows a progress dialog while it runs and then reports
 * the result code and the new row id to the parent's callback.
 */
package com.xiaomi.channel.sync;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel_mface.R;

class GroupCreateTask extends AsyncTask<String, Void, Integer> {

  ProgressDialog progressDialog;
  
  BuddyEntry buddy;
  
  final NameDialogClickListener parent;
  
  GroupCreateTask(NameDialogClickListener parent) {
    super();
    this.parent = parent;
  }

  /**
   * Runs on the worker thread; buddy.rowId is expected to be filled in by createGroup.
   */
  protected Integer createGroup(String ... params) {
    String groupName = params[0];
    buddy = new BuddyEntry();
    buddy.nickname = groupName;
    return GroupManager.getInstance(parent.activity).createGroup(parent.members, buddy);
  }
  
  /**
   * Runs on the UI thread, dismissing the dialog shown in onPreExecute before the callback is
   * notified.
   */
  protected void onGroupCreated(Integer result) {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (parent.callback != null) {
      parent.callback.onComplete(result, buddy.rowId);
    }
    super.onPostExecute(result);
  }

  @Override
  protected Integer doInBackground(String ... params) {
    return createGroup(params);
  }

  @Override
  protected void onPostExecute(Integer result) {
    onGroupCreated(result);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = ProgressDialog.show(parent.activity, null, parent.activity.getString(R.string.group_creating));
    super.onPreExecute();
  }
}
