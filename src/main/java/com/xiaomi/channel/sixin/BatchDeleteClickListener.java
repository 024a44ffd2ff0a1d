/*
 * Asks for confirmation before a batch delete. A click shows a dialog that states how many
 * conversations are selected. Its OK button hands control to a BatchDeleteConfirmListener built
 * around this listener.
 */
package com.xiaomi.channel.sixin;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class BatchDeleteClickListener
  implements View.OnClickListener
{
  final SixinConversationActivity activity;
  
  BatchDeleteClickListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View v)
  {
    // With nothing selected the click does nothing, so the dialog never asks to delete zero
    // conversations.
    if (this.activity.adapter.selectedIds.size() != 0)
    {
      // Cancel passes a null listener, so it only closes the dialog.
      new AlertDialog.Builder(this.activity.context).setMessage(this.activity.context.getString(R.string.sixin_batch_delete_n_conversation, new Object[] { Integer.valueOf(this.activity.adapter.selectedIds.size()) })).setPositiveButton(R.string.ok_button, new BatchDeleteConfirmListener(this)).setNegativeButton(R.string.cancel, null).create().show();
    }
  }
}
