/*
 * Select-all toggle for batch deletion in the conversation list.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class SelectAllClickListener implements View.OnClickListener {

    final ConversationListActivity activity;

    SelectAllClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        long buddyId;
        // The button label doubles as the mode flag. While it reads select_all, a click selects
        // every row and relabels the button; otherwise the click clears the selection and restores
        // select_all.
        if (activity.mDiscardButton.getText().
                toString().equals(activity.getString(R.string.select_all))) {
            activity.mDiscardButton.setText(activity.getString(R.string.batch_cancel_select));
            // Each row's buddy id is added to the adapter's selectedIds, covering every item the
            // adapter counts.
            for (int j = 0; j < activity.mConversationAdapter.getCount(); j++) {
                ConversationListItemData itemData = (ConversationListItemData) activity.mConversationAdapter.getItem(j);
                buddyId = itemData.getBuddyId();
                activity.mConversationAdapter.selectedIds.add(Long.valueOf(buddyId));
            }
        } else {
            activity.mDiscardButton.setText(activity.getString(R.string.select_all));
            activity.mConversationAdapter.selectedIds.clear();
        }
        // After either branch, the delete button and the list are refreshed so both reflect the
        // new selectedIds.
        activity.updateBatchDeleteButton();
        activity.mConversationAdapter.notifyDataSetChanged();

    }
}
