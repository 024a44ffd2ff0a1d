/*
 * Works on the activity's messages and selectedMessages lists. A click either rebuilds
 * selectedMessages as an in-order copy of messages or empties it. The title, the button states and
 * the select-all label then follow from the new selection size.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

/**
 * Toggles between selecting every message and selecting none, then refreshes the title count, the
 * action buttons and the list.
 */
class NotificationSelectAllClickListener implements View.OnClickListener {
    final NotificationCenterBatchHandleActivity activity;

    NotificationSelectAllClickListener(NotificationCenterBatchHandleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int i = 0;
        // Any partial selection, including none, becomes a full selection; only a full selection
        // is cleared.
        if(activity.selectedMessages.size() < activity.messages.size()) {
            // Cleared before the copy so entries already selected are not added twice; with 3 of 5
            // selected, the list ends with exactly 5.
            activity.selectedMessages.clear();
            while(i < activity.messages.size()) {
                activity.selectedMessages.add(activity.messages.get(i));
                ++i;
            }

            activity.selectAllButton.setText(R.string.unfollow);
        }
        else {
            activity.selectedMessages.clear();
            activity.selectAllButton.setText(R.string.select_all);
        }

        // The title is formatted with the selection size, for example 5 after select all on five
        // messages, or 0 after clearing.
        activity.titleView.setText(activity.getString(R.string.notification_center_batch_handle_title, new Object[]{Integer.valueOf(activity.selectedMessages.size())}));
        if(activity.selectedMessages.isEmpty()) {
            // Agree and disagree stay disabled while nothing is selected, so a batch request never
            // goes out with an empty id list.
            activity.disagreeButton.setEnabled(false);
            activity.agreeButton.setEnabled(false);
        }
        else {
            activity.disagreeButton.setEnabled(true);
            activity.agreeButton.setEnabled(true);
        }

        activity.adapter.notifyDataSetChanged();
    }
}
