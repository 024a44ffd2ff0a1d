/*
 * Click handler for one graffiti color entry: it clears its group's selection, stores the entry
 * index as graffitiColorIndex, highlights the entry and sets that color on the graffiti view.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class ColorEntryClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    final AbstractHandWriteActivity.HandWriteEntranceItem item;

    ColorEntryClickListener(AbstractHandWriteActivity activity, AbstractHandWriteActivity.HandWriteEntranceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.activity.clearSelection(this.activity.graffitiColorEntries);
        this.activity.graffitiColorIndex = this.item.index;
        this.item.selected = true;
        this.item.view.setBackgroundResource(DrawableResources.entrance_item_selected);
        // The index picks a color resource id, which is resolved to an actual color value before
        // it is passed on.
        this.activity.graffitiView.setColor(this.activity.getResources().getColor(this.activity.graffitiColorResIds[this.activity.graffitiColorIndex]));
    }

}
