/*
 * Feeds a list view one row per entry in the activity's filtered country list, showing each
 * country's name and dialing code. The adapter keeps no copy of that list, so its size and rows
 * always follow the list as it stands.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;

/**
 * Lists country names and dialing codes from activity.filteredCountries.
 */
class AreaCodeAdapter extends BaseAdapter {
    final AreaCodeActivity activity;

    public AreaCodeAdapter(AreaCodeActivity areaCodeActivity) {
        this.activity = areaCodeActivity;
    }

    @Override
    public int getCount() {
        return activity.filteredCountries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and id 0; rows are read straight from filteredCountries instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is. Only a new row is inflated, with no parent, and then
        // both text views are refilled.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.area_code_list_item, null);
        }
        TextView areaNameView = (TextView) view.findViewById(R.id.area);
        TextView areaCodeView = (TextView) view.findViewById(R.id.area_code);
        // Entries are cast on read, so the list must hold only country data objects.
        PhoneNumUtils.CountryPhoneNumData countryPhoneNumData = (PhoneNumUtils.CountryPhoneNumData) activity.filteredCountries.get(position);
        areaNameView.setText(countryPhoneNumData.areaName);
        areaCodeView.setText(countryPhoneNumData.areaCode);
        return view;
    }
}
