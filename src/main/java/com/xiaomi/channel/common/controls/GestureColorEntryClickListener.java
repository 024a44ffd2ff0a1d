/*
 * Click handler for one gesture color entry: it clears its group's selection, stores the entry
 * index as gestColorIndex, highlights the entry and applies the color to both the gesture overlay
 * and the input's text.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;

import com.xiaomi.channel.common.DrawableResources;

class GestureColorEntryClickListener implements View.OnClickListener {

    final AbstractHandWriteActivity activity;

    final AbstractHandWriteActivity.HandWriteEntranceItem item;

    GestureColorEntryClickListener(AbstractHandWriteActivity activity, AbstractHandWriteActivity.HandWriteEntranceItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.activity.clearSelection(this.activity.gestColorEntries);
        this.activity.gestColorIndex = this.item.index;
        this.item.selected = true;
        this.item.view.setBackgroundResource(DrawableResources.entrance_item_selected);
        // gestColorIndex is also read when later gestures are rendered into bitmaps, so new glyphs
        // take this color too.
        this.activity.gestureOverlay.setGestureColor(this.activity.getResources().getColor(this.activity.graffitiColorResIds[this.activity.gestColorIndex]));
        this.activity.textInput.setTextColor(this.activity.getResources().getColor(this.activity.graffitiColorResIds[this.activity.gestColorIndex]));
    }

}
