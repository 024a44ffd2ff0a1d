/*
 * Filters a member list by a keyword off the UI thread and pushes the matches into the activity's
 * list. doInBackground keeps each member whose account or nick contains the keyword, matched
 * case-sensitively. onPostExecute replaces the contents of allMembers with the matches, points
 * searchResults at that list and notifies the adapter.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.channel.data.GroupMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FilterMembersTask  extends AsyncTask<Void, Void, Boolean> {
      private List<GroupMember> members;
      private String keyword;
      private List<GroupMember> filtered;
      private final BigGroupMemberActivity activity;

      FilterMembersTask(BigGroupMemberActivity activity, List<GroupMember> members, String keyword) {
          this.activity = activity;
          this.members = members;
          this.keyword = keyword;
      }

      @Override
      protected Boolean doInBackground(Void... ps) {
          boolean matched = false ;
          // A null members list fails this check, so the iterator call below is not reached.
          if(((this.members != null) && (this.members.size() > 0)) && (!TextUtils.isEmpty(keyword))){
              this.filtered = new ArrayList<GroupMember>();
              Iterator<GroupMember> iterator = this.members.iterator() ;
              while(iterator.hasNext()){
                  GroupMember gm = iterator.next() ;
                  // A substring match, so keyword "12" keeps account "10012". Both getAccount and
                  // getNick must be non-null here, or contains throws.
                  if((gm.getAccount().contains(keyword)) || (gm.getNick().contains(keyword))){
                      this.filtered.add(gm) ;
                  }
              }
              // True whenever filtering ran, even with no matches, so an empty result empties the
              // shown list. An empty keyword or an empty member list returns false and leaves the
              // display unchanged.
              matched = true ;
          }
          return matched;
      }

      @Override
      protected void onPostExecute(Boolean result) {
          if(true == result.booleanValue()){
              // searchResults becomes the same list object as allMembers, which the next filter
              // clears and refills here, on the UI thread.
              this.activity.allMembers.clear();
              this.activity.allMembers.addAll(this.filtered);
              this.activity.searchResults = this.activity.allMembers;
              this.activity.adapter.notifyDataSetChanged();
          }
      }
  }
