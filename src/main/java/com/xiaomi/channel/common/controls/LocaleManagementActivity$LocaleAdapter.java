package com.xiaomi.channel.common.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.DisplayUtils;

import java.util.Locale;

/**
 * Lists localeKeys in map order, labelling each row through the activity's getLocaleName.
 */
public class LocaleManagementActivity$LocaleAdapter extends BaseAdapter {

    final LocaleManagementActivity activity;

    protected LocaleManagementActivity$LocaleAdapter(LocaleManagementActivity activity) {
        super();
        this.activity = activity;
    }
    public String getKey(int pos) {
        return LocaleManagementActivity.localeKeys[pos];
    }
    @Override
    public int getCount() {
        return LocaleManagementActivity.localeKeys.length;
    }

    @Override
    public Object getItem(int position) {
        return getKey(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == view) {
            // Padding is added only to newly inflated rows, so recycled rows keep the padding they
            // already have.
            view = this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, null);
            // make the item bigger
            int padding = DisplayUtils.dpToPx(activity, 15.0F);
            view.setPadding(padding, padding, padding, padding);
        }
        String key= getKey((int)position);
        // The default key yields null here, and getLocaleName turns that into the default label.
        Locale locale = LocaleManagementActivity.localeMap.get(key);
        ((TextView)view).setText(activity.getLocaleName(locale));
        return view;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

}
