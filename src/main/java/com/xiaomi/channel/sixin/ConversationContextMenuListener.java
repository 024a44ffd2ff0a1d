/*
 * Builds the long-press menu of the conversation list. Two items are added, with ids 1 and 2 in
 * order positions 0 and 1. This happens only when the activity holds at least one conversation, so
 * a null or empty list leaves the menu empty.
 */
package com.xiaomi.channel.sixin;

import android.view.ContextMenu;
import android.view.View;

import com.xiaomi.channel_mface.R;

class ConversationContextMenuListener
  implements View.OnCreateContextMenuListener
{
  final SixinConversationActivity activity;
  
  ConversationContextMenuListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    if ((this.activity.conversations != null) && (this.activity.conversations.size() != 0))
    {
      menu.add(0, 1, 0, R.string.open_sb_sixin);
      menu.add(0, 2, 1, R.string.delete_sb_sixin);
    }
  }
}
