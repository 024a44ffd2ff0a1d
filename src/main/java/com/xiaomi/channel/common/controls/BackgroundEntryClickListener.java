/*
 * Click handler for one background entry: it clears the stampTypeEntries group's selection, stores
 * the entry's index as gestBackgroundIndex, highlights the entry and applies the matching
 * background to the text input.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class BackgroundEntryClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    final AbstractHandWriteActivity.HandWriteEntranceItem item;

    BackgroundEntryClickListener(AbstractHandWriteActivity activity, AbstractHandWriteActivity.HandWriteEntranceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.activity.clearSelection(this.activity.stampTypeEntries);
        this.activity.gestBackgroundIndex = this.item.index;
        this.item.selected = true;
        this.item.view.setBackgroundResource(DrawableResources.entrance_item_selected);
        // item.index must be a valid index into gestBackgroundIds, or the lookup throws.
        this.activity.textInput.setBackgroundResource(this.activity.gestBackgroundIds[this.activity.gestBackgroundIndex]);
    }

}
