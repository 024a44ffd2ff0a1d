/*
 * Toggles the tapped gallery frame and updates committedCount to match.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.View;
import android.widget.AdapterView;

import com.xiaomi.channel.common.ResourceIds;

class GIFPreviewItemClickListener implements AdapterView.OnItemClickListener {
    final GIFPreviewActivity activity;

    GIFPreviewItemClickListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        activity.dataModel.bitmapItems.get(position).selected = !activity.dataModel.bitmapItems.get(position).selected;

        if(activity.dataModel.bitmapItems.get(position).selected) {
            // The flag flips first, so the count follows the new state.
            activity.dataModel.committedCount++;
        } else {
            activity.dataModel.committedCount--;
        }

        // The duration text gets committedCount * 30, so 4 selected frames give 120. Refreshing
        // the adapter redraws the selection borders.
        activity.countText.setText(activity.context.getString(ResourceIds.gifDurationFormat, activity.dataModel.committedCount * 30));
        activity.galleryAdapter.notifyDataSetChanged();
    }
}
