/*
 * Handles taps on a management grid cell by toggling that frame's selected flag, keeping
 * committedCount in step and syncing the cell's radio button.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;
import android.widget.RadioButton;

class GIFGridItemClickListener implements View.OnClickListener {
    final GIFManagementGridAdapter adapter;
    final int position;
    final RadioButton checkBox;

    GIFGridItemClickListener(GIFManagementGridAdapter adapter, int position, RadioButton checkBox) {
        this.adapter = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // The count changes before the flip, so a frame that is selected right now is being
        // unselected and the count drops.
        if(adapter.activity.dataModel.bitmapItems.get(position).selected) {
            adapter.activity.dataModel.committedCount--;
        } else {
            adapter.activity.dataModel.committedCount++;
        }

        adapter.activity.dataModel.bitmapItems.get(position).selected = !adapter.activity.dataModel.bitmapItems.get(position).selected;
        checkBox.setChecked(adapter.activity.dataModel.bitmapItems.get(position).selected);
    }
}
