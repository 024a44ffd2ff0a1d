/*
 * Keeps the adapter's set of selected target ids in step with a row's check box in edit mode, then
 * asks the activity to refresh its selection display.
 */
package com.xiaomi.channel.sixin;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;
    final CheckBox checkBox;
    final ConversationItem item;

    CheckBoxClickListener(ConversationAdapter writer, CheckBox itemCheckBox,
            ConversationItem conversationItem) {
        adapter = writer;
        checkBox = itemCheckBox;
        item = conversationItem;
    }

    @Override
    public void onClick(View v) {
        // A check box has already toggled when onClick runs, so its new state decides whether to
        // add or remove; adding an id already in the HashSet changes nothing.
        if (checkBox.isChecked()) {
            adapter.selectedIds.add(item.targetId);
        } else {
            adapter.selectedIds.remove(item.targetId);
        }
        adapter.conversationActivity.refreshSelection();
    }
}
