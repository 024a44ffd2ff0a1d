/*
 * Invites a set of accounts into the group that the activity has just created, on a background
 * thread, and then closes the activity. doInBackground turns the passed accounts into a list of
 * ids with no duplicates and calls the invite API. On success it rebuilds the group's member list,
 * refetches the group entry, marks the group info as updated and calls inviteBuddy. onPreExecute
 * shows a progress dialog, and onPostExecute cancels it before a toast and a finish call. The task
 * reads and writes the activity's createdGroupId, selfId and buddy fields, so createdGroupId has
 * to be set before execute is called.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel.sync.BigGroupApi;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

class AddMembersTask  extends AsyncTask<String[], Void, Boolean> {
      /**
       * Set in onPreExecute and cancelled in onPostExecute; it stays null if onPreExecute has not
       * run.
       */
      private Dialog progressDialog;
      private final CreateGroupActivity activity;

      AddMembersTask(CreateGroupActivity activity) {
          this.activity = activity;
      }

      @Override
      protected Boolean doInBackground(String[]... ps) {
          boolean added = false;
          // Only the first String[] argument is used; any further arrays given to execute are
          // ignored.
          if (ps != null) {
              String[] accounts = ps[0];
              List<String> ids = new ArrayList<String>();
              if (accounts != null) {
                  for (String account : accounts) {
                      // An account with "@" contributes its local part. Any other account is
                      // looked up in BuddyCache and contributes every comma-separated external id,
                      // so one account can add several ids. The contains checks drop duplicates
                      // across both branches, so "a@x" and "a@y" give the single entry "a".
                      if (account.contains("@")) {
                          String memberJid = JIDUtils.getLocalPart(account);
                          if (!ids.contains(memberJid)) {
                              ids.add(memberJid);
                          }
                      } else {
                          BuddyEntry buddy = BuddyCache.getByAccount(account, this.activity);
                          String[] moreIds = buddy.getExternalIds().split(",");
                          for (String id : moreIds) {
                              if (!ids.contains(id)) {
                                  ids.add(id);
                              }
                          }
                      }
                  }
              }
              
              
              BigGroupApi api = new BigGroupApi(activity);
              added = api.inviteMembers(this.activity.createdGroupId, this.activity.selfId, ids, "");
              // The local member list is rebuilt only when the invite succeeded and the activity
              // already holds a group buddy with non-empty external ids. A null member list from
              // the parsed info starts a fresh list.
              if (added && this.activity.buddy != null && !TextUtils.isEmpty(this.activity.buddy.getExternalIds())) {
                  BigGroupInfo bigGroupInfo = new BigGroupInfo(this.activity.buddy.getExternalIds());
                  List<GroupMember> members = bigGroupInfo.getMembers() ;
                  if(members == null){
                      members = new ArrayList<GroupMember>();
                  }
                  for (String newMember : ids) {
                      String guid = JIDUtils.getLocalPart(newMember);
                      try {
                          GroupMember gm = new GroupMember();
                          gm.setGroupId(this.activity.createdGroupId);
                          gm.setAccount(guid);
                          // Each invited id is added with role 2, the role that LoadMembersTask
                          // counts as pending.
                          gm.setRole(2);
                          members.add(gm);
                      } catch (NumberFormatException ex) {
                          MyLog.logException(ex);
                      }
                  }
                  bigGroupInfo.setMembers(members);
                  // The refetched entry replaces activity.buddy before markGroupInfoUpdated and
                  // inviteBuddy run, all still on the background thread.
                  this.activity.buddy = api.fetchGroupEntry(this.activity.createdGroupId, this.activity.selfId,
                          bigGroupInfo);
                  GroupSettingActivity.markGroupInfoUpdated(this.activity, this.activity.createdGroupId);
                  this.activity.inviteBuddy();
              }
          }
          return added;
      }

      @Override
      protected void onPostExecute(Boolean result) {
          super.onPostExecute(result);
          if (this.progressDialog != null && this.progressDialog.isShowing()) {
              this.progressDialog.cancel();
          }
          // Either branch ends the activity: success finishes it with the group id, and failure
          // cancels and finishes it.
          if (true == result.booleanValue()) {
              ToastUtil.showToast(this.activity, R.string.create_group_add_member_success);
              this.activity.finishWithGroupId();
          } else {
              ToastUtil.showToast(this.activity, R.string.create_group_add_member_failed);
              this.activity.cancelAndFinish();
          }
      }

      @Override
      protected void onPreExecute() {
          this.progressDialog = ProgressDialog.show(this.activity, null, this.activity
              .getResources().getString(R.string.group_member_processing));
      }
  }
