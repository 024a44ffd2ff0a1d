/*
 * Adapts the activity's cities field to a list view. It reads the field on every call, so after
 * notifyDataSetChanged the view shows whatever CitiesLoader last assigned. Each row is a
 * CityItemView showing the city's name.
 */
package com.xiaomi.channel.lbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class CityListAdapter extends BaseAdapter {

        final NearbyLocationListActivity activity;

        CityListAdapter(NearbyLocationListActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns null while no list has been loaded. An index outside the list throws from
         * List.get.
         */
        public LbsUtils.City getCity(int i) {
            return activity.cities == null ? null : activity.cities.get(i);
        }

        @Override
        public int getCount() {
            return activity.cities == null ? 0 : activity.cities.size();
        }

        @Override
        public Object getItem(int i) {
            return getCity(i);
        }

        /**
         * Every id is 0 and hasStableIds is false, so rows cannot be told apart by id.
         */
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
            CityItemView cityItemView = null;
            View view = null;
            // A recycled view is cast to CityItemView, so any view passed back must be one made
            // here. getView is reached only while cities is non-null, because getCount returns 0
            // otherwise.
            if (convertView == null) {
                cityItemView = new CityItemView(this, activity);
                view = cityItemView;
            } else {
                view = convertView;
                cityItemView = (CityItemView) view;
            }

            cityItemView.cityName.setText(activity.cities.get(i).name);
            return view;
        }
    }
