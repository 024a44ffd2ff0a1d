/*
 * Asks for confirmation before batch-deleting the selected conversations. The dialog message shows
 * how many are selected, and its OK button hands off to DeleteDialogClickListener, which starts
 * the deletion task.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class DeleteConfirmClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    DeleteConfirmClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With nothing selected, the click is ignored and no dialog appears.
        if (this.activity.mConversationAdapter.selectedIds.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.mContext);
        builder.setMessage(activity.mContext.getString(R.string.batch_delete_n_conversation, new Object[]{
                Integer.valueOf(activity.mConversationAdapter.selectedIds.size())
        }));
        // Cancel has a null listener, so it only dismisses the dialog.
        builder.setPositiveButton(R.string.ok_button, new DeleteDialogClickListener(this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
