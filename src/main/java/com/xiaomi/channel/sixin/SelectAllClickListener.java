/*
 * Toggles select-all in batch delete mode, using the button's own text as the state. It refreshes
 * the selection state and redraws the list after either branch.
 */
package com.xiaomi.channel.sixin;

import android.view.View;

import com.xiaomi.channel_mface.R;

class SelectAllClickListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  SelectAllClickListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    // When the button shows the select-all string, the text switches to cancel and the targetId of
    // each of the first conversationCount adapter items is added; otherwise the text returns to
    // select-all and the selection is cleared.
    if (this.activity.selectAllButton.getText().toString().equals(this.activity.getString(R.string.select_all)))
    {
      this.activity.selectAllButton.setText(this.activity.getString(R.string.batch_cancel_select));
      for (int i = 0; i < this.activity.conversationCount; i++)
      {
        ConversationItem conversation = (ConversationItem)this.activity.adapter.getItem(i);
        this.activity.adapter.selectedIds.add(conversation.targetId);
      }
    }
    else
    {
      this.activity.selectAllButton.setText(this.activity.getString(R.string.select_all));
      this.activity.adapter.selectedIds.clear();
    }
    this.activity.updateSelectionState();
    this.activity.adapter.notifyDataSetChanged();
  }
}
