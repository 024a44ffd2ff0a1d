/*
 * Starts loading the next page of members when the footer is clicked. It does nothing while the
 * footer spinner is visible or while an earlier load task has not finished.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;
import android.view.View;

import com.xiaomi.channel_mface.R;

class LoadMoreClickListener  implements android.view.View.OnClickListener {
      private final BigGroupMemberActivity activity;

      LoadMoreClickListener(BigGroupMemberActivity activity) {
          this.activity = activity;
      }

      @Override
      public void onClick(View view) {
          if((this.activity.footerProgress.getVisibility() != View.VISIBLE)
                  && ((this.activity.loadTask == null)
                          || (this.activity.loadTask.getStatus() == AsyncTask.Status.FINISHED))){
              // The offset is the number of members already held, so 200 held loads from index 200
              // with PAGE_SIZE. No progress dialog is used; the footer text and spinner show the
              // load instead.
              this.activity.loadTask = new LoadGroupMemberTask(this.activity,
                      this.activity.groupInfo.getMembers().size(), BigGroupMemberActivity.PAGE_SIZE, false);
              this.activity.footerText.setText(this.activity.getResources().getString(R.string.group_member_list_loading));
              this.activity.footerProgress.setVisibility(View.VISIBLE);
              this.activity.loadTask.execute();
          }
      }
  }
