/*
 * Shows each bound identifier of activity.bindInfo as one row, labelled as mail or mobile phone.
 * getView reuses convertView when one is given and otherwise inflates miid_bind_item. It formats
 * the first element of the pair at that position into mail_colon or mobile_phone_colon, chosen by
 * isEmailAt.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class MiidBindInfoAdapter extends ArrayAdapter<Pair<String, String>> {
  final MiidBindInfoActivity activity;
  private LayoutInflater inflater;
  
  public MiidBindInfoAdapter(MiidBindInfoActivity activity, Context context, int viewResId,
      Pair<String, String>[] bindInfoPair) {
    super(context, viewResId, bindInfoPair);
    this.activity = activity;
    inflater = activity.getLayoutInflater();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // With a null parent, the layout params of the item's root view are not applied.
      convertView = inflater.inflate(R.layout.miid_bind_item, null);
    }
    TextView bindItem = (TextView) convertView.findViewById(R.id.bind_item);
    // Positions index activity.bindInfo directly, so the array given to the constructor must list
    // the pairs in the same order.
    if (activity.bindInfo.isEmailAt(position)) {
       String idString = activity.getString(R.string.mail_colon, activity.bindInfo.getPair(position).first);
       bindItem.setText(idString);
    } else {
      String idString = activity.getString(R.string.mobile_phone_colon, activity.bindInfo.getPair(position).first);
      bindItem.setText(idString);
    }
    return convertView;
  }
}
