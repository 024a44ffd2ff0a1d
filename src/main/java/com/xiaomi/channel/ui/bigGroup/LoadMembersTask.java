/*
 * Chooses the list to display, counts its roles and sorts it in the background, then hands it to
 * the adapter. In edit mode the activity's candidates are used, otherwise groupInfo's members. A
 * null groupInfo outside edit mode is logged and nothing is shown.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.GroupMember;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class LoadMembersTask  extends AsyncTask<Void, Void, List<GroupMember>> {
      private final BigGroupMemberActivity activity;

      LoadMembersTask(BigGroupMemberActivity activity) {
          this.activity = activity;
      }

      @Override
      protected List<GroupMember> doInBackground(Void... ps) {
          List<GroupMember> members = null;
          if(this.activity.editMode){
              members = this.activity.candidates;
          }else if(this.activity.groupInfo != null){
              members = this.activity.groupInfo.getMembers();
          }else{
              MyLog.logException(new Exception("the bigGroupInfo is null!"));
          }
          
          // 统计role为admin和pending的人数
          if(members != null && members.size() > 0){
              this.activity.adminCount = 0;
              this.activity.pendingCount = 0;
              Iterator<GroupMember> i = members.iterator();
              while (i.hasNext()) {
                  GroupMember gm = i.next();
                  switch (gm.getRole()) {
                      case 3:{
                          this.activity.adminCount++;
                          break;
                      }
                      case 2:{
                          this.activity.pendingCount++;
                          break;
                      }
                  }
              }
          }
          if (members != null) {
              // Sorts the activity's own list in place on this thread, so candidates or
              // groupInfo's member list keep the new order. The adapter starts a header wherever
              // the role drops, so its sections assume this order groups equal roles together,
              // with higher roles first.
              Collections.sort(members, this.activity.memberComparator);
          }
          return members;
      }

      @Override
      protected void onPostExecute(List<GroupMember> members) {
          // A null list leaves the current searchResults and display unchanged.
          if(members != null){
              // 展示会员列表
              this.activity.searchResults = members;
              this.activity.adapter.notifyDataSetChanged();
          }
      }
  }
