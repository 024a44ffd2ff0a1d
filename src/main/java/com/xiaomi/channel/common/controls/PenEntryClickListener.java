/*
 * Click handler for one entry in the stampSizeEntries group: it clears that group's selection,
 * stores the entry index as graffitiBackgroundIndex, highlights the entry and loads the matching
 * image resource into the graffiti view.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class PenEntryClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    final AbstractHandWriteActivity.HandWriteEntranceItem item;

    PenEntryClickListener(AbstractHandWriteActivity activity, AbstractHandWriteActivity.HandWriteEntranceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.activity.clearSelection(this.activity.stampSizeEntries);
        this.activity.graffitiBackgroundIndex = this.item.index;
        this.item.selected = true;
        this.item.view.setBackgroundResource(DrawableResources.entrance_item_selected);
        // item.index must be a valid index into stampColorIds.
        this.activity.graffitiView.loadImageResource(this.activity.stampColorIds[this.activity.graffitiBackgroundIndex], true);
    }

}
