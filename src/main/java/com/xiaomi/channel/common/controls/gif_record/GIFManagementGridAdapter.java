/*
 * Backs the management grid with one cell per frame in the GIFDataModel singleton's bitmapItems.
 * Each cell shows the frame's bitmap and a radio button that mirrors its selected flag. Taps on
 * either view go to a GIFGridItemClickListener.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

class GIFManagementGridAdapter extends BaseAdapter {
    final GIFManagementGridActivity activity;

    GIFManagementGridAdapter(GIFManagementGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return GIFDataModel.getInstance().bitmapItems.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is offered, so the grid has only positions to work with.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled or a blank view while the activity is finishing, so no cell is
        // inflated or bound during teardown.
        if(activity.isFinishing()) {
            return convertView != null ? convertView : new View(activity);
        }

        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(LayoutIds.gifManagementGridItem, null);
        }

        // A recycled cell still carries another frame's state, so the checked state and the image
        // are set again on every bind.
        ImageView imageView = (ImageView)view.findViewById(IdRes.gifItemImage);
        RadioButton radioButton = (RadioButton)view.findViewById(IdRes.gifItemCheck);
        radioButton.setChecked(activity.dataModel.bitmapItems.get(position).selected);
        imageView.setImageBitmap(activity.dataModel.bitmapItems.get(position).bitmap);

        // A new listener is made on each bind, holding this position and this cell's button. It
        // replaces whatever listener the recycled views had before.
        GIFGridItemClickListener listener = new GIFGridItemClickListener(this, position, radioButton);
        imageView.setOnClickListener(listener);
        radioButton.setOnClickListener(listener);

        return view;
    }
}
