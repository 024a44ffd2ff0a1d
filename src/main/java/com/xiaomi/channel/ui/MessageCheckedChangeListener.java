/*
 * Keeps the adapter's selectedIds set in step with one row's check box, then notifies the
 * adapter's deleteItemListener if one is set.
 */
package com.xiaomi.channel.ui;

import android.widget.CompoundButton;

class MessageCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MessageListAdapter adapter;
    final long itemId;

    MessageCheckedChangeListener(MessageListAdapter adapter, long itemId) {
        this.adapter = adapter;
        this.itemId = itemId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In selection mode the stored ids are the unchecked ones
        if ((isChecked && !adapter.selectionMode) || (!isChecked && adapter.selectionMode)) {
            adapter.selectedIds.add(itemId);
        } else {
            adapter.selectedIds.remove(itemId);
        }
        if (adapter.deleteItemListener != null) {
            adapter.deleteItemListener.onDeleteItemChanged(adapter);
        }
    }

}
