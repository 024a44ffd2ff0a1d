/*
 * Loads the user's group quota and existing group entries, then chooses which area of the
 * create-group screen to show. doInBackground fills activity.memberLimit and
 * activity.buddyEntries. onPostExecute runs on the UI thread: it marks the activity started,
 * dismisses the progress dialog from onPreExecute, and shows either the list of already-created
 * groups or the create area with the remaining count.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel_mface.R;

class LoadBuddiesTask  extends AsyncTask<Void, Void, Void> {
      private final CreateGroupActivity activity;
      private ProgressDialog progressDialog;

      LoadBuddiesTask(CreateGroupActivity activity) {
          this.activity = activity;
      }

      @Override
      protected Void doInBackground(Void... ps) {
          BigGroupApi api = new BigGroupApi(this.activity);
          this.activity.memberLimit = api.loadGroupLimits(this.activity.selfId); 
          // Debug builds raise the limit by 10.
          if(BuildSettings.IS_DEBUG){
              this.activity.memberLimit += 10 ;
          }
          this.activity.buddyEntries = BuddyCache.getGroupMembers(this.activity.selfId);
          return null ;
      }

      @Override
      protected void onPostExecute(Void result) {
          try {
              this.activity.started = true;
              if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                  this.progressDialog.dismiss();
              }

              // Once the number of entries reaches the limit, the created-group list is shown,
              // pendingAction is set and the tips get 0. For example, a limit of 5 with 5 entries
              // takes this branch. With 3 entries the else branch passes 5 - 3 = 2 to the tips.
              if ((this.activity.buddyEntries != null)
                      && (this.activity.buddyEntries.size() >= this.activity.memberLimit)) {
                  this.activity.alreadyCreateArea.setVisibility(View.VISIBLE);
                  this.activity.createArea.setVisibility(View.GONE);
                  this.activity.pendingAction = true;
                  this.activity.showDescriptionTips(0);
                  this.activity.listAdapter = new CreatedGroupAdapter(this.activity);
                  this.activity.alreadyCreateList.setAdapter(this.activity.listAdapter);
                  this.activity.listAdapter.notifyDataSetChanged();
              } else {
                  this.activity.alreadyCreateArea.setVisibility(View.GONE);
                  this.activity.pendingAction = false;
                  this.activity.createArea.setVisibility(View.VISIBLE);
                  this.activity.showDescriptionTips(this.activity.memberLimit - this.activity.buddyEntries.size());
              }
          } catch (Exception e) {
              MyLog.logException(e);
          }
      }

      @Override
      protected void onPreExecute() {
          super.onPreExecute();
          this.progressDialog = ProgressDialog.show(this.activity,
                  this.activity.getString(R.string.group_list_updating), null);
      }
  }
