/*
 * Shows the POIs cached for the activity's selected city. poiCache is looked up by selectedCityId
 * on every call, so after notifyDataSetChanged the list follows a change of city. Each row is
 * bound to its POI's name and a PoiClickListener for that POI.
 */
package com.xiaomi.channel.lbs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

class PoiListAdapter extends BaseAdapter {

        final NearbyLocationListActivity activity;

        PoiListAdapter(NearbyLocationListActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns null while the selected city has no cached list, and getCount then returns 0.
         */
        public LbsUtils.POI getPoi(int i) {
            ArrayList<LbsUtils.POI> pois = activity.poiCache.get(activity.selectedCityId);
            return pois == null ? null : pois.get(i);
        }

        @Override
        public int getCount() {
            ArrayList<LbsUtils.POI> pois = activity.poiCache.get(activity.selectedCityId);
            return pois == null ? 0 : pois.size();
        }

        @Override
        public Object getItem(int i) {
            return getPoi(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            // A row is inflated from lbs_poi_list_item only when no recycled view is supplied.
            if (view == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.lbs_poi_list_item, null);
            }

            TextView text = (TextView) view.findViewById(R.id.poi_name);
            LbsUtils.POI poi = getPoi(i);
            // A null POI shows an empty name rather than throwing.
            text.setText(poi == null ? "" : poi.name);

            // A new listener is set on every bind, because a recycled row may last have shown
            // another POI.
            view.setOnClickListener(new PoiClickListener(this, poi));

            return view;
        }
    }
