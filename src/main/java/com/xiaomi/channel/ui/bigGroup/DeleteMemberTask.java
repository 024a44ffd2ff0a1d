/*
 * Removes one member account from the group through the activity's loader on a background thread,
 * and then updates the screen on the UI thread. The dialog passed in is dismissed when the task
 * finishes. On success the activity drops its selected member from the local list, saves the group
 * info, clears the selection, hides the edit layout and sends message 100 to its handler.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class DeleteMemberTask  extends AsyncTask<Void, Void, Boolean> {
      private final BigGroupMemberActivity activity;
      private final Dialog dialog;
      private final String account;

      DeleteMemberTask(BigGroupMemberActivity activity, String account, Dialog dialog) {
          this.activity = activity;
          this.account = account;
          this.dialog = dialog;
      }

      @Override
      protected Boolean doInBackground(Void... ps) {
          return this.activity.loader.removeMember(this.activity.groupId, this.account);
      }

      @Override
      protected void onPostExecute(Boolean deleteResult) {
          try{
              if((dialog != null) && dialog.isShowing()){
                  this.dialog.dismiss();
              }
              if(true == deleteResult.booleanValue()){
                  ToastUtil.showToast(this.activity, R.string.group_member_delete_member_success);
                  // The local removal uses selectedMember, not the account passed to the task, so
                  // the selection has to still point at the deleted member when the task finishes.
                  this.activity.removeMember(this.activity.selectedMember);
                  this.activity.saveGroupInfo();
                  this.activity.selectedMember = null;
                  this.activity.editLayout.setVisibility(View.GONE);
                  this.activity.handler.sendEmptyMessage(100);
              }else{
                  ToastUtil.showToast(this.activity, R.string.group_member_delete_member_failed);
              }
          }catch(Exception e){
              MyLog.logException(e);
          }
      }
  }
