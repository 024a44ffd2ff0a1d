/*
 * List adapter for MiidBindInfoActivity that renders each bind pair's first value with the bound
 * or the unbound format string. The choice depends on whether the entry at that position is a
 * phone.
 */
package com.xiaomi.channel.common.account.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class MiidBindInfoAdapter extends ArrayAdapter<Pair<String, String>> {
  private LayoutInflater inflater;
  final MiidBindInfoActivity miidActivity;

  public MiidBindInfoAdapter(MiidBindInfoActivity miidActivity, Context context,
      int textViewResourceId, Pair<String, String>[] values) {
    super(context, textViewResourceId, values);
    this.miidActivity = miidActivity;
    inflater = miidActivity.getLayoutInflater();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reuses a recycled row when the list passes one, and inflates miid_bind_info_item only for
    // new rows.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.miid_bind_info_item, null);
    }
    TextView activityTitle = (TextView) convertView.findViewById(R.id.bind_info_text);
    // Text comes from the activity's bindInfo, not from the values array given to the constructor.
    // Both must list entries in the same order for positions to match.
    if (this.miidActivity.bindInfo.isPhone(position)) {
      activityTitle.setText(this.miidActivity.getString(R.string.miid_bound_format,
          this.miidActivity.bindInfo.getPair(position).first));
    } else {
      activityTitle.setText(this.miidActivity.getString(R.string.miid_unbound_format,
          this.miidActivity.bindInfo.getPair(position).first));
    }
    return convertView;
  }
}
