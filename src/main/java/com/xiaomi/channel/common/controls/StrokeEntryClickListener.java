/*
 * Click handler for one stamp entry: it clears its group's selection, stores the entry index as
 * stampTypeIndex, highlights the entry and loads that stamp into the graffiti view.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class StrokeEntryClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    final AbstractHandWriteActivity.HandWriteEntranceItem item;

    StrokeEntryClickListener(AbstractHandWriteActivity activity, AbstractHandWriteActivity.HandWriteEntranceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.activity.clearSelection(this.activity.stampResEntries);
        this.activity.stampTypeIndex = this.item.index;
        this.item.selected = true;
        this.item.view.setBackgroundResource(DrawableResources.entrance_item_selected);
        // The current stampSizeIndex is passed along unchanged; item.index must be valid for
        // stampResIds.
        this.activity.graffitiView.loadStamp(this.activity.stampResIds[this.activity.stampTypeIndex], this.activity.stampSizeIndex);
    }

}
