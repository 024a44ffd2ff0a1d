/*
 * Drives the three-level drill-down of the city picker. A click at level 0 loads that province's
 * cities, level 1 loads the city's districts, and level 2 finishes the activity with the item's
 * text. Each step swaps the new cursor into the next adapter, installs that adapter and updates
 * level and atRoot.
 */
package com.xiaomi.channel.common.controls;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class CityItemClickListener implements AdapterView.OnItemClickListener {
    final FindCityActivity activity;

    CityItemClickListener(FindCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        CityItem item = (CityItem) activity
                .getListView().getAdapter().getItem(position);

        if (activity.level == 0) {
            Cursor cityCursor = activity.cityDb
                    .queryChildren(item.province);
            // A province whose single child city has the province's own name skips the city level
            // and opens its districts directly. This is the only path that sets atRoot to true.
            if (cityCursor.getCount() == 1) {
                cityCursor.moveToFirst();
                String singleCity = cityCursor.getString(cityCursor
                        .getColumnIndexOrThrow("parent"));
                if (singleCity.equals(item.province)) {
                    // The one-row cursor is closed because the district query replaces it. On the
                    // other paths the cursor goes to parentAdapter.changeCursor, which closes the
                    // adapter's previous cursor.
                    cityCursor.close();
                    Cursor districtCursor = activity.cityDb.queryChildren(
                            item.province, singleCity);
                    activity.childAdapter
                            .changeCursor(districtCursor);
                    activity
                            .setListAdapter(activity.childAdapter);
                    activity.atRoot = true;
                    activity.level = 2;
                    return;
                }
            }
            activity.parentAdapter
                    .changeCursor(cityCursor);
            activity.setListAdapter(activity.parentAdapter);
            activity.atRoot = false;
            activity.level = 1;
        } else if (activity.level == 1) {
            Cursor districtCursor = activity.cityDb.queryChildren(
                    item.province, item.city);
            activity.childAdapter
                    .changeCursor(districtCursor);
            activity.setListAdapter(activity.childAdapter);
            activity.atRoot = false;
            activity.level = 2;
        } else {
            // toString needs non-null city and district, which getItem fills only at level 2.
            activity.finishWithCity(item.toString());
        }
    }
}
