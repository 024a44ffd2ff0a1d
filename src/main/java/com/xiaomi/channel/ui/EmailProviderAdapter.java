/*
 * Shows the supported email providers as a single-choice radio list. The selected index lives in
 * the activity, not in the adapter. Each bound row gets its own click listener that carries the
 * row's position and button. The checked row's button is stored in providerRadio so the next click
 * can uncheck it.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class EmailProviderAdapter
  extends ArrayAdapter<String>
{
  final InviteEmailFriendActivity activity;
  private LayoutInflater inflater;
  
  public EmailProviderAdapter(InviteEmailFriendActivity activity, Context context, int resource, int textViewResourceId, String[] objects)
  {
    super(context, resource, textViewResourceId, objects);
    this.activity = activity;
    this.inflater = LayoutInflater.from(context);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View localView = convertView;
    if (convertView == null) {
      localView = this.inflater.inflate(R.layout.email_list_radio_item, null);
    }
    ((TextView)localView.findViewById(R.id.email_provider)).setText((CharSequence)getItem(position));
    RadioButton localRadioButton = (RadioButton)localView.findViewById(R.id.radio_button);
    if (position == this.activity.selectedProviderIndex)
    {
      localRadioButton.setChecked(true);
      // Kept so a later selection can uncheck this button without searching the list.
      this.activity.providerRadio = localRadioButton;
    }
    else
    {
      localRadioButton.setChecked(false);
    }
    localView.setBackgroundResource(R.drawable.list_item_bg_2);
    // A new listener is made on each bind because a recycled row now stands for a different
    // position.
    localView.setOnClickListener(new EmailProviderClickListener(this, position, localRadioButton));
    return localView;
  }
}
