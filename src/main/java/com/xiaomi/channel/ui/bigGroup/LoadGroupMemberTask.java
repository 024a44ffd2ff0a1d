/*
 * Loads one page of group members into the activity's groupInfo and refreshes the member screen.
 * doInBackground asks the activity's loader to fill members starting at offset, with limit as the
 * page size. onPostExecute refreshes the activity after a successful load, hides the load-more
 * footer once all members are held or the load failed, and stores the group's last modify time in
 * preferences. When showProgress is set, a cancelable dialog covers the load, and cancelling it
 * finishes the activity through ProgressCancelListener.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel_mface.R;

class LoadGroupMemberTask  extends AsyncTask<Void, Void, Boolean> {
      final BigGroupMemberActivity activity;
      private boolean showProgress = false ;
      private ProgressDialog progressDialog ;
      private int offset = 0 ;
      /**
       * The defaults are always replaced by the constructor's arguments.
       */
      private int limit = 200 ;

      LoadGroupMemberTask(BigGroupMemberActivity activity, int offset, int limit, boolean showProgress) {
          this.activity = activity;
          this.showProgress = showProgress;
          this.offset = offset;
          this.limit = limit;
      }

      @Override
      protected Boolean doInBackground(Void... ps) {
          boolean loaded = false ;
          try {
              // On the first load groupInfo is created holding only the group id, so fillMembers
              // has an object to fill.
              if(this.activity.groupInfo == null){
                  this.activity.groupInfo = new BigGroupInfo() ;
                  this.activity.groupInfo.setGroupId(activity.groupId) ;
              }
              loaded = this.activity.loader.fillMembers(this.activity.groupInfo,
                      this.activity.myJid, this.offset, this.limit);
          } catch (Exception e) {
              MyLog.logException(e);
          }
          return loaded ;
      }

      @Override
      protected void onPostExecute(Boolean result) {
          try {
              if (true == result.booleanValue()) {
                  // Runs only after a successful load, in this order: edit button, save, candidate
                  // collection, loadMoreMembers, then message 100 to the handler.
                  this.activity.updateEditButton();
                  this.activity.saveGroupInfo();
                  this.activity.collectCandidates();
                  this.activity.loadMoreMembers();
                  this.activity.handler.sendEmptyMessage(100);
              }
              if(this.showProgress && (this.progressDialog != null) && this.progressDialog.isShowing()){
                  this.progressDialog.dismiss() ;
              }
              // The footer is removed once the held members reach the reported count, or whenever
              // the load failed. A count of 450 with 450 members held removes it, while 200 held
              // keeps it. getMembers must be non-null here.
              if((this.activity.groupInfo.getMemberCount() <= this.activity.groupInfo.getMembers().size())
                      || !result.booleanValue()){
                  this.activity.footerView.setVisibility(View.GONE);
                  this.activity.memberList.removeFooterView(this.activity.footerView);
              }

              
              // The key is "last_update_group_member_" followed by the group id. It is written
              // after every load, failed ones included.
              PreferenceUtils.putLong2(this.activity, "last_update_group_member_" + this.activity.groupId, 
                      this.activity.groupInfo.getLastModifyTime());

          } catch (Exception ex) {
              MyLog.logException(ex);
          }
      }
      
      @Override
      protected void onPreExecute(){
          super.onPreExecute() ;
          if(this.showProgress){
              progressDialog = ProgressDialog.show(
                      this.activity,
                      null,
                      this.activity.getString(R.string.big_group_member_list_loading),
                      true,
                      true,
                      new ProgressCancelListener(this));
          }
       }
  }
