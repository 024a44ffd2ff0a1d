/*
 * Reads activity.items on every call, so it always reflects the array the activity currently
 * holds; a null array counts as empty.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Hands the avatar gallery the view that each avatar item already holds.
 */
class NavigatorAdapter extends BaseAdapter {
    final HDAvatarViewActivity activity;
    final Context context;

    NavigatorAdapter(HDAvatarViewActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return activity.items == null ? 0 : activity.items.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and each item's own view is returned, so views are never reused
        // between positions.
        return activity.items[position].view;
    }
}
