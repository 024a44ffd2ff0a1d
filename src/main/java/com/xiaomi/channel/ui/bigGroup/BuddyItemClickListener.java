/*
 * Opens the group settings of the buddy in the clicked row of the activity's created-group list.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.data.BuddyEntry;

class BuddyItemClickListener  implements AdapterView.OnItemClickListener {
      final CreateGroupActivity activity;
      
      BuddyItemClickListener(CreateGroupActivity activity){
          this.activity = activity ;
      }

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
          // The position indexes the activity's current listAdapter; a null item makes the click
          // do nothing.
          BuddyEntry buddy = (BuddyEntry) this.activity.listAdapter.getItem(pos);
          if (buddy != null)
              this.activity.openGroupSettings(buddy.accountId);
      }
  }
