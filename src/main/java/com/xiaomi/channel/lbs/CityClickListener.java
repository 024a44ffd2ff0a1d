/*
 * Handles a tap on a city row: it selects the city at that position in the activity, then switches
 * the activity to mode 1.
 */
package com.xiaomi.channel.lbs;

import android.view.View;
import android.widget.AdapterView;

class CityClickListener implements AdapterView.OnItemClickListener {
        final NearbyLocationListActivity activity;

        CityClickListener(NearbyLocationListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.selectCity(position);
            activity.switchMode(1);
        }
    }
