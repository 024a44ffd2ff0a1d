/*
 * Binds the activity's filteredCountries list to a list view, with one row per country showing its
 * name and dialing code. The adapter reads that list on every call, so the list the activity holds
 * at that moment sets both the row count and each row's content.
 */
package com.xiaomi.channel.common.account.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

class AreaCodeAdapter extends BaseAdapter {
    final AreaCodeActivity activity;

    public AreaCodeAdapter(AreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.activity.filteredCountries.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; getView reads row data straight from
        // filteredCountries by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, with only its background and two texts reset. A new row is
        // inflated only when none is supplied.
        if (null == convertView) {
            view = this.activity.getLayoutInflater().inflate(LayoutIds.area_code_item, null);
        }

        view.setBackgroundResource(DrawableResources.list_item_background);
        TextView countryName = (TextView) view.findViewById(IdRes.country_name);
        TextView countryCode = (TextView) view.findViewById(IdRes.country_code);

        PhoneNumUtils.CountryPhoneNumData countryData = this.activity.filteredCountries.get(position);
        countryName.setText(countryData.countryName);
        countryCode.setText(countryData.countryCode);
        return view;
    }
}
