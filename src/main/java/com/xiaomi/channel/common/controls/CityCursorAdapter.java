/*
 * Lists rows of the city database cursor in the picker, showing the column that matches the
 * activity's current level. It turns a clicked row into a CityItem whose filled fields depend on
 * that level. CityItemClickListener sets the level to 0, 1 or 2 and swaps cursors into this
 * adapter.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

class CityCursorAdapter extends CursorAdapter {

    final FindCityActivity activity;

    public CityCursorAdapter(FindCityActivity activity, Context context, Cursor cursor) {
        super(context, cursor);
        this.activity = activity;
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        TextView textView = (TextView) v.findViewById(IdRes.cityName);
        // The level must be a valid index into COLUMNS, and getColumnIndexOrThrow throws
        // IllegalArgumentException if the cursor lacks that column.
        String name = c.getString(c.getColumnIndexOrThrow(FindCityActivity.COLUMNS[activity.level]));
        View endRoot = v.findViewById(IdRes.endRoot);
        // endRoot is hidden only at level 2, the last level, where a click finishes the picker
        // instead of opening child rows.
        if (activity.level == 2) {
            endRoot.setVisibility(View.GONE);
        } else {
            endRoot.setVisibility(View.VISIBLE);
        }
        textView.setText(name);
    }

    /**
     * Reads the row at position; more fields are filled the deeper the level.
     */
    @Override
    public Object getItem(int position) {
        Cursor c = (Cursor) super.getItem(position);
        CityItem item = new CityItem(activity);
        // At level 0 only province is read. Level 1 also reads parent into city, and level 2 also
        // reads name into district. Fields that are not read stay null.
        item.province = c.getString(c.getColumnIndexOrThrow("root"));
        if (activity.level != 0) {
            item.city = c.getString(c.getColumnIndexOrThrow("parent"));
            if (activity.level != 1) {
                item.district = c.getString(c.getColumnIndexOrThrow("name"));
            }
        }
        return item;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // The row is inflated with a null parent, so the root layout params of the item layout are
        // not resolved against the list.
        View v = LayoutInflater.from(activity).inflate(
                LayoutIds.cityListItem, null);
        return v;
    }
}
