/*
 * Keeps a shared selection set of buddy ids in step with a row's checkbox for batch delete, then
 * asks the activity to update its batch-delete button.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import java.util.HashSet;

class ConversationItemCheckListener implements View.OnClickListener {

    final ConversationListItem item;

    /**
     * A raw set held by reference and shared with the other rows. Adding an id twice or removing
     * an absent one leaves it unchanged.
     */
    final HashSet selectedSet;

    ConversationItemCheckListener(ConversationListItem li, HashSet selected) {
        item = li;
        selectedSet = selected;
    }

    @Override
    public void onClick(View v) {
        if (item.checkBox.isChecked()) {
            selectedSet.add(item.itemData.getBuddyId());
        } else {
            selectedSet.remove(item.itemData.getBuddyId());
        }
        item.activity.updateBatchDeleteButton();
    }
}
