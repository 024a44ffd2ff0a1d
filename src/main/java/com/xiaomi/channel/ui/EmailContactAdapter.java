/*
 * Binds matched email contacts to list rows showing name, address and a checkbox. The checkbox
 * state is read from the activity's shared selectedEmails set rather than stored in the row, so a
 * selection survives row recycling and a select-all change shows up after the list is redrawn.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.channel.sync.MatchedContact;
import com.xiaomi.channel_mface.R;

class EmailContactAdapter
  extends ArrayAdapter<MatchedContact>
{
  final InviteEmailFriendListActivity activity;
  
  public EmailContactAdapter(InviteEmailFriendListActivity activity, Context context, int resource, int textViewResourceId, MatchedContact[] objects)
  {
    super(context, resource, textViewResourceId, objects);
    this.activity = activity;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View localView = convertView;
    // A recycled row is reused as it is; only a null convertView inflates a new item.
    if (convertView == null) {
      localView = this.activity.inflater.inflate(R.layout.invite_email_friends_list_item, null);
    }
    MatchedContact localMatchedContact = (MatchedContact)getItem(position);
    ((TextView)localView.findViewById(R.id.name)).setText(localMatchedContact.name);
    ((TextView)localView.findViewById(R.id.email_address)).setText(localMatchedContact.email);
    CheckBox localCheckBox = (CheckBox)localView.findViewById(R.id.checkbox);
    // The checkbox is set on both paths because a recycled row may still show the previous
    // contact's state.
    if (this.activity.selectedEmails.contains(localMatchedContact.email)) {
      localCheckBox.setChecked(true);
    } else {
      localCheckBox.setChecked(false);
    }
    localView.setBackgroundResource(R.drawable.list_item_bg_2);
    return localView;
  }
}
